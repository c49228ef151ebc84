/*
 * Draws the payment-method picker as a full-screen window added straight to WindowManager, used by
 * PaymentListManager when ACTIVITY_PAY is false. initPaymentDialog must run first to build the
 * window parameters and views. show attaches a backdrop with a spinner while methods load,
 * refreshDialog fills a bottom panel and enables tap-outside closing, and dismiss detaches
 * everything. A single instance holds the views, so only one picker exists at a time.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelin.sdk.R;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.List;

import branelin.androidx.core.content.res.ResourcesCompat;
import branelin.androidx.core.view.ViewCompat;

public class PaymentListDialog {

    /**
     * These stay null until initPaymentDialog runs, so calling any other method first throws a
     * NullPointerException.
     */
    private WindowManager wmManager;
    private FrameLayout rootView;
    private WindowManager.LayoutParams wmParams;
    private LinearLayout contentView;
    private ProgressBar progressBar;

    /**
     * True only while a populated list is on screen. It stops a backdrop tap from closing the
     * window during loading and is cleared on every dismiss.
     */
    private boolean canCloseWindow;

    private PaymentListDialog() {}

    private static class Instance {
        static PaymentListDialog instance = new PaymentListDialog();
    }

    public static PaymentListDialog getInstance() {
        return Instance.instance;
    }

    public void initPaymentDialog(final Context context){
        wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // An Activity context can use a plain application window. Any other context needs an
        // overlay type, TYPE_APPLICATION_OVERLAY from Android O and TYPE_SYSTEM_ERROR before it,
        // and overlay windows require the overlay permission.
        if(context instanceof Activity){
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable means the window never takes key input, so the back key goes to the window
        // beneath. Not touch modal lets outside touches pass through, although this window fills
        // the screen.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canCloseWindow) {
                    dismiss();
                }
            }
        });

        FrameLayout.LayoutParams pbLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbLayoutParams.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar = new ProgressBar(context, null, 0, android.R.style.Widget_Holo_Light_ProgressBar);
        }else {
            progressBar = new ProgressBar(context);
        }
        rootView.addView(progressBar, pbLayoutParams);

        contentView = new LinearLayout(context);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setOrientation(LinearLayout.VERTICAL);
    }

    public void refreshDialog(final Context context, final String sdkOrderId, List<BranelinSDKPaymentMethods> list, final PaymentListManager.PaymentListAction action){
        // Clearing lets the same panel be reused. contentView must already be detached from
        // rootView when the addView at the end runs, which dismiss ensures; otherwise that addView
        // throws.
        contentView.removeAllViews();

        for (final BranelinSDKPaymentMethods method : list) {
            // Inflating against rootView with attach set to false supplies the item's layout
            // parameters without adding the item.
            View v =  LayoutInflater.from(context).inflate(R.layout.branelin_payment_list_item, rootView, false);
            ImageView iv_logo = v.findViewById(R.id.iv_logo);
            TextView tv_title = v.findViewById(R.id.tv_title);
            TextView tv_des = v.findViewById(R.id.tv_des);
            ImageView iv_recommend = v.findViewById(R.id.iv_recommend);

            if (TextUtils.equals(method.getType(), "WECHAT_PAY") || TextUtils.equals(method.getType(), "WEB_WECHAT_PAY")) {
                iv_logo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_wechatpay_logo, null));
                tv_title.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_title));
                tv_des.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_description));
                iv_recommend.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_bg_recommend, null));
            } else if (TextUtils.equals(method.getType(), "ALI_PAY") || TextUtils.equals(method.getType(), "WEB_ALI_PAY")) {
                iv_logo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_alipay_logo, null));
                tv_title.setText(context.getResources().getString(R.string.branelin_ali_pay_title));
                tv_des.setText(context.getResources().getString(R.string.branelin_ali_pay_item_description));
            } else {
                // Any other type gets the Google Pay logo widened to 90 dp and keeps the layout's
                // default title and description.
                ViewGroup.LayoutParams layoutParams = iv_logo.getLayoutParams();
                layoutParams.width = PaymentListManager.dp2px(context, 90);
                iv_logo.setLayoutParams(layoutParams);
                iv_logo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_google_pay_logo, null));
            }

            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // WeChat items are inserted at index 0 so they sit on top, and the rest keep list
            // order. With several WeChat entries, the last one ends up first.
            if (TextUtils.equals(method.getType(), "WECHAT_PAY") || TextUtils.equals(method.getType(), "WEB_WECHAT_PAY")) {
                contentView.addView(v, 0, itemLayoutParams);
            } else {
                contentView.addView(v, itemLayoutParams);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes before the callback, so it is gone by the time the chosen
                    // method starts its own UI.
                    dismiss();
                    action.onItemClick(sdkOrderId, method);
                }
            });
        }

        FrameLayout.LayoutParams displayLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        displayLayoutParams.gravity = Gravity.BOTTOM;
        // From here on a backdrop tap may close the window; the spinner is hidden as the list
        // appears at the bottom.
        canCloseWindow = true;
        progressBar.setVisibility(View.INVISIBLE);
        rootView.addView(contentView, displayLayoutParams);
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);

        // Repeated calls are harmless: only a call made while detached adds the window, and later
        // calls just show the spinner again.
        if (!ViewCompat.isAttachedToWindow(rootView)) {
            wmManager.addView(rootView, wmParams);
        }
    }

    public boolean isShowing() {
        return ViewCompat.isAttachedToWindow(rootView);
    }

    public void dismiss() {
        canCloseWindow = false;

        // removeView throws for a view that is not attached, so detaching is skipped when nothing
        // is shown. contentView is also pulled out so the next refreshDialog can add it again.
        if (isShowing()) {
            wmManager.removeView(rootView);
            rootView.removeView(contentView);
        }
    }
}
