/*
 * Shows three toolbox buttons, and each one leads to a group-sending screen. When a user ID is
 * stored, the tap is reported to the server first. With no stored "userID", a button opens its
 * screen at once. Otherwise it calls addAPPBehavior with a label pair and a type code of 7, 8 or
 * 9, and the server's reply code decides what happens next: either that screen opens, or the
 * stored login data is cleared and the login screen is shown. The busy flag and the subscription
 * field are shared by all three buttons, so only one report is in flight at a time, and onDestroy
 * cancels it.
 */
package com.velsarix.nofold.view.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.R;
import com.velsarix.nofold.api.ApiRetrofit;
import com.velsarix.nofold.entity.Codeentity;
import com.velsarix.nofold.util.OnMultiClickListener;
import com.velsarix.nofold.view.accessibility.groupsend.WechatGroupSendFriendsActivity;
import com.velsarix.nofold.view.accessibility.groupsend.WechatGroupSendGroupActivity;
import com.velsarix.nofold.view.accessibility.groupsend.WechatGroupSendLabelActivity;
import com.velsarix.nofold.view.sonview.my.login.LoginActivity;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ToolboxFragment extends Fragment {

    /**
     * Set before a report is sent and cleared in onCompleted or onError. While it is true, a tap
     * on any of the three buttons that reaches addAPPBehavior returns without doing anything.
     */
    boolean busy = false;

    /**
     * Holds the latest report request so onDestroy can cancel it. Each new request overwrites it,
     * and busy keeps there from being more than one at a time.
     */
    private Subscription subscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toolbox, container, false);
        // The group-chat button uses type 9, which addAPPBehavior's switch maps to
        // WechatGroupSendGroupActivity. That is the same screen opened directly when no user ID is
        // stored.
        view.findViewById(R.id.sendgroupid).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), WechatGroupSendGroupActivity.class));
                } else {
                    addAPPBehavior("云助手", "群发微信群", 9);
                }
            }
        });
        // The friends button uses type 8, which maps to WechatGroupSendFriendsActivity, the same
        // screen as its direct launch.
        view.findViewById(R.id.sendlabelid).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), WechatGroupSendFriendsActivity.class));
                } else {
                    addAPPBehavior("云助手", "群发好友", 8);
                }
            }
        });

        // Unlike the two buttons above this uses a plain OnClickListener; overlapping requests are
        // still stopped by busy.
        view.findViewById(R.id.masshairnumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 7 maps to WechatGroupSendLabelActivity, matching the direct launch used
                // when no user ID is stored.
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), WechatGroupSendLabelActivity.class));
                } else {
                    addAPPBehavior("云助手", "群发助手自动勾选", 7);
                }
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

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending reply, so the subscriber will not call startActivity after
        // the fragment is destroyed. busy is not reset here.
        if (subscription != null)
            subscription.unsubscribe();
    }

    /**
     * Reports which screen and which button were tapped, then opens the screen for type only if
     * the reply code allows it. The request runs on an io thread and the reply is handled on the
     * main thread. The device string sent is brand, model and HomeFragment.getPesudoUniqueID()
     * joined with no separator.
     */
    public void addAPPBehavior(String activitystr, String buttonstr, int type) {
        // Repeats the stored-user check, so a call made without a user ID goes to the login screen
        // instead of making the request.
        if (SharedUtil.getString("userID") == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        if (busy) {
            return;
        }
        busy = true;
        subscription = ApiRetrofit.getInstance().getApiService()
                .addAPPBehavior(SharedUtil.getString("userID"), activitystr, buttonstr, Build.BRAND + Build.MODEL + HomeFragment.getPesudoUniqueID())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {
                        System.out.println("xx");
                        busy = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // busy is reset before the toast, so the user can tap again after a
                        // network failure.
                        busy = false;
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Codeentity response) {
                        System.out.println(response.toString());
                        Log.d("printaddAPPBehavior", getClass().getSimpleName() + ">>>>------统计------->" + activitystr + buttonstr + Build.BRAND + Build.MODEL + Build.SERIAL);
                        // Codes 1 and -3 both open the screen for type, and a type other than 7, 8
                        // or 9 opens nothing. Any code other than 1, -2 or -3 leaves the user on
                        // this screen.
                        if (response.getCode() == 1) {
                            switch (type) {
                                case 7:
                                    startActivity(new Intent(getActivity(), WechatGroupSendLabelActivity.class));
                                    break;
                                case 8:
                                    startActivity(new Intent(getActivity(), WechatGroupSendFriendsActivity.class));
                                    break;
                                case 9:
                                    startActivity(new Intent(getActivity(), WechatGroupSendGroupActivity.class));
                                    break;
                            }
                        } else if (response.getCode() == -2) {
                            // Code -2 overwrites the four stored profile values with null, so the
                            // stored user ID no longer applies, and then sends the user to log in.
                            SharedUtil.putString("userID", null);
                            SharedUtil.putString("headimgurl", null);
                            SharedUtil.putString("username", null);
                            SharedUtil.putString("phonenumber", null);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else if (response.getCode() == -3) {
                            switch (type) {
                                case 7:
                                    startActivity(new Intent(getActivity(), WechatGroupSendLabelActivity.class));
                                    break;
                                case 8:
                                    startActivity(new Intent(getActivity(), WechatGroupSendFriendsActivity.class));
                                    break;
                                case 9:
                                    startActivity(new Intent(getActivity(), WechatGroupSendGroupActivity.class));
                                    break;
                            }
                        }
                    }
                });

    }


}
