/*
 * Runs as an accessibility service that, when started, puts one floating button over other apps. A
 * tap fills a text field in the active window with Constant.sendingtext and then removes the
 * button. The field is found by walking the active window's node tree, first for a focused
 * editable node and then for any editable one. Accessibility events themselves are ignored; the
 * service uses only window-content access and text setting.
 */
package com.velsarix.nofold.view.accessibility.wechatphonetutil;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.weixin.tool.util.Constant;

/**
 * The app's accessibility service. Started by the home tab, it shows a floating button over
 * WeChat; a tap writes Constant.sendingtext into WeChat's focused (or first) editable field.
 */
public class FloatingButtonService extends AccessibilityService {
    private WindowManager windowManager;
    private Button button;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command while the button is already showing does not add a second one.
        if (button == null) {
            showButton();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showButton() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        button = new Button(getApplicationContext());
        button.setText("粘贴");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless Constant.flagstart is 45, a tap does nothing and the button stays.
                if (Constant.flagstart != 45) {
                    return;
                }
                // May be null when no window is active; findEditable then returns null and no text
                // is set.
                AccessibilityNodeInfo root = getRootInActiveWindow();
                AccessibilityNodeInfo node = findEditable(root, true);
                if (node == null) {
                    node = findEditable(root, false);
                }
                if (node != null) {
                    Bundle arguments = new Bundle();
                    arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, Constant.sendingtext);
                    node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
                }
                // The button is removed after any tap that passes the flag check, even if no field
                // was found, so the next start command shows a fresh one.
                windowManager.removeView(button);
                button = null;
            }
        });
        // Android O and later refuse TYPE_PHONE for apps, so the overlay type depends on the
        // version; both types need the overlay permission that Permissionutil checks.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Places the button at the right edge, centred vertically. FLAG_NOT_FOCUSABLE leaves input
        // focus with the app underneath, so its field stays focused.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(button, params);
    }

    /**
     * The first editable node under node, depth first; with focused, only a focused one.
     */
    private AccessibilityNodeInfo findEditable(AccessibilityNodeInfo node, boolean focused) {
        if (node == null) {
            return null;
        }
        // With focused false, any editable node matches. Example: the first child is editable but
        // unfocused and the second is editable and focused; the focused pass returns the second,
        // and the other pass would return the first.
        if (node.isEditable() && (node.isFocused() || !focused)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findEditable(node.getChild(i), focused);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
