/*
 * Receives the result of the primary login and holds what a fallback needs: the task completer,
 * the info, the activity, Google availability and the bind type. Success completes the task. A
 * cancel falls back to device login through CancelLoginCallback, which never binds. A failure
 * falls back through DeviceLoginCallback, which may then bind the account type held here.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.base.util.LogUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.TargetInfo;
import com.branelin.sdk.task.BaseTask;

class LoginFlowCallback implements LoginManager2.LoginCallback {
    final LoginCommand loginCommand;
    /**
     * Shared with the fallback callbacks. Each path completes or fails it once, either here or in
     * a fallback.
     */
    final BaseTask.TaskCompleter completer;
    final TargetInfo info;
    final Activity activity;
    final boolean googleServicesAvailable;
    /**
     * Holds the bind type LoginCommand computed, which can differ from the type the primary login
     * actually used.
     */
    final AuthAccount.AccountType loginType;

    LoginFlowCallback(LoginCommand cmd, BaseTask.TaskCompleter completer, TargetInfo info, Activity activity, boolean googleServicesAvailable, AuthAccount.AccountType loginType) {
        this.loginCommand = cmd;
        this.completer = completer;
        this.info = info;
        this.activity = activity;
        this.googleServicesAvailable = googleServicesAvailable;
        this.loginType = loginType;
    }

    @Override
    public void onSuccess(CommonAccount account) {
        LogUtil.i("CmdLogin---loginAdditionAccount---onSucceed");
        this.completer.complete(account);
    }

    @Override
    public void onCancel() {
        LogUtil.e("CmdLogin---loginAdditionAccount---onCancel");
        // After a cancel, the task still ends with a guest account or an error, and no bind is
        // attempted.
        LoginManager2.getInstance().loginAsDevice(activity, new CancelLoginCallback(this));
    }

    @Override
    public void onFail(BranelinSDKError error) {
        LogUtil.e("CmdLogin---loginAdditionAccount---onFail:" + error.toString());
        // Domain code 5001 removes the stored WeChat openid and token. The next LoginCommand then
        // picks WECHAT only if WECHAT is the requested target.
        if (error.getDomainCode() == 5001) {
            // 清除本地保存的微信登录信息
            PreferencesUtil.removeKey(info.getContext(), "wx_openid");
            PreferencesUtil.removeKey(info.getContext(), "wx_login_token");
        }
        // Every failure, 5001 included, falls back to device login. A successful fallback may bind
        // loginType afterwards.
        LoginManager2.getInstance().loginAsDevice(activity, new DeviceLoginCallback(this));
    }
}
