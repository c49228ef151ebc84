/*
 * Starts the mobile-number login through LoginManager2 for an Activity context and completes with
 * the current account when it succeeds. start fails with error 4 unless the context is an
 * Activity. It then maps loginMobileNumber's success, cancel and failure callbacks onto the
 * completer. Unlike the other bind commands here, it calls loginMobileNumber, not
 * bindAdditionAccount.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;

public class OpenPanelWithArgsCmd extends SdkInitDependentTask<ExtendedDialogInfo,CommonAccount> {
    @Override
    protected void start(ExtendedDialogInfo extendedDialogInfo, final BaseTask<ExtendedDialogInfo, CommonAccount>.TaskCompleter completer) {
        // Both null and non-Activity contexts end here, because loginMobileNumber below is given
        // an Activity.
        if (extendedDialogInfo.getContext() == null || !(extendedDialogInfo.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4)
                    .setClientMessage("contextError").build());
            return;
        }

        final Activity activity = (Activity) extendedDialogInfo.getContext();
        // Tag, message and enabled flag are passed to loginMobileNumber unchanged. Unlike
        // OpenPanelCmd, no provider is configured before this bind.
        LoginManager2.getInstance().loginMobileNumber(
                activity,extendedDialogInfo.getTag(),extendedDialogInfo.getMessage2(),extendedDialogInfo.isEnabled2(),
                new LoginManager2.BindCallback() {
            @Override
            public void onSuccess() {
                AccountStore accountStore = AccountStore.getInstance(activity);
                // AccountStore is asked for its current account after success; the callback itself
                // carries no account.
                completer.complete(accountStore.getCurrentAccount());

            }

            @Override
            public void onCancel() {
                // A cancel ends the task as a failure with code 2.
                completer.fail(BranelinSDKError.newBuilder(2)
                        .setClientMessage("cancel").build());
            }

            @Override
            public void onFail(BranelinSDKError sdkError) {
                completer.fail(sdkError);
            }
        });
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean checkError(ExtendedDialogInfo parameter, BranelinSDKError error) {
        // Returns false for every error.
        return false;
    }

}
