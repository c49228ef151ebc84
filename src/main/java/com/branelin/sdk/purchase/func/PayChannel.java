package com.branelin.sdk.purchase.func;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;

/**
 * One payment channel (Google Play, OPPO, ...). startPay runs when the payment module starts for a
 * logged-in account (for example to settle purchases left from an earlier run); payWithInfo pays
 * one order.
 */
public abstract class PayChannel {

    public abstract void startPay(Context context, PayResultCallback callback);

    public abstract void payWithInfo(Context context, BranelinPayInfo payInfo, boolean consumable, PayResultCallback callback);

    /**
     * Receives the channel's result codes (the TYPE_OF_ values of BasePayManager: 104 receipt
     * valid, 106 consumed, 105 user cancelled, ...). A code alone is a status; a code with an
     * error is a failure. The channels report under the names onPayResult and onResult, and the
     * BasePayManager generation (Alipay, H5) under onSuccess and onFail; all pass on to onPayStatus
     * and onPayError.
     */
    public abstract static class PayResultCallback implements BasePayManager.OnPayResultInternalListener {
        public abstract void onPayStatus(int state);

        public abstract void onPayError(int errorState, BranelinSDKError error);

        public final void onPayResult(int state) {
            onPayStatus(state);
        }

        public final void onPayResult(int errorState, BranelinSDKError error) {
            onPayError(errorState, error);
        }

        public final void onResult(int state) {
            onPayStatus(state);
        }

        public final void onResult(int errorState, BranelinSDKError error) {
            onPayError(errorState, error);
        }

        @Override
        public final void onSuccess(int state) {
            onPayStatus(state);
        }

        @Override
        public final void onFail(int errorState, BranelinSDKError error) {
            onPayError(errorState, error);
        }
    }
}
