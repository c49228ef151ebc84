/*
 * Runs LoginManager2.loginAdditionAccount with AuthAccount.AccountType.GOOGLE_PLAY_GAME, passing
 * the StatusInfo's isEnabled flag and message, once the SdkInitDependentTask2 init chain has
 * succeeded. The login callback is mapped onto the completer: success completes with the
 * CommonAccount, cancel fails with code 2, and a login error is passed straight to fail.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;

public class OppoLoginTask extends SdkInitDependentTask2<StatusInfo, CommonAccount> {
    @Override
    protected boolean checkError(StatusInfo startInfo, BranelinSDKError error) {
        // Returning false lets InitMainThreadTask fail the task with 10022 when init fails.
        return false;
    }

    @Override
    protected void start(final StatusInfo info, final TaskCompleter callback) {
        // A null or non-Activity context fails with code 4 and returns before any login call,
        // because loginAdditionAccount is given the context cast to Activity.
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            callback.fail(BranelinSDKError.newBuilder(4)
                    .setClientMessage("contextError")
                    .build());
            return;
        }
        LoginManager2.getInstance().loginAdditionAccount((Activity) info.getContext(),
                AuthAccount.AccountType.GOOGLE_PLAY_GAME,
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
        return "CmdLoginOppoNet";
    }
}
