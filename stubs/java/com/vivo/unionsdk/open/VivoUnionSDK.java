// Stand-in for the vivo union SDK (com.vivo.unionsdk.open): only the members this SDK calls.
// login answers the registered account callback at once with a vivo user built from the app id
// given to initSdk, or with a cancel when a test sets cancelLogin; role reports are dropped; exit
// confirms.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

public class VivoUnionSDK {
    public static boolean cancelLogin = false;

    private static String appId;
    private static VivoAccountCallback accountCallback;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (accountCallback == null) {
            return;
        }
        if (cancelLogin) {
            accountCallback.onVivoAccountLoginCancel();
            return;
        }
        String openId = "vivo" + Math.abs(String.valueOf(appId).hashCode());
        accountCallback.onVivoAccountLogin("vivo_user_" + openId, openId, "vivo-token-" + openId);
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        callback.onExitConfirm();
    }
}
