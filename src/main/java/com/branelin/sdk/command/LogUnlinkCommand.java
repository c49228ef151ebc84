/*
 * Unlinks a third-party account type from the current account through UnlinkApi. start requires an
 * Activity context, builds a signed body with the type and the unlink-all flag, and sends it. On a
 * success status there are two paths. If the unlinked type matches the current access token's
 * account type, session state is cleared on the main thread; otherwise matching entries are
 * dropped from the stored account's linkAccounts and the account is saved. In both cases the task
 * then completes with the response message. HTTP, status and transport failures map to 10013,
 * 10014 and 10012.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.WebUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.customer.CustomerManager;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.UnlinkApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

public class LogUnlinkCommand extends SdkInitDependentTask<LogUnlinkInfo, String> {
    @Override
    protected boolean checkError(LogUnlinkInfo logUnlinkInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void start(final LogUnlinkInfo logUnlinkInfo, final BaseTask<LogUnlinkInfo, String>.TaskCompleter taskCompleter) {
        // Both a null context and a non-Activity context fail with code 4 and no domain, before
        // any body is built.
        if (logUnlinkInfo.getContext() == null || !(logUnlinkInfo.getContext() instanceof Activity)) {
            taskCompleter.fail(BranelinSDKError.newBuilder(4).message("contextError").build());
            return;
        }
        String requestBody = null;
        // Exceptions from building or signing are only printed. requestBody stays null, and the
        // blank check below reports code 4 in the client domain.
        try {
            requestBody = buildRequestBody(logUnlinkInfo.getType(), logUnlinkInfo.isUnLink());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isBlank(requestBody)) {
            taskCompleter.fail(BranelinSDKError.newBuilder(4).message("requestBody is null").domain("SDKErrorDomainSDKClient").build());
            return;
        }
        // Headers are read from HeaderManager here, before a successful unlink can remove the
        // session headers.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.accountService().create(UnlinkApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                return 5000L;
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable throwable, int attempt) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                // A non-2xx reply fails with 10013, using the HTTP code and the body's toString,
                // or an empty string when there is no body.
                if (!response.isSuccessful()) {
                    BaseTask.TaskCompleter completer = taskCompleter;
                    if (completer != null) {
                        completer.fail(BranelinSDKError.newBuilder(10013).message("LogUnlinkRequestNetworkError").domainCode(response.code()).domainMessage(response.body() == null ? "" : response.body().toString()).domain("SDKErrorDomainSDKServer").build());
                        return;
                    }
                    return;
                }
                LogUtil.i("CmdLogUnlink response is successful:" + response.body());
                if (RequestParams.isSuccess(response.body().getStatus())) {
                    CommonAccount currentAccount = AccountStore.getInstance(logUnlinkInfo.getContext()).getCurrentAccount();
                    // The type is compared with the account type of the current access token. When
                    // no account is stored, neither branch runs and the task still completes.
                    if (currentAccount != null && logUnlinkInfo.getType().equals(BranelinSDKAccessToken.currentAccessToken().getAccount_type())) {
                        // The account type in use was unlinked: end the whole session
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Payment recycling is skipped only when KEY_DISABLE_PURCHASE is
                                // set; a missing key reads as false, so recycling runs.
                                if (!SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_DISABLE_PURCHASE, false, logUnlinkInfo.getContext())) {
                                    BranelinSDKPaymentManager.getInstance().waitToRecycle();
                                }
                                CustomerManager.getInstance().reset();
                                BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
                                BranelinSDKRealNameManager.getInstance().closePrevention();
                                ServeStateManager.getInstance(logUnlinkInfo.getContext()).stopLoop();
                                // Both session headers are removed before the account is cleared,
                                // so later requests built from HeaderManager carry neither of
                                // them.
                                HeaderManager.getInstance().removeHeader("session-token");
                                HeaderManager.getInstance().removeHeader("game-account-id");
                                LoginManager2.getInstance().setCurrentAccount((CommonAccount) null);
                                // The store is passed null here, after the same store was first
                                // obtained with the context earlier in onResponse.
                                AccountStore.getInstance(null).setCurrentAccount(null, true);
                                AccountStore.getInstance(null).clear();
                            }
                        });
                    } else if (currentAccount != null) {
                        // Walks linkAccounts and removes every entry whose account type value
                        // equals the unlinked type.
                        for (int i = 0; i < currentAccount.linkAccounts.size(); i++) {
                            if (logUnlinkInfo.getType().equals(currentAccount.linkAccounts.get(i).getAccountType().getValue())) {
                                // remove(i--) keeps i on the slot that the next entry slides into.
                                // Example: types [A, B, A] while unlinking A. At i=0 the entry is
                                // removed, the list becomes [B, A] and i returns to 0. B is kept,
                                // and at i=1 A is removed, leaving [B]. Without the decrement, the
                                // second of two adjacent matches would be skipped.
                                currentAccount.linkAccounts.remove(i--);
                            }
                        }
                        // Saves the edited account back as the current account, passing true, so
                        // the store holds the shortened link list.
                        AccountStore.getInstance(null).setCurrentAccount(currentAccount, true);
                    }
                    BaseTask.TaskCompleter completer = taskCompleter;
                    if (completer != null) {
                        // Completes with the HTTP response message rather than any body field.
                        completer.complete(response.message());
                        return;
                    }
                    return;
                }
                BaseTask.TaskCompleter completer = taskCompleter;
                if (completer != null) {
                    // A non-success status fails with 10014, using the server's status code and
                    // message.
                    completer.fail(BranelinSDKError.newBuilder(10014).message("LogUnlinkRequestNetworkError").domainCode(response.body().getStatus().getCode()).domainMessage(response.body().getStatus().getMessage()).domain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable throwable) {
                throwable.printStackTrace();
                BaseTask.TaskCompleter completer = taskCompleter;
                if (completer != null) {
                    // The throwable handed over by RequestParams becomes the cause of a 10012
                    // error.
                    completer.fail(BranelinSDKError.newBuilder(10012).message("LogUnlinkRequestNetworkError").cause(throwable).domain("SDKErrorDomainSDKServer").build());
                }
            }
        }, 1);
    }

    /**
     * The timestamp is in seconds. Signing comes after every put, and any exception propagates to
     * start.
     */
    private String buildRequestBody(String accountType, boolean unlinkAll) throws Exception {
        JSONObject json = new JSONObject();
        json.put("timestamp", System.currentTimeMillis() / 1000);
        json.put("account_type", accountType);
        // Carries isUnLink from the input as a JSON boolean.
        json.put("unlink_all", unlinkAll);
        WebUtil.encryptSHA256(json);
        return json.toString();
    }
}
