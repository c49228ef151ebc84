/*
 * Runs LoginManager2.loginAdditionAccount with AuthAccount.AccountType.TWITTER, passing the
 * StatusInfo's isEnabled flag and message, once the SdkInitDependentTask2 init chain has
 * succeeded. start also records its start info and completer in instance fields. Success completes
 * with the CommonAccount, cancel fails with code 2, and a login error goes straight to fail.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;

public class TwitterLoginTask extends SdkInitDependentTask2<StatusInfo, CommonAccount> {
    /**
     * Both fields are overwritten at the top of each start call, before the context check, so an
     * instance keeps only the latest values, even for a start that fails at once.
     */
    StatusInfo startInfo = null;
    TaskCompleter callback = null;

    @Override
    protected boolean checkError(StatusInfo startInfo, BranelinSDKError error) {
        // Returning false makes an init failure end the task with error 10022 from
        // InitMainThreadTask.
        return false;
    }

    @Override
    protected void start(final StatusInfo info, final TaskCompleter callback) {
        startInfo = info;
        this.callback = callback;
        // A null or non-Activity context fails with code 4 and returns, because the login call
        // below needs the context cast to Activity.
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            callback.fail(BranelinSDKError.newBuilder(4)
                    .setClientMessage("contextError")
                    .build());
            return;
        }


        LoginManager2.getInstance().loginAdditionAccount((Activity) info.getContext(),
                AuthAccount.AccountType.TWITTER,
                info.isEnabled(),
                info.getMessage(),
                new LoginManager2.LoginCallback() {
                    @Override
                    public void onSuccess(CommonAccount account) {
                        callback.complete(account);
                    }

                    @Override
                    public void onCancel() {
                        callback.fail(BranelinSDKError.newBuilder(2)
                                .setClientMessage("cancel")
                                .build());
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        callback.fail(error);
                    }
                });
    }

    @Override
    public String getTaskName() {
        return "CmdLoginTwitter";
    }
}
