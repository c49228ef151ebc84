package com.ui.core.inner;

import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.CommonListener;
import com.ui.core.login.BranelinSDKUILoginAccessToken;

/**
 * The calls every UI view offers; BaseView implements them. The receiver field and the
 * removeCurrView/clearViewContent/isTouristOnly calls are what BranelinSDKUICommon uses.
 */
public abstract class UiSdkApi {

    /**
     * A receiver a view registered for configuration changes; BranelinSDKUICommon.onDestroy
     * unregisters it when it is set.
     */
    public BroadcastReceiver mConfigurationChangeReceiver;

    public abstract void initView();

    public abstract void start();

    public abstract void clickBlankDiss(View view);

    public abstract void updateAccessToken(View view);

    public abstract String getAppDistributor();

    public abstract void openPrivacyProtocol();

    public abstract void openUserProtocol();

    public abstract FrameLayout getRootView();

    public abstract void setInnerLoginListener(InnerListener<BranelinSDKUILoginAccessToken, String> innerLoginListener);

    public abstract void sdkInit(String version);

    public abstract void openCustomer();

    public abstract void logout(InnerListener listener);

    public abstract void verifyToken(InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener);

    public abstract boolean showGuidPage(CommonListener<Object, Object> listener);

    public abstract void viewAutoOrientation(View targetView, float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight);

    public abstract void openNotice();

    public abstract void openQQ();

    public abstract boolean readProtocol(boolean readProcotol, ImageView ivReadProtocol, int readRes, int notReadRes);

    public abstract void removeCurrView();

    /**
     * Resets what a view's pages hold (inputs, timers); a view with nothing to reset keeps this.
     */
    public void clearViewContent() {
    }

    /**
     * True when the current account was logged in as a visitor (account type "TOURIST"), the
     * same test the portrait view makes before switching accounts.
     */
    public boolean isTouristOnly() {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        return token != null && "TOURIST".equals(token.getAccount_type());
    }
}
