package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

/**
 * Tells the user why a purchase was refused (age or spending limit). Confirming or closing it
 * dismisses it, and the listener then reports the failure.
 */
public class ChargeTipPopup extends BasePopup {

    public ChargeTipPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public void initView(View view) {
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.btn_confirm).setOnClickListener(close);
        view.findViewById(R.id.imageView).setOnClickListener(close);
    }

    public void updateTip(String tip) {
        TextView tipTv = getView().findViewById(R.id.textView4);
        tipTv.setText(tip);
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_reminder;
    }
}
