package com.branelin.sdk.purchase.func;

/**
 * The work of one payment of the BasePayManager generation (Alipay, H5): the same lifecycle calls
 * as PayLifecycleHandler, and the screen that hosts it closes through PaymentUIAction.
 */
public interface PaymentAction extends PayLifecycleHandler {

    interface PaymentUIAction {
        void exit();
    }
}
