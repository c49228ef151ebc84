/*
 * Receives the outcome of binding the originally requested account onto a guest account after
 * device login has already succeeded. Every outcome is only logged, so a bind that fails or is
 * cancelled leaves the completed login task as it is.
 */
package com.branelin.sdk.command;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;

class BindAccountCallback implements LoginManager2.BindCallback {
    /**
     * The device-login callback that asked for the bind.
     */
    final DeviceLoginCallback deviceCallback;

    BindAccountCallback(DeviceLoginCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void onSuccess() {
        LogUtil.i("CmdLogin---bindAdditionAccount---onSucceed");
    }

    @Override
    public void onCancel() {
        LogUtil.e("CmdLogin---bindAdditionAccount---onCancel");
    }

    @Override
    public void onFail(BranelinSDKError error) {
        LogUtil.e("CmdLogin---bindAdditionAccount---onFail" + error.toString());
    }
}
