package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.email.EmailLoginProvider;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;

/**
 * 处理邮箱登陆时的情况
 */
public class PurchaseHandler extends SdkInitDependentTask2<LoginProfileInfo, CommonAccount> {

    @Override
    protected void start(final LoginProfileInfo startInfo, final BaseTask<LoginProfileInfo, CommonAccount>.TaskCompleter completer) {
        // The login flow needs an Activity; a null or non-Activity context fails at once with code
        // 4 "contextError".
        if (startInfo.getContext() != null && startInfo.getContext() instanceof Activity) {

            // Configures the email provider before the login call so it already holds these values
            // when LoginManager2 uses it; a non-null nickname sets the flag passed to both calls.
            EmailLoginProvider.configure(startInfo.getNickname() != null, startInfo.getUserId(), startInfo.getToken(), startInfo.getNickname());
            LoginManager2.getInstance().loginAdditionAccount(
                    (Activity) startInfo.getContext(), AuthAccount.AccountType.EMAIL,
                    startInfo.getNickname() != null, startInfo.getMessage(),
                    new LoginManager2.LoginCallback() {

                        @Override
                        public void onSuccess(CommonAccount userInfo) {
                            completer.complete(userInfo);
                        }

                        @Override
                        public void onCancel() {
                            // A user cancel is reported as failure code 2, not as success with no
                            // account.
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
        return null;
    }

    @Override
    protected boolean checkError(LoginProfileInfo startInfo, BranelinSDKError error) {
        return false;
    }
}
