/*
 * Wraps one ProgressDialog. showDialog creates and shows it and returns this, so the caller can
 * keep the handle; closeDialog dismisses it if it is showing.
 */
package com.velsarix.nofold.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a request runs.
 */
public class Showbuffer {
    private ProgressDialog dialog;

    public Showbuffer showDialog(Context context) {
        dialog = ProgressDialog.show(context, null, "加载中...");
        return this;
    }

    public void closeDialog() {
        // Calling this before showDialog, or calling it twice, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
