/*
 * Binds a TWITTER account through LoginManager2 when started with an Activity context. It
 * completes with the account that AccountStore holds as current once binding succeeds. A cancel
 * becomes error 2 "cancel", a context that is not an Activity becomes error 4 "contextError", and
 * bind failures are passed through unchanged.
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

public class LinkTwitterCommand extends SdkInitDependentTask2<TaskStartInfo, CommonAccount> {
    /**
     * These fields keep the arguments of the latest start call. The bind callbacks below use the
     * captured parameters, not these fields.
     */
    TaskStartInfo startInfo = null;
    BaseTask<TaskStartInfo, CommonAccount>.TaskCompleter finishCallback = null;
    /**
     * The instanceof test already rejects null, so the context must be an Activity, because
     * bindAdditionAccount takes one.
     */
    @Override
    protected void start(TaskStartInfo startInfo, BaseTask<TaskStartInfo, CommonAccount>.TaskCompleter callback2) {
        this.startInfo = startInfo;
        this.finishCallback = callback2;
        if(startInfo.getContext()!=null && startInfo.getContext() instanceof Activity){
            Activity activity = (Activity) startInfo.getContext();
            LoginManager2.getInstance().bindAdditionAccount(activity, AuthAccount.AccountType.TWITTER , new LoginManager2.BindCallback() {
                @Override
                public void onSuccess() {
                    // The account is read from AccountStore after the bind reports success, so it
                    // is whatever the store holds as current at that moment.
                    callback2.complete(AccountStore.getInstance(activity).getCurrentAccount());
                }
                @Override
                public void onCancel() {
                    callback2.fail(
                            BranelinSDKError.newBuilder(2)
                                    .reason("cancel")
                                    .build());
                }

                @Override
                public void onFail(BranelinSDKError e) {
                    callback2.fail(e);
                }
            });
        }else{
            callback2.fail(BranelinSDKError.newBuilder(4)
                    .reason("contextError").build());
        }
    }

    /**
     * Returns false for every error; this command handles none itself.
     */
    @Override
    protected boolean checkError(TaskStartInfo startInfo, BranelinSDKError e) {
        return false;
    }


    @Override
    public String getTaskName() {
        return "CmdLinkTwitter";
    }

}
