/*
 * Hosts a membership page in a web view and takes the user through buying a membership with Alipay
 * or WeChat Pay. onCreate loads the page, and a click on a plan in the page calls back into
 * initView's listener. That listener stores the plan type in SharedUtil under "vtype", and both
 * payment methods read it back when they ask the server for an order. Alipay reports its result
 * through mHandler, while WeChat reports through a sticky EventBus FirstEvent handled in
 * onMsgEvent. Both paths end in showSuccessDialog.
 */
package com.velsarix.nofold.view.sonview.my.member;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.R;
import com.velsarix.nofold.api.ApiRetrofit;
import com.velsarix.nofold.entity.Alipayentity;
import com.velsarix.nofold.entity.FirstEvent;
import com.velsarix.nofold.entity.Wxplyentity;
import com.velsarix.nofold.util.PayResult;
import com.velsarix.nofold.util.Showbuffer;
import com.velsarix.nofold.util.WebViewWrapper;
import com.velsarix.nofold.view.main.activity.MainActivity;
import com.velsarix.nofold.view.sonview.my.ContactmeActivity;
import com.velsarix.nofold.view.sonview.my.login.LoginActivity;
import com.velsarix.nofold.wxapi.WXEntryActivity;

import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemberWebActivity extends AppCompatActivity {

    private TextView tv_sign_in,privilegeid;
    private AlertDialog alertDialog;
    /**
     * Set once the web view reports a successful load. Until then the back key only swallows the
     * press and shows no exit dialog.
     */
    boolean loaded;
    private IWXAPI api;
    WebViewWrapper webViewWrapper;
    /**
     * Default page. Its host is also the reference for deciding whether a URL passed in the intent
     * may receive the user token.
     */
    private  String url="https://www.member.example/MicroRabbit/appH5bzd/openvipbzd02.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webmember);
        Window window = getWindow();
        // On Lollipop and later the translucent flag is cleared and the status bar is made
        // transparent, so the layout draws behind it. KitKat only supports the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tv_sign_in=findViewById(R.id.tv_sign_in);
        privilegeid=findViewById(R.id.privilegeid);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Checks the web history first. The exit dialog appears only when the wrapper reports
             // it could not go back, and a successful step back restores the title and the
             // privilege view.
             if (webViewWrapper.goBack()){
                 tv_sign_in.setText("会员中心");
                 privilegeid.setVisibility(View.VISIBLE);
             }else {
                 showDialog();
             }
            }
        });
        initView();
        Intent intent=getIntent();
        // The host is taken from the default URL before any intent override replaces the url
        // field.
        String memberHost=Uri.parse(url).getHost();
        if (intent!= null&& intent.getStringExtra("url")!=null){
            url=intent.getStringExtra("url");
        }
        Uri target=Uri.parse(url);
        // The token is sent only to an https URL on the same host as the default. For example, an
        // intent URL with an http scheme or another host fails this test and is loaded with
        // "?joinType=15" instead.
        boolean memberPage="https".equalsIgnoreCase(target.getScheme())
                && memberHost!=null && memberHost.equalsIgnoreCase(target.getHost());
        if (SharedUtil.getString("userID") != null && memberPage) {
            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + url);
            webViewWrapper.loadUrl(url + "?userToken=" + SharedUtil.getString("userID"));
        } else {
            webViewWrapper.loadUrl(url+"?joinType=15");
        }
        LoginActivity.bannerClickLog("3");
        // Registered after the page starts loading. Because onMsgEvent is sticky, a payment result
        // posted before this call is still delivered.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        webViewWrapper=findViewById(R.id.webViewWrapper);
        webViewWrapper.setOnItemClickListener(new WebViewWrapper.OnItemClickListener() {
            @Override
            public void onClick(String type, String url, String joinType) {

                // Stored before any other step because alipay and addPreTradingRecord read "vtype"
                // back when building their requests.
                SharedUtil.putString("vtype", type);
                // Without a stored user ID no payment is started: the login screen opens and this
                // activity finishes.
                if (SharedUtil.getString("userID")==null){
                    startActivity(new Intent(MemberWebActivity.this, LoginActivity.class));
                    Toast.makeText(MemberWebActivity.this,"请登录后在进行操作",Toast.LENGTH_SHORT).show();
                  finish();
                  return;
                }
                // The check is a substring match, so any joinType containing "1", such as "12",
                // takes the WeChat path. All other values use Alipay, with the same url string
                // passed as the order parameter.
                if (joinType.contains("1")){
                    //微信
                    addPreTradingRecord(""+url);
                }else{
                    //支付宝
                    alipay(url);
                }
                // Logs a banner-click code for the chosen plan type. Type "11" and any type not
                // listed log nothing.
                switch (type){
                    case "1":
                        LoginActivity.bannerClickLog("11");
                        break;
                    case  "3":
                        LoginActivity.bannerClickLog("13");
                        break;
                    case "4":
                        LoginActivity.bannerClickLog("14");
                        break;
                    case "5":
                        LoginActivity.bannerClickLog("21");
                        break;
                    case  "11":

                        break;
                }

            }

            @Override
            public void onClickPrize() {

            }

            @Override
            public void onLoadSuccess() {
                loaded=true;
            }

            @Override
            public void onLoadFail() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        webViewWrapper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewWrapper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view and removes the EventBus subscription that onCreate added.
        webViewWrapper.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first walks back through the web history and resets the title the same way
        // the close button does. Back key presses never reach super, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webViewWrapper.goBack()) {// 表示按返回键时的操作
           tv_sign_in.setText("会员中心");
            privilegeid.setVisibility(View.VISIBLE);
            return false;
        }else if (keyCode == KeyEvent.KEYCODE_BACK){
            if (loaded){
                showDialog();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public   void showSuccessDialog(String memberNumber){
        // Refreshes the user's info before the dialog shows the new member number.
        MainActivity.getUserInfo(getString(R.string.joinType));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_membersuccess, null);
        TextView membernumberid=view.findViewById(R.id.membernumberid);
        membernumberid.setText(memberNumber);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons end this activity. Confirm first opens the contact screen.
                alertDialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(MemberWebActivity.this, ContactmeActivity.class));
                finish();

            }
        });
        alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog).setView(view).create(); //创建对话框
        // The dialog cannot be cancelled, so the user must pick one of its two buttons.
        alertDialog.setCancelable(false);//禁止手机返回键
        alertDialog.show();
    }

    public   void showDialog( ){
        showBackDialog();
    }
    public   void showBackDialog( ){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_memberback, null);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel in the back dialog leaves the page, while confirm only closes the dialog
                // and keeps the user on the page.
                alertDialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Each dialog method replaces the shared alertDialog field, and the button listeners
        // dismiss whichever dialog that field holds when they are clicked.
        alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog).setView(view).create(); //创建对话框
        alertDialog.setCancelable(false);//禁止手机返回键
        alertDialog.show();
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * 支付宝
     */
    public void alipay(String str) {
        Log.d("print", getClass().getSimpleName() + ">>>>------支付宝------->");
        // Asks the server for an Alipay order using the stored user ID, the clicked plan URL and
        // the stored "vtype". Network work runs on the io scheduler and the result is delivered on
        // the main thread.
        ApiRetrofit.getInstance().getApiService()
                .alipay(SharedUtil.getString("userID"), str,SharedUtil.getString("vtype"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName() + ">>>>------zh------->" + e);
                    }

                    @Override
                    public void onNext(Alipayentity response) {
                        System.out.println(response.toString());
                        // Only code 1 starts a payment. Any other code, and any network error, is
                        // only logged and the user sees nothing.
                        if (response.getCode() == 1) {
                            Log.d("print", getClass().getSimpleName() + ">>>>---支付宝订单---------->" + response.toString());
                            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its
                            // own thread and hands the result map back through mHandler.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Map<String, String> result = new PayTask(MemberWebActivity.this).payV2(response.getOrderString(), true);
                                    Log.i("msp", result.toString());
                                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            }).start();

                        }
                    }
                });
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main looper and may show dialogs.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------支付成功------->");
                        // The member number shown is 30000 plus a random value from 0 to 9999. For
                        // example, a draw of 4521 displays "34521".
                        showSuccessDialog(""+(30000 + new Random().nextInt(10000)));
                    } else {
                        Log.d("print", getClass().getSimpleName() + ">>>>------支付失败------->" );
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };


    /**
     * 微信
     */
    public void addPreTradingRecord(String str) {
        // A loading dialog stays open until the request completes or fails. Both onCompleted and
        // onError close it.
        Showbuffer showbuffer =new Showbuffer().showDialog(MemberWebActivity.this);
        ApiRetrofit.getInstance().getApiService()
                .addPreTradingRecord(SharedUtil.getString("userID"),  str ,SharedUtil.getString("vtype"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>() {
                    @Override
                    public void onCompleted() {
                        showbuffer.closeDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showbuffer.closeDialog();
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Wxplyentity wxplyentity) {
                        System.out.println(wxplyentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + wxplyentity);
                        // An errorMsg of "success" means the response carries the fields needed to
                        // launch WeChat Pay. Otherwise the server's msg is shown as a toast.
                        if (wxplyentity.getInfo().getErrorMsg().equals("success")) {
                            // The API object is created and registered on every successful
                            // response, and the installed-app check runs before any request is
                            // sent.
                            api = WXAPIFactory.createWXAPI(MemberWebActivity.this, WXEntryActivity.WX_APP_ID, true);
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            if (!api.isWXAppInstalled()) {
                                Toast.makeText(MemberWebActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                            } else {

                                // Copies the signed fields from app_response into the request. The
                                // timestamp is turned into a string by concatenation, and the
                                // package value is the fixed "Sign=WXPay". The payment result
                                // comes back later as a FirstEvent.
                                PayReq request = new PayReq();
                                request.appId = wxplyentity.getInfo().getResponseData().getApp_response().getAppid();
                                request.partnerId = wxplyentity.getInfo().getResponseData().getApp_response().getPartnerid();
                                request.prepayId = wxplyentity.getInfo().getResponseData().getApp_response().getPrepayid();
                                request.nonceStr = wxplyentity.getInfo().getResponseData().getApp_response().getNoncestr();
                                request.timeStamp = "" + wxplyentity.getInfo().getResponseData().getApp_response().getTimestamp();
                                request.packageValue = "Sign=WXPay";
                                request.sign = wxplyentity.getInfo().getResponseData().getApp_response().getSign();
                                api.sendReq(request);
                            }
                        } else {
                            Toast.makeText(MemberWebActivity.this, wxplyentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Runs on the main thread. Being sticky, it also receives a result that was posted while this
     * activity was not registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMsgEvent(FirstEvent event) {
        Log.d("printg", getClass().getSimpleName() + ">>>>-----修改--onMsgEvent------>" + event.getMsg());
        // Removing the sticky event keeps it from being delivered again at the next registration
        // and showing a second success dialog.
        EventBus.getDefault().removeStickyEvent(event);
        // Any message containing "success" counts as a paid order and shows the same success
        // dialog as the Alipay path.
        if(event.getMsg().contains("success")){
            Log.d("print", getClass().getSimpleName() + ">>>>------支付成功------->");
            showSuccessDialog(""+(30000 + new Random().nextInt(10000)));
        }
    }

}
