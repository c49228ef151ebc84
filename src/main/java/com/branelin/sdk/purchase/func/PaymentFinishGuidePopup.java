/*
 * Shows the after-payment guide popup on an activity. The guide info is handed to BasePopup as its
 * extra object and read back as extraObj when the user confirms. The listener must be an
 * OnGuideListener, because the confirm click casts it to that type.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;

import com.branelin.sdk.R;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.special_popup.BasePopup;

/**
 * The after-payment guide: confirming opens the guide's page through onGuide, and any way of
 * closing it ends in onDismiss.
 */
public class PaymentFinishGuidePopup extends BasePopup {

    public PaymentFinishGuidePopup(Activity activity, PaymentGuideInfo guideInfo, OnGuideListener listener) {
        super(activity, (Object) guideInfo, listener);
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnGuideListener) listener).onGuide(((PaymentGuideInfo) extraObj).getUrl());
                // Dismissing after onGuide means the listener gets the url before its dismiss
                // handling runs.
                dismiss();
            }
        });
        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_reminder;
    }

    /**
     * Extends the dismiss listener, so one object both opens the guide page and hears the popup
     * close.
     */
    public interface OnGuideListener extends OnDismissListener {
        void onGuide(String url);
    }
}
