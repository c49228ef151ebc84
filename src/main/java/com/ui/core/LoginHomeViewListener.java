/*
 * Callbacks from the login home view: login success with a token, failure with an error, account
 * deletion and logout.
 */
package com.ui.core;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.login.BranelinSDKUILoginAccessToken;

public interface LoginHomeViewListener extends IPublic {
    void loginSuccess(BranelinSDKUILoginAccessToken accessToken);

    void loginFailed(BranelinSDKError error);

    void onAccountDelete();

    void logoutSuccess();
}
