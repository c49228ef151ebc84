package com.branelin.sdk.customer;

import com.base.util.LogUtil;

/**
 * Customer-service state for the SDK session. init() runs once SDK init has finished (online
 * parameters included), onLogin() after each successful login and reset() when the account is
 * unlinked. The customer service listens for new messages only while the SDK is initialised, an
 * account is logged in and the customer system is enabled.
 */
public class CustomerManager {

    private static final CustomerManager instance = new CustomerManager();

    private boolean initialized;
    private boolean loggedIn;
    private boolean listening;

    public static CustomerManager getInstance() {
        return instance;
    }

    public synchronized void init() {
        initialized = true;
        update();
    }

    public synchronized void onLogin() {
        loggedIn = true;
        update();
    }

    public synchronized void reset() {
        loggedIn = false;
        update();
    }

    private void update() {
        boolean shouldListen = initialized && loggedIn && CSerManager.isCustomerSystemEnabled();
        if (shouldListen != listening) {
            listening = shouldListen;
            LogUtil.i("customer message listening " + (listening ? "started" : "stopped"));
            if (listening) {
                CustomerUnreadPoller.start();
            } else {
                CustomerUnreadPoller.stop();
            }
        }
    }
}
