/*
 * Reads the UI_Module value from the SDK config and maps it to a fully qualified view class name.
 * It then builds that class through reflection, using a constructor that takes a Context. The
 * login and real-name getters follow the same steps. A non-null view passed in is returned
 * unchanged unless isFocus is true, in which case it is dropped and rebuilt. The two nested log
 * helpers add a prefix taken from a manager class name.
 */
package com.ui.core.utils;

import android.content.Context;

import com.base.util.LogUtil;
import com.ui.core.login.CommonLoginView;
import com.ui.core.login.BranelinSDKUILoginManager;
import com.ui.core.realname.CommonRealNameView;
import com.ui.core.realname.BranelinSDKUIRealNameManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * @类名 ClassUtils
 */
public class ClassUtils {

    // sdkinfo文件配置对应字段
    private static final String QINGYUNJUE_2 = "qingyunjue2";
    /**
     * ALZHEIMERS and PORTRAIT select real-name views. QINGYUNJUE_2, KYVIR_OVERSEA and PORTRAIT
     * select login views.
     */
    private static final String ALZHEIMERS = "alzheimers";
    private static final String KYVIR_OVERSEA = "kyvir_oversea";
    private static final String PORTRAIT = "portrait";

    /**
     * 获取CommonRealNameView对象对应的子类对象
     */
    public static CommonRealNameView getCommonRealNameView(Context context, CommonRealNameView commonView, boolean isFocus) {
        // 1. 从 sdkinfo.res文件中获取realNameType
        String phoneType = ConfigManager.getStringConfig(ConfigManager.ConfigName.UI_MODULE, context, "");
        RealNameLogUtil.e("sdkInfo realNameType:" + phoneType);

        // With isFocus true, a fresh instance is created even when the caller already holds one.
        if (isFocus) {
            commonView = null;
        }

        if (commonView == null) {
            // 2. 根据类名 创建对象
            String viewName = null;
            // A missing or blank UI_Module is replaced by the empty default, which matches no case
            // and takes the default branch.
            switch (phoneType) {
                case PORTRAIT:
                    viewName = "com.ralradex.ui.portrait.realname.ShowRealNameUI";
                    break;
                case ALZHEIMERS:
                    viewName = "com.ralradex.ui.alzheimers.realname.ShowRealNameUI";
                    break;

                default:
                    LogUtil.e("inner config error1");
                    // commonView is always null on this path, so the caller receives null.
                    return commonView;
            }
            // A null result from reflectClass casts to null. A class that loads but is not a
            // CommonRealNameView throws ClassCastException here.
            commonView = (CommonRealNameView) reflectClass(viewName, context);

        }

        return commonView;

    }

    /**
     * 获取CommonLoginView对象对应的子类对象
     */
    public static CommonLoginView getCommonLoginView(Context context, CommonLoginView loginView, boolean isFocus) {

        // 1. 从 sdkinfo.res文件中获取loginType
        String loginType = ConfigManager.getStringConfig(ConfigManager.ConfigName.UI_MODULE, context, "");
        LoginLogUtil.e("sdkInfo loginType:" + loginType);

        if (isFocus) {
            loginView = null;
        }

        if (loginView == null) {
            // 2. 根据类名 创建对象
            String viewName = null;
            // Only these three values are accepted; ALZHEIMERS has a real-name view but no login
            // view.
            switch (loginType) {
                case PORTRAIT:
                    viewName = "com.ralradex.ui.portrait.login.LoginUI";
                    break;
                case QINGYUNJUE_2:
                    viewName = "com.ralradex.ui.qingyunjue2.login.LoginUI";
                    break;
                case KYVIR_OVERSEA:
                    viewName = "com.ralradex.ui.kyviroversea.login.LoginUI";
                    break;
                default:
                    LoginLogUtil.e("inner config error1");
                    // loginView is null here, so the caller gets null.
                    return loginView;
            }

            loginView = (CommonLoginView) reflectClass(viewName, context);
        }
        return loginView;
    }

    /**
     * 通过反射，以Context为参数创建对象
     */
    public static Object reflectClass(String viewName, Context context) {
        try {
            // getConstructor finds only a public constructor whose single parameter is exactly
            // Context.
            Constructor constructor = Class.forName(viewName).getConstructor(new Class[]{Context.class});
            return constructor.newInstance(context);
        } catch (InvocationTargetException e1) {
            // InvocationTargetException wraps what the constructor itself threw, so its cause is
            // the exception that gets logged.
            e1.getCause().printStackTrace();
            LogUtil.e("reflect class Exception:" + e1.getCause());
        } catch (Exception e) {
            // 类不存在或无法创建，通常说明sdkinfo.res配置错误
            LogUtil.e("reflect class Exception:" + e);
            e.printStackTrace();
        }
        // Every failure returns null instead of throwing, so callers must check the result.
        return null;
    }

    /**
     * Prefixes messages with the login manager's simple class name, e.g.
     * "BranelinSDKUILoginManager--msg".
     */
    public static class LoginLogUtil {
        private static final String TAG = BranelinSDKUILoginManager.class.getSimpleName();

        public static void d(String msg) {
            LogUtil.d(TAG + "--" + msg);
        }

        public static void e(String msg) {
            LogUtil.e(TAG + "--" + msg);
        }
    }

    /**
     * Same as LoginLogUtil but tagged with the real-name manager's simple name.
     */
    public static class RealNameLogUtil {
        private static final String TAG = BranelinSDKUIRealNameManager.class.getSimpleName();

        public static void d(String msg) {
            LogUtil.d(TAG + "--" + msg);
        }

        public static void e(String msg) {
            LogUtil.e(TAG + "--" + msg);
        }
    }
}
