/*
 * A popup shown after an activation code is accepted. Showing it logs show_validation_success, and
 * its confirm button logs click_validation_confirm and dismisses it. The dismiss listener given to
 * the constructor is passed to BasePopup.
 */
package com.branelin.sdk.active_code;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

public class ActiveCodeVerifySuccessPopup extends BasePopup {

    public ActiveCodeVerifySuccessPopup(Activity context , OnDismissListener listener) {
        super(context , listener);
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_active_code_verify_success;
    }

    @Override
    public void initView(View view) {
        Button buttonConfirm = (Button) view.findViewById(R.id.btn_confirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranelinSDKEvents.logCustomEvent("click_validation_confirm",null);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // super.show runs first, so the event is logged after the popup is displayed.
        super.show();
        BranelinSDKEvents.logCustomEvent("show_validation_success",null);
    }
}
