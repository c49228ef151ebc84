/*
 * Callbacks for account-center outcomes: deletion, verification type, switch with new token, and
 * linking.
 */
package com.ui.core;

import com.branelin.authcore.BranelinSDKAccessToken;

public interface AccountCenterListener {
    void deleteSuccess();

    void userVerify(String type);

    void switchSuccess(BranelinSDKAccessToken accessToken);

    void linkSuccess();
}
