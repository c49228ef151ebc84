/*
 * Runs a DEVICE-type additional-account login through LoginManager2 under the task name
 * "CmdLoginDevice". It matches AccountLoginCmd except for the account type and that name. A
 * returned account completes the task. A cancel fails it with code 2 and "cancel". A login error
 * is passed on unchanged.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.StatusInfo;
import com.branelin.sdk.task.BaseTask;

public class DeviceLoginCmd extends SdkInitDependentTask2<StatusInfo, CommonAccount> {

    @Override
    public String getTaskName() {
        return "CmdLoginDevice";
    }

    @Override
    protected boolean checkError(final StatusInfo info, final BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(StatusInfo info, final BaseTask<StatusInfo, CommonAccount>.TaskCompleter completer) {

        // LoginManager2 is given an Activity, so a missing or non-Activity context fails with code
        // 4 before any login call.
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4)
                    .message("contextError").build());
            return;
        }

        LoginManager2 loginNew = LoginManager2.getInstance();
        loginNew.loginAdditionAccount((Activity) info.getContext(), AuthAccount.AccountType.DEVICE, info.isEnabled(), info.getMessage(), new LoginManager2.LoginCallback() {
            @Override
            public void onSuccess(CommonAccount account) {
                completer.complete(account);
            }

            @Override
            public void onCancel() {
                completer.fail(BranelinSDKError.newBuilder(2)
                        .message("cancel").build());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                completer.fail(error);
            }
        });

    }

}
