package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

/**
 * Outcome of startPayment. A successful purchase is not reported here: it shows up later through
 * the unconsumed item listener.
 */
public interface BranelinSDKPaymentCallback {
    void paymentProcessing(BranelinSDKPaymentInfo paymentInfo);

    void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error);
}
