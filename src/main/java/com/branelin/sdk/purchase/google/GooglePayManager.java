/*
 * Entry point for Google payments, reached through a lazily created singleton. Initialization and
 * subscription restore share one static GoogleNativePayment created on first use, while purchases
 * run in GooglePayActivity.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * 该类为google支付入口类
 */
public class GooglePayManager extends BasePayManager {
    /**
     * Shared across calls and created only once, so the context, UI action and listener from
     * whichever call creates it stay in effect.
     */
    static GoogleNativePayment nativePayment;

    private GooglePayManager() {
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
        if (nativePayment == null) {
            nativePayment = new GoogleNativePayment(context, new PaymentAction.PaymentUIAction() {
                @Override
                public void exit() {

                }
            }, listener);
        }
        // Runs on every init call, even when the existing instance was created by resumeSubs.
        nativePayment.setFromInit(true);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean extensionInfoValid, OnPayResultInternalListener listener) {
        GooglePayActivity.start(context, payInfo, extensionInfoValid, false, listener);
    }

    /**
     * get instance
     */
    public static GooglePayManager getInstance() {
        return Instance.instance;
    }

    public void getSubscriptionFromGoogle(Context context, OnRestoreSubsResultListener listener) {
        GooglePayActivity.start(context, listener);
    }

    public void resumeSubs(Context context, BranelinSDKCallback<String> callback) {
        if (nativePayment == null) {
            nativePayment = new GoogleNativePayment(context, new PaymentAction.PaymentUIAction() {
                @Override
                public void exit() {
                    // Captures the context of the call that created the instance; later calls with
                    // another Activity keep this first one.
                    nativePayment.onActivityDestroy((Activity) context);
                }
            }, null);
        }
        nativePayment.setInfo(null);
        nativePayment.setResumeSubsCallBack(callback);
        // The context must be an Activity, or the cast throws ClassCastException.
        nativePayment.onActivityCreate((Activity) context, null);
    }

    /**
     * Holder class: the JVM creates the instance when this class is first initialized, normally on
     * the first getInstance call.
     */
    public static class Instance {
        static GooglePayManager instance = new GooglePayManager();
    }

    public interface OnRestoreSubsResultListener {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }
}
