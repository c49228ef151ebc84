/*
 * Builds a request body from the device id and a timestamp in seconds, runs WebUtil.encryptSHA256
 * on it, and posts it with the shared headers to the account service's find-tourist API. The reply
 * becomes either a puid string or a BranelinSDKError. Three error codes separate the kinds of
 * failure: 10012 when no response came back, 10013 for a non-success HTTP status, and 10014 when
 * the body's status is not a success. A success with no usable data still calls onSuccess, with an
 * empty puid.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.FindTouristApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.ResultCallback;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the account service for the visitor id already known for a device id. The callback runs on
 * the request thread; a blank id means the device has no visitor yet.
 */
public class CmdFindTourist {

    public interface FindTouristCallback {
        void onSuccess(String puid);

        void onFail(BranelinSDKError error);
    }

    public void findTourist(String androidId, final FindTouristCallback callback) {
        JSONObject object = new JSONObject();
        try {
            // A failed put is only printed, and the request is still sent with the fields added so
            // far.
            object.put("device_id", androidId);
            // Seconds, not milliseconds: 12,345 ms becomes 12.
            object.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called after both fields are set and before toString, so the body sent is the object as
        // it stands after this call.
        WebUtil.encryptSHA256(object);

        ApiHostManager.accountService()
                .create(FindTouristApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), object.toString())
                .enqueue(new ResultCallback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        if (!response.isSuccessful()) {
                            // errorBody may be null, and an empty message is used then.
                            callback.onFail(BranelinSDKError.newBuilder(10013)
                                    .message("findTouristHttpCodeError")
                                    .serverCode(response.code())
                                    .errorMessage(response.errorBody() == null ? "" : response.errorBody())
                                    .domain("SDKErrorDomainSDKServer")
                                    .build());
                            return;
                        }
                        // When the body has no status, the error carries server code 0 and an
                        // empty message.
                        if (!RequestParams.isSuccess(response.body().getStatus())) {
                            callback.onFail(BranelinSDKError.newBuilder(10014)
                                    .message("findTouristCodeError")
                                    .serverCode(response.body().getStatus() == null ? 0 : response.body().getStatus().getCode())
                                    .errorMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMessage())
                                    .domain("SDKErrorDomainSDKServer")
                                    .build());
                            return;
                        }
                        // This default stays when data is null, blank, has no puid or is not valid
                        // JSON, so in each of these cases onSuccess gets an empty string.
                        String puid = "";
                        try {
                            String data = response.body().getData();
                            if (data != null && data.trim().length() > 0) {
                                puid = new JSONObject(data).optString("puid");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(puid);
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        t.printStackTrace();
                        // A request that got no response lands here, and the Throwable is attached
                        // as the error's cause.
                        callback.onFail(BranelinSDKError.newBuilder(10012)
                                .message("findTouristNetworkError")
                                .cause(t)
                                .domain("SDKErrorDomainSDKServer")
                                .build());
                    }
                });
    }
}
