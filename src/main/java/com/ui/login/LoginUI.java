/*
 * Login view that hands account-center and tourist auto-login requests to helpers. Each helper is
 * built from this view's context on first use and reused afterwards. initView, refreshView,
 * clearViewContent and showArchive do nothing here.
 */
package com.ui.login;

import android.content.Context;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.AccountCenterListener;
import com.ui.core.CommonListener;
import com.ui.core.login.CommonLoginView;
import com.ui.core.login.UIAccountCenter$1;
import com.ui.core.login.UIReLogin$1;

public class LoginUI extends CommonLoginView {

    UIReLogin$1 reLoginHelper;
    UIAccountCenter$1 accountCenterHelper;

    public LoginUI(Context context) {
        super(context);
    }

    @Override
    public void initView() {

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void clearViewContent() {

    }

    @Override
    public void showAccountCenter(AccountCenterListener listener) {
        if (accountCenterHelper == null) {
            accountCenterHelper = new UIAccountCenter$1(getContext());
        }
        accountCenterHelper.showAccountCenter(listener);
    }

    @Override
    public void autoLoginTouristWithUI(CommonListener<BranelinSDKAccessToken, BranelinSDKError> callback) {
        // The callback is passed straight through; this view adds no handling of the token or
        // error.
        if (reLoginHelper == null) {
            reLoginHelper = new UIReLogin$1(getContext());
        }
        reLoginHelper.autoLoginTouristWithUI(callback);
    }

    @Override
    public String uiType() {
        // Fixed identifier reported for this UI variant.
        return "nine_inland_v2-login";
    }

    @Override
    public void showArchive(String lto, CommonListener<String, Object> callback) {

    }
}
