/*
 * Handles the device (guest) login that LoginFlowCallback falls back to after the primary login
 * fails. On success it completes the login task first. Then, for some account types, it binds the
 * originally chosen account onto the guest account and reports through BindAccountCallback, which
 * only logs. Cancel and failure end the task with an error.
 */
package com.branelin.sdk.command;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;

class DeviceLoginCallback implements LoginManager2.LoginCallback {
    final LoginFlowCallback flow;

    DeviceLoginCallback(LoginFlowCallback flow) {
        this.flow = flow;
    }

    @Override
    public void onSuccess(CommonAccount account) {
        LogUtil.i("CmdLogin---loginDeviceAccount---onSucceed");
        // The task completes before the bind starts, so the caller gets the guest account whatever
        // the bind does. The bind runs for GOOGLE_PLAY_GAME only when Google services were found
        // available, and for OPPO_NET, VIVO_NET, FACEBOOK and WECHAT in all cases. Any other type,
        // DEVICE included, skips the bind.
        flow.completer.complete(account);

        // 游客登录成功后，再绑定原本要登录的账号
        if ((flow.googleServicesAvailable && flow.loginType == AuthAccount.AccountType.GOOGLE_PLAY_GAME)
                || (flow.loginType == AuthAccount.AccountType.OPPO_NET || flow.loginType == AuthAccount.AccountType.VIVO_NET || flow.loginType == AuthAccount.AccountType.FACEBOOK
                || flow.loginType == AuthAccount.AccountType.WECHAT))
            LoginManager2.getInstance().bindAdditionAccount(flow.activity, flow.loginType, new BindAccountCallback(this));

    }

    @Override
    public void onCancel() {
        LogUtil.e("CmdLogin---loginDeviceAccount---onCancel");
        // Code 2 with reason "cancel" matches the error that CancelLoginCallback produces for a
        // cancelled fallback.
        flow.completer.fail(BranelinSDKError.newBuilder(2).reason("cancel").domain("SDKErrorDomainSDKClient").build());
    }

    @Override
    public void onFail(BranelinSDKError error) {
        LogUtil.e("CmdLogin---loginDeviceAccount---onFail:" + error.toString());
        flow.completer.fail(error);
    }
}
