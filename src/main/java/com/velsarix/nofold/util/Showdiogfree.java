/*
 * Builds the two dialogs of the free-forward quota stored in SharedUtil under WechatForwards:
 * start offers membership or one free forward, and end offers only membership. Both route their
 * member button to MemberWebActivity through the shared memberButton listener. The count shown in
 * the title is passed in by the caller; only the free button changes the stored value.
 */
package com.velsarix.nofold.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.view.sonview.my.member.MemberWebActivity;

/**
 * The non-member quota dialogs: the free forwards left (SharedUtil "WechatForwards") and the one
 * shown when they are used up. Both offer the member page.
 */
public class Showdiogfree {

    public interface Isfreelistener {
        void onCancelfree();
    }

    /**
     * Shows text with the count of free forwards left. The free button uses one up and calls
     * onCancelfree.
     */
    public void start(final Context context, String text, String count, Class cls, final Isfreelistener listener) {
        new AlertDialog.Builder(context)
                .setTitle("免费次数 " + count)
                .setMessage(text)
                .setPositiveButton("开通会员", memberButton(context))
                .setNegativeButton("免费转发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Decrements the stored count before calling back, so the listener already
                        // sees the forward as spent. MyApplication seeds the count at 2 on first
                        // run, and the listener must be non-null.
                        SharedUtil.putInt("WechatForwards", SharedUtil.getInt("WechatForwards") - 1);
                        listener.onCancelfree();
                    }
                })
                .show();
    }

    /**
     * There is no negative button, so the dialog closes only through the member button or by being
     * cancelled.
     */
    public void end(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("免费转发次数已用完，开通会员即可无限制转发")
                .setPositiveButton("开通会员", memberButton(context))
                .show();
    }

    /**
     * Shared by both dialogs. It starts the activity without FLAG_ACTIVITY_NEW_TASK, so the
     * context is expected to be an Activity.
     */
    private DialogInterface.OnClickListener memberButton(final Context context) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context, MemberWebActivity.class));
            }
        };
    }
}
