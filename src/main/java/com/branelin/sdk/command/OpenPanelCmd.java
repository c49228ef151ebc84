/*
 * Opens the email binding flow for a login profile and completes with the current account once
 * binding succeeds. start checks that the profile's context is an Activity and configures
 * EmailLoginProvider with the profile's user id, token and nickname. Only then does it start an
 * EMAIL bind through LoginManager2, whose callbacks become complete or fail on the completer.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.email.EmailLoginProvider;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;

public class OpenPanelCmd extends SdkInitDependentTask<LoginProfileInfo,CommonAccount> {

    @Override
    protected void start(LoginProfileInfo loginProfileInfo, final BaseTask<LoginProfileInfo, CommonAccount>.TaskCompleter completer) {
        // This check runs before EmailLoginProvider is configured, so a bad context leaves the
        // provider untouched.
        if (loginProfileInfo.getContext() == null || !(loginProfileInfo.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4)
                    .setClientMessage("contextError").build());
            return;
        }

        // This runs before bindAdditionAccount, so the EMAIL bind starts with the provider already
        // holding this profile's values. The first argument is always true here.
        EmailLoginProvider.configure(true, loginProfileInfo.getUserId(), loginProfileInfo.getToken(), loginProfileInfo.getNickname());
        final Activity activity = (Activity) loginProfileInfo.getContext();
        LoginManager2.getInstance().bindAdditionAccount(activity, AuthAccount.AccountType.EMAIL, new LoginManager2.BindCallback() {
            @Override
            public void onSuccess() {
                AccountStore accountStore = AccountStore.getInstance(activity);
                // The completed value is the store's current account after the bind, not anything
                // taken from loginProfileInfo.
                completer.complete(accountStore.getCurrentAccount());

            }

            @Override
            public void onCancel() {
                // Cancel becomes error 2 rather than a completion.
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
    protected boolean checkError(LoginProfileInfo parameter, BranelinSDKError error) {
        // Returns false for every error.
        return false;
    }
}
