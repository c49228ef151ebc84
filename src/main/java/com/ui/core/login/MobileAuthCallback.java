/*
 * Callback for a mobile-authentication step of the owning view. A failure goes to the view's error
 * parser. A success removes the loading view, then shows the mobile view that was passed in at
 * construction.
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

class MobileAuthCallback implements BranelinSDKCallback<String> {
    final AccountCenterView owner;
    final View mobileView;

    MobileAuthCallback(AccountCenterView owner, View mobileView) {
        this.owner = owner;
        this.mobileView = mobileView;
    }

    @Override
    public void failure(BranelinSDKError error) {
        this.owner.parseBranelinSDKError(error, true);
    }

    @Override
    public void success(String s) {
        this.owner.removeLoadingView();
        this.owner.showMobileView(this.mobileView);
    }
}
