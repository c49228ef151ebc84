/*
 * Callbacks a login flow fires on account switch, real-name success and login with a token.
 */
package com.ui.core;

import com.IPublic;
import com.ui.core.login.BranelinSDKUILoginAccessToken;

public interface CommonLoginListener extends IPublic {
    void onSwitchCount();

    void onReaNameSuccess();

    void onLoginSuccess(BranelinSDKUILoginAccessToken accessToken);
}
