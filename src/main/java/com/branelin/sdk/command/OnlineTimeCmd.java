/*
 * postOnlineTime builds a JSON body from the accumulated time and a seconds timestamp, and passes
 * it through WebUtil.encryptSHA256. It posts the body to the addiction-prevent service with 1 as
 * the limit argument of executeWithRetry and a fixed 5-second delay. A successful reply is parsed
 * on the main thread into two totals and a status. Each failure becomes an error whose code shows
 * where it happened: 10064 while building, 10013 for an unsuccessful HTTP response, 10014 for an
 * error status or unparsable data, and 10012 for a failed request.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.HeartBeatApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import org.json.JSONObject;

/**
 * Sends the accumulated online time to the realname service and turns the reply into a
 * BranelinSDKRealnameHeartBeat for the caller.
 */
public class OnlineTimeCmd {

    public interface OnlineTimeCallback {
        void onSuccess(BranelinSDKRealnameHeartBeat branelinSDKRealnameHeartBeat);
        void onFail(BranelinSDKError branelinSDKError);
    }

    /**
     * Reporting results depends on callback. With a null callback the body is still built and the
     * request still goes out, but its outcome is dropped.
     */
    public void postOnlineTime(long onlineTime, final OnlineTimeCallback callback) {

        // Both branches build the body the same way. They differ only in whether a build failure
        // is reported before returning.
        String requestBody = null;
        if (callback != null) {
            try {
                requestBody = buildRequestBody(onlineTime);
                LogUtil.d("postOnlineTime requestBody-->" + requestBody);
                // An empty body or a thrown exception is reported as 10064 in
                // SDKErrorDomainSDKClient, and no request is sent.
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onFail(
                            BranelinSDKError.newBuilder(10064)
                                    .message("heartBeatNetworkError")
                                    .cause(new Exception("requestBody is null"))
                                    .domain("SDKErrorDomainSDKClient")
                                    .build());
                    return;
                }
            } catch (Exception e) {
                callback.onFail(
                        BranelinSDKError.newBuilder(10064)
                                .message("heartBeatNetworkError")
                                .cause(e)
                                .domain("SDKErrorDomainSDKClient")
                                .build());
                return;
            }
        } else {
            try {
                requestBody = buildRequestBody(onlineTime);
            } catch (Exception e) {
                return;
            }
            if (TextUtils.isEmpty(requestBody)) {
                return;
            }
        }

        RequestParams.getInstance().executeWithRetry(
                ApiHostManager.addictionPreventService()
                        .create(HeartBeatApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestParams.RetryCallback<ApiResult>() {
                    @Override
                    public long nextDelay(int i) {
                        return 5000L; // 5 秒
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, final Response2<ApiResult> response) {
                        if (response.isSuccessful()) {
                            if (RequestParams.isSuccess(response.body().getStatus())) {
                                if (callback != null) {
                                    // Parsing and onSuccess run on the main thread through
                                    // ThreadUtil. The error callbacks further down are made
                                    // directly from onResponse without this hop.
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                LogUtil.e("postOnlineTime response-->" + response.body().toString());
                                                JSONObject json = new JSONObject(response.body().getData());
                                                // optLong yields 0 for a missing or non-numeric key.
                                                // An absent total_time or total_time_idcard
                                                // therefore reaches the heartbeat as 0, not as an
                                                // error.
                                                long timestamp = json.optLong("total_time");
                                                long totalTimeIdCard = json.optLong("total_time_idcard");

                                                // optString returns an empty string for a missing
                                                // key, and that value falls through to the default
                                                // branch.
                                                String status = json.optString("status");
                                                BranelinSDKRealnameHeartBeat.Status realnameHeartBeat;
                                                // Only the exact string "ADDICTION_PREVENT" selects
                                                // that status. Any other value, such as
                                                // "addiction_prevent" or an empty string, becomes
                                                // NORMAL.
                                                switch (status) {
                                                    case "ADDICTION_PREVENT":
                                                        realnameHeartBeat = BranelinSDKRealnameHeartBeat.Status.ADDICTION_PREVENT;
                                                        break;
                                                    default:
                                                        realnameHeartBeat = BranelinSDKRealnameHeartBeat.Status.NORMAL;
                                                        break;
                                                }
                                                callback.onSuccess(new BranelinSDKRealnameHeartBeat(timestamp, totalTimeIdCard, realnameHeartBeat));
                                            } catch (Exception e) {
                                                // Data that is not a JSON object ends up here and is
                                                // reported as 10014 "heartBeatParamsParseError", not
                                                // as a network error.
                                                callback.onFail(
                                                        BranelinSDKError.newBuilder(10014)
                                                                .message("heartBeatParamsParseError")
                                                                .cause(e)
                                                                .domain("SDKErrorDomainSDKServer")
                                                                .build());
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A reply whose status is not success is reported as 10014 and
                                // carries the server's code and message.
                                if (callback != null) {
                                    callback.onFail(
                                            BranelinSDKError.newBuilder(10014)
                                                    .message("heartBeatNetworkError")
                                                    .serverCode(response.body().getStatus().getCode())
                                                    .serverMessage(response.body().getStatus().getMessage())
                                                    .domain("SDKErrorDomainSDKServer")
                                                    .build());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // serverMessage falls back to an empty string when the body is
                                // null.
                                callback.onFail(
                                        BranelinSDKError.newBuilder(10013)
                                                .message("heartBeatNetworkError")
                                                .cause(response.error())
                                                .serverMessage(response.body() == null ? "" : response.body().toString())
                                                .domain("SDKErrorDomainSDKServer")
                                                .build());
                            }
                        }
                    }
                    // Single failed attempts report nothing. The callback hears of a failed
                    // request only through onFailure.
                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, final Throwable t, int retryCount) {
                    }
                    @Override
                    public void onFailure(Call<ApiResult> call, final Throwable t) {
                        t.printStackTrace();
                        if (callback != null) {
                            callback.onFail(
                                    BranelinSDKError.newBuilder(10012)
                                            .message("heartBeatNetworkError")
                                            .cause(t)
                                            .domain("SDKErrorDomainSDKServer")
                                            .build());
                        }
                    }

                }, 1);
    }

    /**
     * For example, onlineTime 300 with a clock of 12,345 ms gives accumulate 300 and timestamp 12.
     * A JSONException from put propagates into postOnlineTime's catch blocks.
     */
    private String buildRequestBody(long onlineTime) throws Exception {
        JSONObject json = new JSONObject();
        json.put("accumulate", onlineTime);
        json.put("timestamp", System.currentTimeMillis() / 1000);
        WebUtil.encryptSHA256(json);
        return json.toString();
    }
}
