/*
 * Alipay channel as one shared instance. startPay runs an AliNativePayment directly on the
 * caller's activity with no pay info, while payWithInfo opens AliPayActivity to pay a single
 * order.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * 支付宝Java实现类入口
 */
public class AliPayChannel extends PayChannel {

    /**
     * The instance is built when this holder class is first used, which the JVM does once and
     * thread-safely.
     */
    public static class Instance {
        static AliPayChannel instance = new AliPayChannel();
    }

    public static AliPayChannel getInstance() {
        return Instance.instance;
    }

    private AliPayChannel() {
    }

    /**
     * Holds the payment started by startPay; the next startPay replaces it.
     */
    private AliNativePayment nativePayment;

    @Override
    public void startPay(final Context context, PayResultCallback listener) {
        // No screen hosts this payment, so exit destroys it on the caller's activity instead of
        // finishing an activity.
        nativePayment = new AliNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        // context must be an Activity, or this cast throws ClassCastException; there is no saved
        // state to pass.
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void payWithInfo(final Context context, final BranelinPayInfo info, boolean isFromInit, PayResultCallback listener) {
        AliPayActivity.start(context, info, false, listener);
    }
}
