/*
 * Reports the device login that LoginFlowCallback starts after the user cancels the primary login.
 * Success completes the task with that account, and a failure passes its error straight through.
 * Unlike DeviceLoginCallback, it never starts a bind.
 */
package com.branelin.sdk.command;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;

class CancelLoginCallback implements LoginManager2.LoginCallback {
    final LoginFlowCallback flow;

    CancelLoginCallback(LoginFlowCallback flow) {
        this.flow = flow;
    }

    @Override
    public void onSuccess(CommonAccount account) {
        flow.completer.complete(account);
    }

    @Override
    public void onCancel() {
        // Cancelling the fallback as well ends the task with the same code 2 "cancel" error that
        // DeviceLoginCallback uses.
        flow.completer.fail(BranelinSDKError.newBuilder(2).reason("cancel").domain("SDKErrorDomainSDKClient").build());
    }

    @Override
    public void onFail(BranelinSDKError error) {
        flow.completer.fail(error);
    }
}
