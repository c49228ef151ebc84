/*
 * Singleton entry point for HMS payments: startPay and getSubscriptionFromHms hand the work to
 * HmsPayActivity, while paymentInit drives an HmsNativePayment directly on the caller's activity
 * with no screen of its own.
 */
package com.branelin.sdk.purchase.hms;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class HmsPayManager extends BasePayManager {

    private HmsNativePayment nativePayment;

    // SingleHolder Singleton Pattern
    public static HmsPayManager getInstance() {
        // The JVM initialises the holder class on first access, so the single instance is created
        // lazily and only once.
        return Instance.instance;
    }

    //holder for HmsPayManager
    public static class Instance {
        static HmsPayManager instance = new HmsPayManager();
    }

    private HmsPayManager() {

    }

    public interface OnRestoreSubsResultListener {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp,
                         OnPayResultInternalListener paymentListener) {
        HmsPayActivity.start(context, info, isInApp, false, paymentListener);
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
        // The lambda reads nativePayment when exit() runs, not when it is created, so it sees the
        // instance assigned just below.
        PaymentAction.PaymentUIAction action = () -> {
            nativePayment.onActivityDestroy(((Activity) context));
        };
        // The pay info is null and isFromInit is true; context must be an Activity, or the casts
        // throw ClassCastException.
        nativePayment = new HmsNativePayment(null, true, action, true, listener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    public void getSubscriptionFromHms(Context context,OnRestoreSubsResultListener listener){
       HmsPayActivity.start(context,listener);
    }

}
