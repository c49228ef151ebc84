package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * 支付宝Java实现类入口
 */
public class AliPayManager extends BasePayManager {

    /**
     * The holder class creates the singleton on first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    public static class Instance {
        static AliPayManager instance = new AliPayManager();
    }

    public static AliPayManager getInstance() {
        return Instance.instance;
    }

    private AliPayManager() {
    }

    private AliNativePayment nativePayment;

    @Override
    public void paymentInit(final Context context, OnPayResultInternalListener listener) {
        // exit reads the nativePayment field, which is assigned before onActivityCreate can
        // trigger it. The context must be an Activity, or the casts throw ClassCastException.
        nativePayment = new AliNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(final Context context, final BranelinPayInfo info, boolean isFromInit, OnPayResultInternalListener listener) {
        // Always passes false for isFromInit, whatever the caller supplied.
        AliPayActivity.start(context, info, false, listener);
    }
}
