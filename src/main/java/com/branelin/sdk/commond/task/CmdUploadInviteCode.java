/*
 * Uploads an invite code and returns the inviter's game account id, as a String, through the
 * task's CallbackHelper. onSdkinitFinish builds a JSON body from the InviteCodeStartInfo's code
 * with getRequestBodyString and sends it to the account service through
 * SDKRetrofitHelper.retryEnqueue. On success it reads "invitor_game_account_id" from the response
 * data. Request-building failures report 10061 in the client domain. Server, HTTP and transport
 * failures report 100008, 100009 and 100010, and getErrorBodyText supplies the raw error text for
 * HTTP failures.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.InviteCodeStartInfo;
import com.branelin.sdk.network.UrlManager;
import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.UploadInviteCodeRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

public class CmdUploadInviteCode extends SdkinitDependentSingleTask<InviteCodeStartInfo, String> {

    @Override
    protected void onSdkinitFinish(InviteCodeStartInfo param, final BaseTask<InviteCodeStartInfo, String>.CallbackHelper callbackHelper) {

        // getRequestBodyString has already reported any failure through callbackHelper, so a blank
        // result here just ends the task without a second error.
        final String requestBody = getRequestBodyString(param.getInviteCode(),callbackHelper);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        // This goes to the account service, not to the pay service used by the purchase commands,
        // with the shared headers and the serialized body.
        Call<SDKServerRespone> m = UrlManager.getAccountRetrofit().create(UploadInviteCodeRequest.class).uploadInviteCode(HeaderManager.getInstance().getHeadersMap(), requestBody);

        SDKRetrofitHelper.getInstance().retryEnqueue(m, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {

            // Individual failed attempts are ignored; only onFailure reports a transport error.
            @Override
            public void onRetryFailure(Call<SDKServerRespone> call, Throwable t, int retryCount) {

            }

            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {

                if (response.isSuccessful()) {
                    // Here the body's status comes from getState and is checked with
                    // SDKRetrofitHelper.isSucceedState rather than RequestParams.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body().getData());
                            // getString throws when the key is absent, so a success response
                            // without "invitor_game_account_id" lands in the catch as
                            // uploadInviteCodeParamsParseError.
                            String invitor = jsonObject.getString("invitor_game_account_id");

                            if (callbackHelper != null) {
                                callbackHelper.onFinish(invitor);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callbackHelper != null) {
                                callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("uploadInviteCodeParamsParseError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }

                    } else {
                        if (callbackHelper != null) {
                            // A non-success state passes the server's code and msg through under
                            // 100008.
                            callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("uploadInviteCodeNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (callbackHelper != null) {
                        // The HTTP-failure message is read from errorBody() through
                        // getErrorBodyText rather than from body().toString().
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("uploadInviteCodeNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(getErrorBodyText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                t.printStackTrace();
                if (callbackHelper != null) {
                    // Transport failures are printed and reported as 100010 with the Throwable
                    // attached.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("uploadInviteCodeNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // The spacing is a constant five seconds, whatever retryCount is.
                return 5000;
            }
        },1);

    }

    @Override
    protected boolean onSdkinitError(InviteCodeStartInfo param, BranelinSDKError error) {
        // Returns false for every param and error, and reports nothing through a callback itself.
        return false;
    }

    private static String getErrorBodyText(Response<?> response) {
        try {
            // A missing error body gives "", and any exception while reading it also gives "", so
            // the domain message is never null.
            return response.errorBody() == null ? "" : response.errorBody().string();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the serialized {"code", "timestamp"} body, or null when callbackHelper is null or
     * building the body throws; each failure is reported here as a client-domain 10061 before
     * returning.
     */
    private String getRequestBodyString(String code,final BaseTask<InviteCodeStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = null;
        if (callbackHelper != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", code);
                // Seconds by integer division, the same unit as the timestamp in the
                // payment-params body.
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                // Called after both fields are put and before toString, so anything it changes in
                // jsonObject appears in the returned body.
                WebUtil.encryptSHA256(jsonObject);
                requestBody = jsonObject.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(10061)
                            .setClientMessage("uploadInviteCodeNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                callbackHelper.onError(BranelinSDKError.newBuilder(10061)
                        .setClientMessage("uploadInviteCodeNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    @Override
    public String getTaskName() {
        // The task reports no name.
        return null;
    }
}
