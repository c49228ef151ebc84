package com.ui.core.login;

import android.content.Context;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.BranelinSDKUICommon;
import com.ui.core.CommonListener;
import com.ui.core.utils.ClassUtils;

/**
 * Singleton for the login views. Each show call lets ClassUtils build the view named by the
 * sdkinfo "UI_Module" and keeps it in commonLoginView; customer service, the guide page and the
 * tourist check come from BranelinSDKUICommon.
 */
public class BranelinSDKUILoginManager extends BranelinSDKUICommon {

    private static BranelinSDKUILoginManager instance;

    private BranelinSDKUILoginManager() {
    }

    public static BranelinSDKUILoginManager getInstance() {
        if (instance == null) {
            synchronized (BranelinSDKUILoginManager.class) {
                if (instance == null) {
                    instance = new BranelinSDKUILoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 显示登录界面
     * @param context 上下文（Activity）
     * @param listener 登录结果回调
     */
    public void showLoginView(Context context, CommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> listener) {
        if (loginView(context, "showLoginView")) {
            // Set before start() so results reached during start are delivered.
            commonLoginView.loginCallBack = listener;
            commonLoginView.start();
        }
    }

    /**
     * 显示绑定账号界面
     */
    public void showLinkAccountView(Context context, CommonListener<Object, Object> listener) {
        if (loginView(context, "showLinkAccountView")) {
            commonLoginView.showLinkAccountView(listener);
        }
    }

    /**
     * 显示切换账号界面
     */
    public void showSwitchAccountView(Context context, CommonListener<BranelinSDKAccessToken, Object> listener) {
        if (loginView(context, "showSwitchAccountView")) {
            commonLoginView.showSwitchAccountView(listener);
        }
    }

    /**
     * 显示删除账号界面
     */
    public void showDeleteAccountView(Context context, CommonListener<Object, Object> listener) {
        if (loginView(context, "showDeleteAccountView")) {
            commonLoginView.showDeleteAccountView(listener);
        }
    }

    /**
     * Builds a fresh view (as the real-name manager does) and tells whether there is one.
     */
    private boolean loginView(Context context, String call) {
        if (context == null) {
            ClassUtils.LoginLogUtil.e(call + " context is null");
            return false;
        }
        commonLoginView = ClassUtils.getCommonLoginView(context, commonLoginView, true);
        if (commonLoginView == null) {
            ClassUtils.LoginLogUtil.e("invoke " + call + " commonLoginView is null");
            return false;
        }
        ClassUtils.LoginLogUtil.e("invoke " + call);
        return true;
    }
}
