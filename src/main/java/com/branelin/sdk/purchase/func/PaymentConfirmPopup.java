/*
 * Asks the user to confirm a payment. The confirm button reports onConfirm and then closes; the
 * question button closes through the plain dismiss path.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;

import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

public class PaymentConfirmPopup extends BasePopup {

    public PaymentConfirmPopup(Activity activity, OnConfirmListener listener) {
        super(activity, listener);
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor accepts only an OnConfirmListener, which is what lets this cast
                // hold. onConfirm runs before the popup is removed.
                if (listener != null) {
                    ((OnConfirmListener) listener).onConfirm();
                }
                dismissNoFallback();
            }
        });
        view.findViewById(R.id.btn_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnConfirmListener extends OnDismissListener {
       void onConfirm();
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_payment_confirm;
    }
}
