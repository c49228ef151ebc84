package com.branelin.sdk.command;

import android.app.Activity;

import com.base.util.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.StatusInfo;
import com.branelin.sdk.task.BaseTask;

/**
 * WeChat login (create-account flag and active code from the StatusInfo), run once SDK init has
 * succeeded. When the server refuses the saved WeChat login (domain code 5001), the saved pair is
 * dropped and the login is tried once more, which asks WeChat again.
 */
public class WeChatLoginCmd extends SdkInitDependentTask2<StatusInfo, CommonAccount> {

    @Override
    protected boolean checkError(StatusInfo info, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(final StatusInfo info, final BaseTask<StatusInfo, CommonAccount>.TaskCompleter completer) {
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).reason("contextError").build());
            return;
        }
        login(info, completer, true);
    }

    private void login(final StatusInfo info, final BaseTask<StatusInfo, CommonAccount>.TaskCompleter completer, final boolean retry) {
        LoginManager2.getInstance().loginAdditionAccount((Activity) info.getContext(), AuthAccount.AccountType.WECHAT,
                info.isEnabled(), info.getMessage(), new LoginManager2.LoginCallback() {
                    @Override
                    public void onSuccess(CommonAccount account) {
                        completer.complete(account);
                    }

                    @Override
                    public void onCancel() {
                        completer.fail(BranelinSDKError.newBuilder(2).reason("cancel").build());
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        if (retry && error.getDomainCode() == 5001) {
                            PreferencesUtil.removeKey(info.getContext(), "wx_openid");
                            PreferencesUtil.removeKey(info.getContext(), "wx_login_token");
                            login(info, completer, false);
                            return;
                        }
                        completer.fail(error);
                    }
                });
    }

    @Override
    public String getTaskName() {
        return "CmdLoginWeChat";
    }
}
