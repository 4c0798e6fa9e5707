/*
 * Sends the trimmed phone number to the login call. When the server returns code 1, it stores the
 * user's ID, name, avatar URL and phone in SharedUtil, refreshes the member flag through
 * MainActivity.getUserInfo and closes. A failure code shows the server's message and an error
 * shows a network toast; both keep the screen open. bannerClickLog is a static fire-and-forget
 * report that reads the stored userID.
 */
package com.velsarix.nofold.view.sonview.my.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.R;
import com.velsarix.nofold.api.ApiRetrofit;
import com.velsarix.nofold.entity.Codeentity;
import com.velsarix.nofold.entity.Userentity;
import com.velsarix.nofold.view.main.activity.MainActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Logs in by phone number and stores the user in SharedUtil.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText phonenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phonenumber = findViewById(R.id.phonenumber);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming stops input made only of spaces from being sent.
                String phone = phonenumber.getText().toString().trim();
                // Empty input stops here with a prompt and sends no request.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(phone);
            }
        });
    }

    private void login(String phone) {
        // The request runs on io and the callbacks on main, so the toasts and finish run on the UI
        // thread.
        ApiRetrofit.getInstance().getApiService().login(phone, getString(R.string.joinType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Userentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // Every error, whether from the network or from parsing, shows the same
                        // check-the-network toast.
                        Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Userentity response) {
                        if (response.getCode() != 1) {
                            // Shows the server's own message text.
                            Toast.makeText(LoginActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // userID must be stored before the call below, because getUserInfo returns
                        // early without it.
                        SharedUtil.putString("userID", response.getInfo().getUserID());
                        SharedUtil.putString("username", response.getInfo().getUsername());
                        SharedUtil.putString("headimgurl", response.getInfo().getHeadimgurl());
                        SharedUtil.putString("phonenumber", response.getInfo().getPhonenumber());
                        // Started before finish; the static call does not depend on this activity
                        // staying alive.
                        MainActivity.getUserInfo(getString(R.string.joinType));
                        finish();
                    }
                });
    }

    /**
     * Reports a click of the given type for the stored user, or "no".
     */
    public static void bannerClickLog(String type) {
        // With no stored userID, the report is sent as "no".
        String userID = SharedUtil.getString("userID") == null ? "no" : SharedUtil.getString("userID");
        // There is no observeOn, so the callbacks stay on the io thread; none of them touch views.
        ApiRetrofit.getInstance().getApiService().bannerClickLog(userID, type)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Neither the reply nor an error is acted on; a failed report is only
                        // printed.
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Codeentity response) {
                    }
                });
    }
}
