/*
 * Links an extra account to the user through LoginManager2 and reports the outcome to the task
 * completer. The task's context must be an Activity. A successful bind completes the task with the
 * store's current account. A cancel fails it with code 2, and a bind error is passed on unchanged.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.task.TaskStartInfo;

public class LinkOppoNet extends SdkInitDependentTask2<TaskStartInfo, CommonAccount> {

    /**
     * Returns false for every error passed in, whatever its code.
     */
    @Override
    protected boolean checkError(TaskStartInfo task, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(TaskStartInfo task, final TaskCompleter completer) {
        // A null or non-Activity context skips the bind and fails at once with code 4, because
        // bindAdditionAccount takes an Activity.
        if (task.getContext() != null && task.getContext() instanceof Activity) {
            final Activity activity = (Activity) task.getContext();
            LoginManager2.getInstance().bindAdditionAccount(activity, AuthAccount.AccountType.OPPO_NET, new LoginManager2.BindCallback() {
                @Override
                public void onSuccess() {
                    // The result is read from AccountStore only after the bind succeeds, so it is
                    // whatever account the store holds as current at that moment.
                    completer.complete(AccountStore.getInstance(activity).getCurrentAccount());
                }

                @Override
                public void onCancel() {
                    completer.fail(BranelinSDKError.newBuilder(2).setMessage("cancel").build());
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    completer.fail(error);
                }

            });
        } else {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError").build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdLinkOppoNet";
    }

}
