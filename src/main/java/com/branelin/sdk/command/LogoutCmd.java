package com.branelin.sdk.command;

import android.content.Context;

import com.base.network.HeaderManager;
import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.customer.CustomerManager;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.LogoutApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

/**
 * Ends the session at the account service (the session headers say which), then clears it on
 * the device the way LogUnlinkCommand does when the account in use is unlinked.
 */
public class LogoutCmd extends SdkInitDependentTask2<TaskStartInfo, String> {
    @Override
    protected boolean checkError(TaskStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(final TaskStartInfo startInfo, final BaseTask<TaskStartInfo, String>.TaskCompleter completer) {
        Call<ApiResult> call = ApiHostManager.accountService().create(LogoutApi.class)
                .request(HeaderManager.getInstance().getHeadersMap());
        RequestParams.getInstance().executeWithRetry(call, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                return 5000L;
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                if (!response.isSuccessful()) {
                    completer.fail(BranelinSDKError.newBuilder(10013).message("logoutNetworkError").domainCode(response.code())
                            .domainMessage(response.errorBody() == null ? "" : response.errorBody()).domain("SDKErrorDomainSDKServer").build());
                } else if (RequestParams.isSuccess(response.body().getStatus())) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            clearSession(startInfo.getContext());
                            completer.complete(response.message());
                        }
                    });
                } else {
                    completer.fail(BranelinSDKError.newBuilder(10014).message("logoutNetworkError").domainCode(response.body().getStatus().getCode())
                            .domainMessage(response.body().getStatus().getMessage()).domain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                t.printStackTrace();
                completer.fail(BranelinSDKError.newBuilder(10012).message("logoutNetworkError").cause(t).domain("SDKErrorDomainSDKServer").build());
            }
        }, 1);
    }

    private static void clearSession(Context context) {
        if (!SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_DISABLE_PURCHASE, false, context)) {
            BranelinSDKPaymentManager.getInstance().waitToRecycle();
        }
        CustomerManager.getInstance().reset();
        BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
        BranelinSDKRealNameManager.getInstance().closePrevention();
        ServeStateManager.getInstance(context).stopLoop();
        HeaderManager.getInstance().removeHeader("session-token");
        HeaderManager.getInstance().removeHeader("game-account-id");
        LoginManager2.getInstance().setCurrentAccount((CommonAccount) null);
        AccountStore.getInstance(null).setCurrentAccount(null, true);
        AccountStore.getInstance(null).clear();
    }

    @Override
    public String getTaskName() {
        return "CmdLogout";
    }
}
