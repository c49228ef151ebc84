/*
 * A popup shown when activation-code verification fails, displaying a tip string in
 * tv_tip_content. The tip may be set before or after the view is built: initView applies it if it
 * is already set, and show applies it again once the text view exists. The back button logs
 * click_validation_back and dismisses the popup, and every show logs show_validation_fail.
 */
package com.branelin.sdk.active_code;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

public class ActiveCodeVerifyFailedPopup extends BasePopup {

    private TextView mTextTipContent;
    private String mFailedTip ;

    public ActiveCodeVerifyFailedPopup(Activity context , OnDismissListener listener) {
        super(context , listener);
    }

    public void setFailedTip(String failedTip) {
        mFailedTip = failedTip;
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_active_code_verify_failed;
    }

    @Override
    public void initView(View view) {
        mTextTipContent = (TextView) view.findViewById(R.id.tv_tip_content) ;
        if(mFailedTip != null) {
            mTextTipContent.setText(mFailedTip);
        }

        Button buttonBack = (Button) view.findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranelinSDKEvents.logCustomEvent("click_validation_back",null);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The tip is reapplied on every show, so a reused popup displays the message from the
        // latest setFailedTip call.
        if(mTextTipContent != null && mFailedTip != null) {
            mTextTipContent.setText(mFailedTip);
        }
        BranelinSDKEvents.logCustomEvent("show_validation_fail",null);
    }
}
