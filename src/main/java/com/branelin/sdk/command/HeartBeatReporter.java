/*
 * Sends an accumulated-time heartbeat to the addiction-prevention service and reports the server's
 * running total back through a callback. reportHeartBeat first builds a signed JSON body with
 * buildHeartBeatBody. If that throws or returns an empty string, the callback gets a client-domain
 * 10064 error and no request is sent. Otherwise the request goes through
 * RequestParams.executeWithRetry with a fixed 5 * 1000 delay. Its outcomes become either the
 * parsed total or a 10014, 10013 or 10012 error. The class keeps no fields, so separate calls
 * share no state.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.ThreadUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.HeartBeatApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

import org.json.JSONObject;

@Deprecated
public class HeartBeatReporter {

    /**
     * onSuccess and the parse failure are posted to the main thread, while every other onFail is
     * called on whichever thread finds the failure.
     */
    public interface HeartBeatCallback {
        void onSuccess(long totalTimeMillis);

        void onFail(BranelinSDKError error);
    }


    /**
     * callback may be null: every branch checks it before use, and the request is still sent.
     * accumulate goes into the body unchanged.
     */
    public void reportHeartBeat(final long accumulate, final HeartBeatCallback callback) {
        String requestBody = null;
        try {
            // An exception from building or signing and an empty result both end with the same
            // 10064 client-domain error. The only difference is the cause attached to it.
            requestBody = buildHeartBeatBody(accumulate);
            if (TextUtils.isEmpty(requestBody)) {
                if (callback != null) {
                    callback.onFail(BranelinSDKError.newBuilder(10064)
                            .setClientMessage("heartBeatNetworkError").setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                }
                return;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10064)
                        .setClientMessage("heartBeatNetworkError").setCause(e).setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }

        // The headers are read from HeaderManager when the call is made, so they are whatever it
        // holds at that moment.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.addictionPreventService().create(HeartBeatApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public long nextDelay(int httpStatusCode) {
                        // The delay ignores httpStatusCode, so every retry waits the same 5 * 1000
                        // = 5000.
                        return 5 * 1000;
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, final Response2<ApiResult> response) {
                        // Two checks are layered: the HTTP response must be successful, and then
                        // the status inside the ApiResult body must pass RequestParams.isSuccess.
                        if (response.isSuccessful()) {
                            if (RequestParams.isSuccess(response.body().getStatus())) {
                                if (callback != null) {
                                    // Only this path switches threads, so the caller sees
                                    // onSuccess, or the parse failure below, on the main thread.
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final JSONObject jsonObject = new JSONObject(response.body().getData());
                                                // optLong yields 0 when total_time is absent or not
                                                // numeric, so such a reply reports 0 rather than
                                                // failing. Only data that cannot be parsed as a JSON
                                                // object reaches the catch.
                                                final long totalTimeMillis = jsonObject.optLong("total_time");
                                                callback.onSuccess(totalTimeMillis);
                                            } catch (Exception e) {
                                                callback.onFail(BranelinSDKError.newBuilder(10014)
                                                        .setClientMessage("heartBeatParamsParseError").setCause(e)
                                                        .setDomain("SDKErrorDomainSDKServer").build());
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (callback != null) {
                                    // The server's status code and message are copied into the
                                    // error so the caller can see why the status check failed.
                                    callback.onFail(BranelinSDKError.newBuilder(10014)
                                            .setClientMessage("heartBeatNetworkError").setExtraCode(response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus().getMessage())
                                            .setDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // An HTTP-level failure carries the HTTP code, plus the body text
                                // when a body exists or an empty string otherwise.
                                callback.onFail(BranelinSDKError.newBuilder(10013)
                                        .setClientMessage("heartBeatNetworkError").setExtraCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        // Reached when no response arrives; the throwable is attached as the cause
                        // of the 10012 error.
                        t.printStackTrace();
                        if (callback != null) {
                            callback.onFail(BranelinSDKError.newBuilder(10012)
                                    .setClientMessage("heartBeatNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    // Left empty, so single failed attempts produce no callback here.
                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attemptIndex) {
                    }
                }, 1);
    }

    private String buildHeartBeatBody(long accumulate) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accumulate", accumulate);
        // The timestamp is in whole seconds through integer division: 12,345 ms becomes 12.
        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        // Signing runs after both fields are set and before toString, so whatever it writes into
        // the object is part of the returned body. A field put after this line would be added
        // after encryptSHA256 has seen the object.
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject.toString();
    }

}
