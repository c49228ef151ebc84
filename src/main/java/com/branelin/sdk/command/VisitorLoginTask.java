/*
 * Logs in with AuthAccount.AccountType.TOURIST through LoginManager2.loginAdditionAccount once the
 * SdkInitDependentTask2 init chain has succeeded. Success completes with the CommonAccount and
 * cancel fails with code 2. An error whose domain code is 5028 triggers the recovery path below,
 * and any other error fails the task at once.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.base.util.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;

public class VisitorLoginTask extends SdkInitDependentTask2<StatusInfo, CommonAccount> {
    @Override
    protected boolean checkError(StatusInfo startInfo, BranelinSDKError error) {
        // Returning false lets an init failure end the task with error 10022 from
        // InitMainThreadTask.
        return false;
    }

    @Override
    protected void start(final StatusInfo info, final TaskCompleter callback) {
        // A null or non-Activity context fails with code 4 and returns, since both login calls
        // cast the context to Activity.
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            callback.fail(BranelinSDKError.newBuilder(4)
                    .setClientMessage("contextError")
                    .build());
            return;
        }


        LoginManager2.getInstance().loginAdditionAccount((Activity) info.getContext(),
                AuthAccount.AccountType.TOURIST,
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
                        // drop the stored visitor id and retry the login once
                        if (error.getDomainCode() == 5028){
                            // The login_visitor_uuid preference is removed before the second call
                            // starts, so that call runs without the entry in place.
                            PreferencesUtil.removeKey(info.getContext(),"login_visitor_uuid");
                            // The second attempt uses the same Activity, account type, flag and
                            // message as the first; only the stored preference differs.
                            LoginManager2.getInstance().loginAdditionAccount((Activity) info.getContext(),
                                    AuthAccount.AccountType.TOURIST,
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
                                            // This inner onFail does not check for 5028, so any
                                            // second failure, 5028 included, goes straight to the
                                            // completer; its error parameter hides the outer one.
                                            callback.fail(error);
                                        }
                                    });
                        }else {
                            // Errors with any other domain code end the task without a second
                            // attempt.
                            callback.fail(error);
                        }

                    }
                });
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
