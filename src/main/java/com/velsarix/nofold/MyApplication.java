/*
 * Sets up process-wide state when the app starts: it keeps the application context in a static
 * field for code that has no Context of its own, such as ApiRetrofit, and seeds SharedUtil values
 * before any screen runs.
 */
package com.velsarix.nofold;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.weixin.tool.util.SharedUtil;

public class MyApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically does not
        // keep an activity alive.
        context = getApplicationContext();
        SharedUtil.putString("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // Each install gets 2 free forwards for non-members.
        if (!SharedUtil.contains("WechatForwards")) {
            SharedUtil.putInt("WechatForwards", 2);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
