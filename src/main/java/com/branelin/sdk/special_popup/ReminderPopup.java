/*
 * Notice popup with a single confirm button that closes it through dismiss, so the listener passed
 * to the constructor learns when the user acknowledges it.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.branelin.sdk.R;

/**
 * 温馨提示弹窗
 */
public class ReminderPopup extends BasePopup {

    public ReminderPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_reminder;
    }

    @Override
    public void initView(View view) {
        TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
