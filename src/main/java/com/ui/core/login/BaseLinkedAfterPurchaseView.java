/*
 * Base for a full-screen window that is added directly through WindowManager, with content
 * supplied by the subclass's initLayout. The constructor fixes the window parameters and inflates
 * a loading spinner once. show and dismiss add and remove the content window. addLoadingView and
 * removeLoadingView overlay the spinner only when the content is a RelativeLayout.
 */
package com.ui.core.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.branelin.core.BranelinSDKEvents;
import com.ui.core.R;
import com.ui.core.utils.ViewUtil;

import branelin.androidx.core.view.ViewCompat;

public abstract class BaseLinkedAfterPurchaseView {
    private final View contentView;
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    private final View loadingView;

    public BaseLinkedAfterPurchaseView(Context context) {
        // initLayout runs inside this constructor, before any subclass field initializers, so an
        // override cannot rely on its own fields.
        contentView = initLayout(context);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // An Activity context can host an ordinary application window; any other context needs an
        // overlay type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_OVERLAY before.
        layoutParams.type = context instanceof Activity ? WindowManager.LayoutParams.TYPE_APPLICATION
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        loadingView = View.inflate(context.getApplicationContext(), R.layout.view_loading, null);
    }

    public abstract View initLayout(Context context);

    public void show() {
        // This guard keeps a second show from adding the same view twice; the custom event is
        // logged only when the window is actually added.
        if (!ViewCompat.isAttachedToWindow(contentView)) {
            BranelinSDKEvents.logCustomEvent("pay_lind_view_succ", null);
            windowManager.addView(contentView, layoutParams);
        }
    }

    public void dismiss() {
        windowManager.removeView(contentView);
    }

    public void addLoadingView() {
        if (contentView instanceof RelativeLayout) {
            if (!ViewCompat.isAttachedToWindow(loadingView)) {
                // The spinner is a 50dp square, for example 150px at density 3, centered in the
                // content.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtil.dp2px(loadingView.getContext(), 50), ViewUtil.dp2px(loadingView.getContext(), 50));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                ((RelativeLayout) contentView).addView(loadingView, lp);
            }
        }
    }

    public void removeLoadingView() {
        // Removing a spinner that isn't a child leaves the layout unchanged.
        if (contentView instanceof RelativeLayout) {
            ((RelativeLayout) contentView).removeView(loadingView);
        }
    }
}
