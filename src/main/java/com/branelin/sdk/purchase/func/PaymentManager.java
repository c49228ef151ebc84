package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

/**
 * Runs the payment list for SDKPurchaseDelegate through PaymentListManager: the methods request,
 * the list screen and the user's choice.
 */
public class PaymentManager {

    private PaymentManager() {
    }

    private static class Holder {
        static PaymentManager instance = new PaymentManager();
    }

    public static PaymentManager getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        PaymentListManager.getInstance().initPaymentList(context);
    }

    /**
     * context must be the game's Activity. The list opens on the main thread; the callback hears
     * whether the methods loaded (onListResult), which one the user chose (onMethodsReady) and
     * a cancel of the list (onError).
     */
    public void prepare(final Context context, final BranelinSDKPaymentItemDetails details, final BranelinSDKPaymentInfo paymentInfo,
                        final PaymentFlowCallback callback) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PaymentListManager.getInstance().showPaymentListUI((Activity) context, SdkInfo.getFinalDistributor(context),
                        details, paymentInfo, new PaymentListManager.PaymentListAction() {
                            @Override
                            public void getPaymentList(boolean state, BranelinSDKError error) {
                                callback.onListResult(state, error);
                            }

                            @Override
                            public void onItemClick(String sdkOrderId, BranelinSDKPaymentMethods methods) {
                                callback.onMethodsReady(sdkOrderId, methods);
                            }

                            @Override
                            public void onCancel(BranelinSDKError error) {
                                callback.onError(error);
                            }
                        });
            }
        });
    }

    public interface PaymentFlowCallback {
        void onListResult(boolean paylist, BranelinSDKError error);

        void onMethodsReady(String sdkOrderId, BranelinSDKPaymentMethods paymentMethods);

        void onError(BranelinSDKError error);
    }
}
