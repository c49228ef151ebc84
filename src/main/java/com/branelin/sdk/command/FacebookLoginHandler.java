/*
 * Adds a Facebook account to the session. start passes the Activity, the start info's enabled flag
 * and message, and AccountType.FACEBOOK to LoginManager2.loginAdditionAccount. Its callback
 * completes the task with the returned CommonAccount, fails a cancel with code 2 and reason
 * cancel, and passes any other failure through with the error it reports.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;

public class FacebookLoginHandler extends SdkInitDependentTask2<StatusInfo, CommonAccount> {
    /**
     * start sets these two fields to its latest arguments before any check, and no other code in
     * this class reads them.
     */
    StatusInfo startInfo = null;
    BaseTask<StatusInfo, CommonAccount>.TaskCompleter finishCallback = null;

    @Override
    protected void start(StatusInfo loginInfo,
            BaseTask<StatusInfo, CommonAccount>.TaskCompleter completer) {
        this.startInfo = loginInfo;
        this.finishCallback = completer;

        // Without an Activity context, the task fails with code 4 and reason contextError and
        // never reaches the login manager.
        if (loginInfo.getContext() != null && loginInfo.getContext() instanceof Activity) {
            LoginManager2.getInstance().loginAdditionAccount(
                    (Activity) loginInfo.getContext(), AuthAccount.AccountType.FACEBOOK,
                    loginInfo.isEnabled(), loginInfo.getMessage(),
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
        return "CmdLoginFacebook";
    }

    @Override
    protected boolean checkError(StatusInfo loginInfo, BranelinSDKError error) {
        // Returns false for every error, so this handler takes no action on any error itself.
        return false;
    }
}
