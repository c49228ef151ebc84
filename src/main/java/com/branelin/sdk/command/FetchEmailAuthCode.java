/*
 * Sends a request for an email authentication code, using the start info's user id as the address.
 * start passes the email to requestAuthCode, which first has buildRequestBody turn it into a JSON
 * string holding the email and a timestamp in seconds. That string and the shared header map are
 * posted to EmailAuthCodeSendApi through RequestParams.executeWithRetry. The retry callback then
 * completes with the whole ApiResult text, or fails with a BranelinSDKError whose code separates a
 * server status failure, an unsuccessful HTTP response and a transport failure.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.EmailAuthCodeSendApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

import org.json.JSONObject;

public class FetchEmailAuthCode extends SdkInitDependentTask<LoginProfileInfo, String> {
    @Override
    protected boolean checkError(LoginProfileInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(final LoginProfileInfo startInfo, final TaskCompleter callback) {
        // getUserId is used directly as the email address; nothing here checks its format, so
        // whatever the start info holds is sent.
        String email = startInfo.getUserId();
        requestAuthCode(email, callback);
    }

    /**
     * Returns the JSON body, or null when it could not be built; on a build error it has already
     * failed the completer, so the caller only checks for a blank result and stops. With a null
     * completer it builds nothing and returns null, which makes requestAuthCode skip the request.
     */
    private String buildRequestBody(String email, TaskCompleter completer) {
        if (completer == null) {
            return null;
        }
        String requestJson = null;
        try {

            JSONObject params = new JSONObject();
            params.put("email", email);
            // Integer division turns milliseconds into whole seconds and drops the remainder, for
            // example 12345 ms becomes 12.
            params.put("timestamp", System.currentTimeMillis() / 1000);

            // encryptSHA256 is handed the params object before it is serialized, so whatever it
            // does to params ends up in the sent string; keep it after every put and before
            // toString.
            WebUtil.encryptSHA256(params);

            requestJson = params.toString();

            if (TextUtils.isEmpty(requestJson)) {
                BranelinSDKError error = BranelinSDKError.newBuilder(10059)
                        .setClientMessage("fetchEmailAuthCodeNetworkError")
                        .setException(new Exception("requestBody is null"))
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build();
                completer.fail(error);
            }
        } catch (Exception e) {
            BranelinSDKError error = BranelinSDKError.newBuilder(10059)
                    .setClientMessage("fetchEmailAuthCodeNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build();
            completer.fail(error);
        }
        return requestJson;
    }

    @Override
    public String getTaskName() {
        return null;
    }

    private void requestAuthCode(final String email, final TaskCompleter completer) {
        String requestJson = buildRequestBody(email, completer);

        // A blank body means buildRequestBody has either already failed the completer or had no
        // completer, so returning here avoids sending a request with no body.
        if (StringUtil.isBlank(requestJson)) {
            return;
        }
        Call<ApiResult> call = ApiHostManager.accountService()
                .create(EmailAuthCodeSendApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), requestJson);

        RequestParams.getInstance().executeWithRetry(call, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                // The same delay of 5000 is returned for every attempt number, so the waits
                // between retries do not grow.
                return 5000;
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                // HTTP success with a success status completes with the whole ApiResult text (the
                // body's toString, not only its data); HTTP success with another status fails with
                // 10014 and the server's status code and message; an unsuccessful HTTP response
                // fails with 10013.
                if (response.isSuccessful()) {
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        if (completer != null) {
                            completer.complete(response.body().toString());
                        }
                    } else {
                        if (completer != null) {
                            BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                    .setClientMessage("fetchEmailAuthCodeNetworkError")
                                    .setDomainCode(response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus().getMessage())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build();
                            completer.fail(error);
                        }
                    }
                } else {
                    if (completer != null) {
                        // The body text becomes the domain message when a body exists, and an
                        // empty string otherwise, so a missing body does not throw here.
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setClientMessage("fetchEmailAuthCodeNetworkError")
                                .setException(response.error())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build();
                        completer.fail(error);
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                t.printStackTrace();
                if (completer != null) {
                    // Failures reported through onFailure become 10012, with the throwable kept as
                    // the exception.
                    BranelinSDKError error = BranelinSDKError.newBuilder(10012)
                            .setClientMessage("fetchEmailAuthCodeNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build();
                    completer.fail(error);
                }
            }
        }, 1);
    }
}
