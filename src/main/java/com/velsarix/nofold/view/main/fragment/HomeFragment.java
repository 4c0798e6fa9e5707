/*
 * Turns typed or pasted text into a WeChat send: the user edits text in senttext, and one button
 * launches WeChat with FloatingButtonService while another shares the text with an image to
 * Moments. Whenever the fragment resumes, a delayed read copies the clipboard's latest non-empty
 * plain text into cont, and the paste button copies cont into the editor. The WeChat button checks
 * its conditions in a fixed order: a stored userID, then Permissionutil.ispremission, then
 * non-empty text, then an installed WeChat. It then stores the text in static Constant fields
 * before any launch, and non-members see a quota dialog first.
 */
package com.velsarix.nofold.view.main.fragment;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weixin.tool.util.Constant;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.R;
import com.velsarix.nofold.util.SDCardUtil;
import com.velsarix.nofold.util.Showdiogfree;
import com.velsarix.nofold.view.accessibility.wechatphonetutil.FloatingButtonService;
import com.velsarix.nofold.view.accessibility.wechatphonetutil.Permissionutil;
import com.velsarix.nofold.view.main.activity.MainActivity;
import com.velsarix.nofold.view.sonview.material.WechatmomentslistFragment;
import com.velsarix.nofold.view.sonview.my.ExamplesActivity;
import com.velsarix.nofold.view.sonview.my.login.LoginActivity;

import java.io.File;

public class HomeFragment extends Fragment {

    /**
     * Used only for the delayed clipboard read posted in onResume; onPause clears it so a pending
     * read never runs while paused.
     */
    public Handler mHandler = new Handler();

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private EditText senttext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Kept as a field because the click listeners below and the paste logic read and write
        // this one editor.
        senttext = view.findViewById(R.id.senttext);
                /*粘贴内容*/
        (view.findViewById(R.id.copytext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cont stays null until a clipboard read finds non-empty plain text, so pressing
                // paste before that does nothing.
                if(cont!=null){
                    senttext.setText(cont);
                    // Puts the caret after the pasted text, e.g. a 12-character paste leaves the
                    // caret at 12.
                    if(cont.length()!=0)
                        senttext.setSelection(cont.length());
                }
            }
        });
     (view.findViewById(R.id.deletetext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senttext.setText("");
            }
        });
 (view.findViewById(R.id.looktext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeFragment.this.getContext(),ExamplesActivity.class));
            }
        });
  (view.findViewById(R.id.gotowechat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null userID counts as logged out, so the user is sent to LoginActivity and
                // none of the checks below run.
                if(SharedUtil.getString("userID")==null){
                    startActivity(new Intent(HomeFragment.this.getContext(),LoginActivity.class));
                    Toast.makeText(HomeFragment.this.getContext(),"请登录后在进行操作",Toast.LENGTH_SHORT).show();
                    return;
                }
                // When this check fails the click does nothing further and shows no message here.
                if(Permissionutil.ispremission(HomeFragment.this.getContext())){
                    String text = senttext.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        // getLaunchIntentForPackage returns null when the WeChat package is not
                        // installed, which the next check turns into a toast.
                        final Intent intent = HomeFragment.this.getContext().getPackageManager().
                                getLaunchIntentForPackage("com.tencent.mm");
                        if (intent == null) {
                            Toast.makeText(HomeFragment.this.getContext(), "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Written before the membership check, so the flag and text are stored
                        // even when a non-member is then shown the end dialog and nothing is
                        // launched.
                        Constant.flagstart = 45;
                        Constant.sendingtext = text;
                        // Non-members always return inside this block; only members reach the
                        // direct launch below.
                        if (!SharedUtil.getBoolean("ismember")) {
                            // The current WechatForwards count appears in the dialog as "count/2";
                            // with a count of zero or less the end dialog is shown instead and
                            // WeChat is not opened.
                            if (SharedUtil.getInt("WechatForwards") > 0) {
                                new Showdiogfree().start(HomeFragment.this.getContext(), "非会员可免费不折叠转发2次， 开通会员即可无限制转发", SharedUtil.getInt("WechatForwards") + "/2", MainActivity.class,
                                        new Showdiogfree.Isfreelistener() {
                                            @Override
                                            public void onCancelfree() {
                                                // The launch for non-members happens only from this
                                                // dialog callback.
                                                startActivity(intent);
                                                HomeFragment.this.getActivity().startService(new Intent(HomeFragment.this.getContext(), FloatingButtonService.class));
                                            }
                                        });

                            } else
                                new Showdiogfree().end(HomeFragment.this.getContext());

                            // Ensures a non-member never falls through to the unconditional launch
                            // below.
                            return;
                        }
                        // Members open WeChat and start the floating service right away, with no
                        // dialog.
                        startActivity(intent);
                        HomeFragment.this.getActivity().startService(new Intent(HomeFragment.this.getContext(), FloatingButtonService.class));
                    } else
                        Toast.makeText(HomeFragment.this.getContext(), "请编辑内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        (view.findViewById(R.id.gotowechat1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = senttext.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // The launcher icon is decoded and saved through SDCardUtil, and the path it
                    // returns becomes the image that goes with the Moments share.
                    File file = new File(SDCardUtil.savePhotoToSD(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), getActivity()));
                    // If the saved image is not on disk, the click ends silently with no toast.
                    if (!file.exists()) {
                        return;
                    }
                    WechatmomentslistFragment.shareWechatMoment(getActivity(), text,file);
                } else
                    Toast.makeText(HomeFragment.this.getContext(), "请编辑内容", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reads the clipboard 500 ms after resuming instead of at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPasteString();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message on mHandler, including a
        // clipboard read that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
    }

    /*监控剪贴板*/
    private String cont;

    /**
     * Only overwrites cont: an empty clipboard, a non-text clip or empty text leaves the previous
     * value in place, so the paste button can still insert older text.
     */
    private void getPasteString() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip())
            return;
        ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();

        // Only plain-text clips are read, and only their first item.
        if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item clipContent = clipboardManager.getPrimaryClip().getItemAt(0);
            if (clipContent.getText() != null) {
                if (!clipContent.getText().toString().equals(""))
                    cont = clipContent.getText().toString();
            }
        }
    }

    /**
     * Pseudo-Unique ID，由保存的android_id和设备Build信息组成
     */
    public static String getPesudoUniqueID() {
        // Because the expression starts with a String, each + appends rather than adds, and %
        // binds tighter than +. The result is the stored android_id followed by exactly 13 digits,
        // one per Build field, each being that field's length mod 10. A BRAND of "google" (6
        // characters) contributes "6". If the stored id is null, Java concatenation writes "null"
        // as the prefix.
        return SharedUtil.getString("android_id") +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
    }
}
