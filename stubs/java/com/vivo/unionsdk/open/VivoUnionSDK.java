// Stand-in for the vivo union SDK (com.vivo.unionsdk.open): only the members this SDK calls.
// login answers the registered account callback at once with a vivo user built from the app id
// given to initSdk, or with a cancel when a test sets cancelLogin; role reports are dropped; exit
// confirms. A payment ends unpaid (user cancelled) unless a test sets payPaid; then it answers paid
// with a vivo transaction number for the order. Its answer comes on the main looper.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VivoUnionSDK {
    public static boolean cancelLogin = false;
    public static boolean payPaid = false;

    private static int transCount = 0;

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

    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!payPaid) {
                    callback.onVivoPayResult(VivoConstants.PAYMENT_RESULT_CODE_CANCEL, new OrderResultInfo(payInfo.cpOrderNo, null));
                    return;
                }
                callback.onVivoPayResult(VivoConstants.PAYMENT_RESULT_CODE_SUCCESS,
                        new OrderResultInfo(payInfo.cpOrderNo, "vivo" + (1000000 + ++transCount)));
            }
        });
    }
}
