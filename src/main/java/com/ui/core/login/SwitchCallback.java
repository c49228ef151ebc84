/*
 * Listener for an account switch on the owning view. A success hands SWITCH_SUCC to handleResult;
 * any failure, whatever its payload, only redraws the view through showView(null).
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerResult;

class SwitchCallback implements CommonListener<BranelinSDKAccessToken, Object> {
    final AccountCenterView owner;

    SwitchCallback(AccountCenterView owner) {
        this.owner = owner;
    }

    public void failed(Object info) {
        this.owner.showView((View)null);
    }

    public void success(BranelinSDKAccessToken info) {
        this.owner.handleResult(InnerResult.SWITCH_SUCC);
    }
}
