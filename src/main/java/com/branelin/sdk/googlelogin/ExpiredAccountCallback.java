/*
 * Turns the end of a sign-out into a login failure: however the logout finishes, the wrapped login
 * callback, if any, receives error 10016 with the message lastGoogleAcccountExpired.
 */
package com.branelin.sdk.googlelogin;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;

class ExpiredAccountCallback implements AccountAuthenticator.LogoutCallback {
    final GoogleLoginManager manager;
    final AccountAuthenticator.LoginCallback callback;

    ExpiredAccountCallback(GoogleLoginManager manager, AccountAuthenticator.LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        if(callback != null) {
            callback.onFail(BranelinSDKError.newBuilder(10016).setClientMessage("lastGoogleAcccountExpired").setErrorDomain("SDKErrorDomainSDKClient").build());
        }
    }

    /**
     * The logout error passed in is dropped, so the login callback cannot tell a failed sign-out
     * from a successful one.
     */
    @Override
    public void onFail(BranelinSDKError info) {
        if(callback != null) {
            callback.onFail(BranelinSDKError.newBuilder(10016).setClientMessage("lastGoogleAcccountExpired").setErrorDomain("SDKErrorDomainSDKClient").build());
        }
    }
}
