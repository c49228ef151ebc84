/*
 * Defines the contract for a login provider. Subclasses implement silent login, interactive login
 * and logout against an Activity and report the result through callbacks. The type parameter fixes
 * which account type a successful login returns.
 */
package com.branelin.sdk.account;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

public abstract class AccountAuthenticator<AdditionAccount extends AuthAccount> {
    /**
     * Login outcome: success carries the provider's account, cancel carries nothing, and failure
     * carries an SDK error.
     */
    public interface LoginCallback<AdditionAccount extends AuthAccount> {
        void onSuccess(AdditionAccount account);
        void onCancel();
        void onFail(BranelinSDKError error);
    }

    public interface LogoutCallback {
        void onSuccess();
        void onFail(BranelinSDKError error);
    }

    /**
     * 静默登录
     * @param activity
     * @param callback
     */
    public abstract void silentLogin(Activity activity, LoginCallback<AdditionAccount> callback);


    /**
     * 登录
     * @param activity
     * @param callback
     */
    public abstract void login(Activity activity, LoginCallback<AdditionAccount> callback);

    /**
     * 登出
     * @param activity
     * @param callback
     */
    public abstract void logout(Activity activity, LogoutCallback callback);

}
