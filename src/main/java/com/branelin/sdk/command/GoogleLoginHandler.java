/*
 * Adds a Google Play Games account through LoginManager2.loginAdditionAccount, using the Activity,
 * enabled flag and message from the StatusInfo it starts with. Success completes the task with the
 * CommonAccount. A cancel fails it with code 2 and reason cancel, and a reported failure is passed
 * through unchanged.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;

public class GoogleLoginHandler extends SdkInitDependentTask2<StatusInfo, CommonAccount> {

    @Override
    protected void start(final StatusInfo statusInfo, final BaseTask<StatusInfo, CommonAccount>.TaskCompleter completer) {
        // The login manager needs an Activity, so a null or non-Activity context fails with code 4
        // and reason contextError.
        if (statusInfo.getContext() != null && statusInfo.getContext() instanceof Activity) {
            LoginManager2.getInstance().loginAdditionAccount(
                    (Activity) statusInfo.getContext(), AuthAccount.AccountType.GOOGLE_PLAY_GAME,
                    statusInfo.isEnabled(), statusInfo.getMessage(),
                    new LoginManager2.LoginCallback() {

                        @Override
                        public void onSuccess(CommonAccount userInfo) {
                            completer.complete(userInfo);
                        }

                        @Override
                        public void onCancel() {
                            completer.fail(BranelinSDKError.newBuilder(2)
                                    .reason("cancel").build());
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            // The login manager's error is forwarded as is, keeping its own code
                            // and reason.
                            completer.fail(error);
                        }
                    }
            );
        } else {
            completer.fail(BranelinSDKError.newBuilder(4)
                    .reason("contextError").build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdLoginGoogle";
    }

    @Override
    protected boolean checkError(StatusInfo statusInfo, BranelinSDKError error) {
        // Returns false for every error.
        return false;
    }
}
