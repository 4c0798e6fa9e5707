/*
 * Static accessors for the private "config" preferences file, which is looked up again on each
 * call. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.weixin.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsarix.nofold.MyApplication;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SharedUtil {

    private static SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }

    /** Null when the key is absent. */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        // A stored 0 and an absent key both read as 0, so callers that must tell them apart check
        // contains first.
        return sp().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
