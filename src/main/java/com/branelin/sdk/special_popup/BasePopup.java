/*
 * Base class for popups shown by adding an inflated layout directly into the activity's content
 * frame instead of a separate window. Subclasses supply the layout id and bind their views in
 * initView, and the constructors run both during construction. show and dismiss post their view
 * changes to the main thread, and whether the popup is showing is judged by whether its view is
 * attached to a window.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.base.util.ThreadUtil;

import java.util.Map;

import branelin.androidx.core.view.ViewCompat;

/**
 * 特殊弹窗的基类
 */
public abstract class BasePopup {

    protected OnDismissListener listener;
    private View childView;
    private ViewGroup container;
    protected Object extraObj;
    protected Map<String, String> extraText;

    public BasePopup(Activity activity, OnDismissListener listener) {
        this(activity, (Object) null, listener);
    }

    public BasePopup(Activity activity, Object extra, OnDismissListener listener) {
        this.extraObj = extra;
        this.listener = listener;
        // init calls the subclass's getPopupLayoutId and initView from inside this constructor,
        // before subclass field initializers run, so initView must not rely on values a subclass
        // assigns in its field declarations or constructor body.
        init(activity);
    }

    public BasePopup(Activity activity, Map<String, String> extraText, OnDismissListener listener) {
        this.extraText = extraText;
        this.listener = listener;
        init(activity);
    }

    private void init(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        // The container is passed only to supply layout params; the view is not attached until
        // show adds it.
        childView = LayoutInflater.from(activity)
                .inflate(getPopupLayoutId(), container, false);
        // 拦截触摸事件，避免穿透到下层界面
        childView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the popup's root view.
                return true;
            }
        });
        initView(childView);
    }

    public void show() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isShown()) {
                    // Detaches the view from any other parent first, because addView throws
                    // IllegalStateException for a view that already has a parent.
                    if (childView.getParent() != null) {
                        ((ViewGroup) childView.getParent()).removeView(childView);
                    }
                    container.addView(childView);
                }
            }
        });
    }

    public void dismiss() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShown()) {
                    container.removeView(childView);
                    // The listener is notified only when a showing popup is actually removed.
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });
    }

    /**
     * Removes the view the same way as dismiss but never notifies the OnDismissListener.
     */
    public void dismissNoFallback() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShown()) {
                    container.removeView(childView);
                }
            }
        });
    }

    public boolean isShown() {
        return ViewCompat.isAttachedToWindow(childView);
    }

    public View getView() {
        return childView;
    }

    public abstract int getPopupLayoutId();

    public abstract void initView(View view);

    public interface OnDismissListener {

        void onDismiss();
    }
}
