/*
 * Checks the two grants FloatingButtonService needs, overlay drawing and the accessibility
 * service, and sends the user to the settings screen for the first one that is missing.
 */
package com.velsarix.nofold.view.accessibility.wechatphonetutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

public class Permissionutil {

    /**
     * True when the app may draw over other apps and FloatingButtonService is an enabled
     * accessibility service. Otherwise opens the settings page for what is missing and returns
     * false.
     */
    public static boolean ispremission(Context context) {
        // Before Android M the overlay permission is granted at install, so only M and later are
        // checked. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return false;
        }
        // Checked only after the overlay check passes, so one call opens at most one settings
        // screen.
        if (!isServiceEnabled(context)) {
            Toast.makeText(context, "请开启无障碍服务", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return false;
        }
        return true;
    }

    private static boolean isServiceEnabled(Context context) {
        ComponentName service = new ComponentName(context, FloatingButtonService.class);
        // The setting is a colon-separated list of flattened component names; it is null when no
        // service has ever been enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        for (String name : TextUtils.split(enabled, ":")) {
            // Comparing ComponentName objects rather than strings accepts both the full and the
            // short form of the class, such as pkg/.x.Service and pkg/pkg.x.Service.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
