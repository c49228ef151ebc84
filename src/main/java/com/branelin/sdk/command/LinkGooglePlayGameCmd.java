/*
 * Links a Google Play Games account to the current sign-in as an SDK task and completes with the
 * account AccountStore holds afterwards. A null or non-Activity context fails with error 4 before
 * LoginManager2 is called. The bind's success, cancel and failure callbacks are then turned into
 * complete or fail on the completer.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

public class LinkGooglePlayGameCmd extends SdkInitDependentTask2<TaskStartInfo,CommonAccount> {
    @Override
    protected void start(TaskStartInfo taskStartInfo, final BaseTask<TaskStartInfo, CommonAccount>.TaskCompleter completer) {

        // The cast below needs an Activity, so the check runs first and returns after failing.
        if (taskStartInfo.getContext() == null || !(taskStartInfo.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4)
                    .setClientMessage("contextError").build());
            return;
        }

        final Activity activity = (Activity) taskStartInfo.getContext();
        LoginManager2.getInstance().bindAdditionAccount(activity, AuthAccount.AccountType.GOOGLE_PLAY_GAME, new LoginManager2.BindCallback() {
            @Override
            public void onSuccess() {
                AccountStore accountStore = AccountStore.getInstance(activity);
                // The result is the store's current account once the bind succeeds, not a value
                // passed back by the callback.
                completer.complete(accountStore.getCurrentAccount());

            }

            @Override
            public void onCancel() {
                // Cancellation fails the task with code 2 and the message cancel.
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
        return "CmdLinkGooglePlayGame";
    }

    @Override
    protected boolean checkError(TaskStartInfo taskStartInfo, BranelinSDKError error) {
        // Returns false whatever the error is.
        return false;
    }
}
