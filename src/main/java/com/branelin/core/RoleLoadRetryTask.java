/*
 * A Runnable that re-sends the stored role info by calling onRoleLoaded on the same core.
 */
package com.branelin.core;

class RoleLoadRetryTask implements Runnable {
    final RoleLoadCallback callback;

    RoleLoadRetryTask(RoleLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.core.onRoleLoaded(callback.info);
    }
}
