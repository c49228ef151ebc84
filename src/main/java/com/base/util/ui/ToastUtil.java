/*
 * Each public method only picks a gravity and a duration and passes them to show. show hands both
 * the creation and the display of the toast to ThreadUtil.runOnMainThread as a Runnable, so
 * nothing toast-related runs on the calling thread. The context and message are captured as they
 * are when the call is made.
 */
package com.base.util.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.base.util.ThreadUtil;

// Short toasts at the centre, top or bottom (centerL: long, at the centre), shown on the main thread.
public class ToastUtil {

    public static void center(String msg, Context context) {
        show(msg, context, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void centerL(String msg, Context context) {
        show(msg, context, Gravity.CENTER, Toast.LENGTH_LONG);
    }

    public static void top(String msg, Context context) {
        show(msg, context, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Toast.LENGTH_SHORT);
    }

    public static void bottom(String msg, Context context) {
        show(msg, context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final Context context, final int gravity, final int duration) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, duration);
                // The toast sits at the gravity's edge or centre with zero x and y offsets, so TOP
                // and BOTTOM hug the screen edge.
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }
}
