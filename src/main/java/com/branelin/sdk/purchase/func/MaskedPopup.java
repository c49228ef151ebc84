/*
 * Popup that only inflates the loading layout. initView attaches no handlers, so the popup has no
 * controls of its own beyond what BasePopup supplies.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;

import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

public class MaskedPopup extends BasePopup {

    public MaskedPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }
}
