/*
 * Binds an additional WECHAT account through LoginManager2 and completes with the resulting stored
 * account. start saves the context and completer in fields, fails with code 4 for a null or
 * non-Activity context, and otherwise calls openWeChatAuth. The bind callback completes on success
 * and fails with code 2 on cancel. On domain code 5001 it clears the cached WeChat preferences and
 * runs the binding again; any other error is passed through unchanged.
 */
package com.branelin.sdk.command;

import android.app.Activity;
import android.content.Context;

import com.base.util.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

public class WeChatLinkCommand extends SdkInitDependentTask2<TaskStartInfo, CommonAccount> {
    /**
     * Both fields are kept so the bind callback and each rerun of openWeChatAuth reach the same
     * context and completer; every call to start overwrites them.
     */
    private Context context;
    private BaseTask<TaskStartInfo, CommonAccount>.TaskCompleter callback = null;

    @Override
    protected void start(TaskStartInfo taskStartInfo, BaseTask<TaskStartInfo, CommonAccount>.TaskCompleter taskCompleter) {
        this.context = taskStartInfo.getContext();
        this.callback = taskCompleter;
        if (taskStartInfo.getContext() == null || !(taskStartInfo.getContext() instanceof Activity)) {
            taskCompleter.fail(BranelinSDKError.newBuilder(4).message("contextError").build());
        } else {
            openWeChatAuth();
        }
    }

    private void openWeChatAuth() {
        LoginManager2.getInstance().bindAdditionAccount((Activity) this.context, AuthAccount.AccountType.WECHAT, new LoginManager2.BindCallback() {
            @Override
            public void onSuccess() {
                // Reads AccountStore's current account after the bind succeeds and completes with
                // it.
                WeChatLinkCommand.this.callback.complete(AccountStore.getInstance(WeChatLinkCommand.this.context).getCurrentAccount());
            }

            @Override
            public void onCancel() {
                WeChatLinkCommand.this.callback.fail(BranelinSDKError.newBuilder(2).message("cancel").build());
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                // Each 5001 reruns openWeChatAuth with the same stored completer, so the task only
                // settles on a later success, cancel or other error.
                if (branelinSDKError.getDomainCode() == 5001) {
                    // Drop the cached WeChat login and start the authorization again
                    PreferencesUtil.removeKey(WeChatLinkCommand.this.context, "wx_openid");
                    PreferencesUtil.removeKey(WeChatLinkCommand.this.context, "wx_login_token");
                    WeChatLinkCommand.this.openWeChatAuth();
                    return;
                }
                // Errors other than 5001 reach the completer unchanged.
                WeChatLinkCommand.this.callback.fail(branelinSDKError);
            }
        });
    }

    @Override
    public String getTaskName() {
        return "CmdLinkWeChat";
    }

    @Override
    protected boolean checkError(TaskStartInfo taskStartInfo, BranelinSDKError branelinSDKError) {
        return false;
    }
}
