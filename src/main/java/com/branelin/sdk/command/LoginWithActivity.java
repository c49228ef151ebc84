/*
 * Logs in through LoginManager2.loginWithMobileCode once the SdkInitDependentTask2 init chain has
 * succeeded, then maps the login callback onto the completer. Success completes with the
 * CommonAccount, cancel fails with code 2, and any login error is passed on unchanged.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;

public class LoginWithActivity extends SdkInitDependentTask2<ExtendedDialogInfo, CommonAccount> {
    @Override
    protected boolean checkError(ExtendedDialogInfo startInfo, BranelinSDKError error) {
        // Returning false means an init failure is reported as error 10022 by InitMainThreadTask,
        // and start is never called.
        return false;
    }

    @Override
    protected void start(final ExtendedDialogInfo info, final TaskCompleter callback) {
        // The login needs an Activity, so a null or non-Activity context fails with code 4 and
        // returns without calling the login manager.
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            callback.fail(BranelinSDKError.newBuilder(4)
                    .setClientMessage("contextError")
                    .build());
            return;
        }

        // The ExtendedDialogInfo values are passed by position; reordering these arguments changes
        // which value each loginWithMobileCode parameter receives.
        LoginManager2.getInstance().loginWithMobileCode((Activity) info.getContext(),
                info.getTag(),
                info.getMessage2(),
                info.isCancelable(),
                info.getMessage(),
                info.isEnabled2(),
                info.isEnabled(),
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
        return null;
    }
}
