package com.branelin.sdk.customer;

import com.base.util.LogUtil;

/**
 * Switch of the customer-service system, set from the online parameter customer_system_enable.
 * It stays on until the server sends false.
 */
public class CSerManager {

    private static volatile boolean customerSystemEnabled = true;

    public static void setCustomerSystemEnabled(boolean enabled) {
        LogUtil.i("customer system enabled:" + enabled);
        customerSystemEnabled = enabled;
    }

    static boolean isCustomerSystemEnabled() {
        return customerSystemEnabled;
    }
}
