/*
 * Sends a phone-based password reset request and settles the task completer with the server's data
 * or with an error. start maps the tag, hint and message2 fields of an ExtendedDialogInfo onto
 * salt, newPassword and code. buildRequestBody builds a JSON body from them, and sendResetRequest
 * posts it through RequestParams.executeWithRetry with the shared headers. Failures carry 10059
 * when the body cannot be built, 10012 on a transport failure, 10013 on a non-successful HTTP
 * status and 10014 when RequestParams.isSuccess rejects the server's status.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.base.util.encrypt.MD5Util;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.ExtendedDialogInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.MobilePasswordResetApi;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;

import org.json.JSONObject;

/**
 * 凭借授权完成密码修改
 */
public class ResetPasswordWithMobile extends SdkInitDependentTask<ExtendedDialogInfo, String> {

    /**
     * Returns false for every error passed in.
     */
    @Override
    protected boolean checkError(ExtendedDialogInfo task, BranelinSDKError error) {
        return false;
    }

    private void sendResetRequest(String salt, String newPassword, String code, final TaskCompleter completer) {
        String requestBody = buildRequestBody(salt, newPassword, code, completer);
        // A null or blank body means the completer was null or has already been failed with 10059,
        // so the method returns without a network call and without settling the completer again.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        // The retry callback's nextDelay returns 5000 whatever the attempt number, and
        // onAttemptFailed is empty, so only the final onResponse or onFailure reaches the
        // completer.
        RequestParams.getInstance().executeWithRetry(
                ApiHostManager.accountService().create(MobilePasswordResetApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        // Success needs both a successful HTTP response and a body status accepted
                        // by RequestParams.isSuccess. A rejected status becomes a 10014 error
                        // carrying the server's code and message.
                        if (response.isSuccessful()) {
                            if (RequestParams.isSuccess(response.body().getStatus())) {
                                if (completer != null) {
                                    completer.complete(response.body().getData());
                                }
                            } else {
                                if (completer != null){
                                    completer.fail(BranelinSDKError.newBuilder(10014)
                                            .setMessage("modifyPasswordWithMobileNetworkError").setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus().getMessage()).setDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            // A non-successful HTTP response uses the HTTP code as the domain
                            // code, and the body's text or an empty string when the body is null
                            // as the domain message.
                            if (completer != null){
                                completer.fail(BranelinSDKError.newBuilder(10013)
                                        .setMessage("modifyPasswordWithMobileNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        t.printStackTrace();
                        // A transport failure is reported as 10012 with the Throwable kept as its
                        // cause.
                        if (completer != null){
                            completer.fail(BranelinSDKError.newBuilder(10012)
                                    .setMessage("modifyPasswordWithMobileNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public long nextDelay(int attempt) {
                        return 5000L;
                    }

                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int nextAttempt) {

                    }

                }, 1);
    }

    @Override
    protected void start(ExtendedDialogInfo task, TaskCompleter completer) {
        // The tag is passed as salt and sent as the phone number, the hint as the new password and
        // message2 as the code.
        sendResetRequest(task.getTag(), task.getHint(), task.getMessage2(), completer);
    }


    private String buildRequestBody(String salt, String newPassword,String code
            ,final TaskCompleter completer) {
        String requestBody = null;
        // Without a completer nothing is built and null is returned, which stops sendResetRequest.
        if (completer != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone_number", salt);
                // The password sent is the MD5 string of salt followed by newPassword; for example
                // "123" and "pw" hash the string "123pw".
                jsonObject.put("new_password", com.base.util.encrypt.MD5Util.getMD5String(salt + newPassword));
                jsonObject.put("code", code);
                // Seconds, not milliseconds: integer division turns 12345678 ms into 12345.
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                // encryptSHA256 receives the object only once all four fields are in place, just
                // before it is serialized.
                WebUtil.encryptSHA256(jsonObject);
                requestBody = jsonObject.toString();
                // An empty body fails the completer with 10059 yet is still returned, and the
                // blank check in sendResetRequest then prevents the request.
                if (TextUtils.isEmpty(requestBody)) {
                    completer.fail(
                            BranelinSDKError.newBuilder(10059).setMessage("modifyPasswordWithMobileNetworkError").setCause(new Exception("requestBody is null"))
                                    .setDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                // Any exception while building the JSON fails the completer with 10059 and leaves
                // requestBody null.
                completer.fail(
                        BranelinSDKError.newBuilder(10059).setMessage("modifyPasswordWithMobileNetworkError").setCause(e).setDomain("SDKErrorDomainSDKClient")
                                .build());
            }
        }
        return requestBody;
    }


    @Override
    public String getTaskName() {
        return null;
    }

}
