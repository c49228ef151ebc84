/*
 * Sends a redeem code to the game service and delivers the decrypted reply, or an error, to a
 * listener on the main thread. getRedeem builds a JSON body from the code and a Unix time in
 * seconds, passes it through WebUtil.encryptSHA256, and posts it with the shared header map
 * through RequestParams.executeWithRetry with a count of 3 and a fixed 5000 ms delay. Every branch
 * of the retry callback ends in at most one listener call, posted to the main thread and skipped
 * when the listener is null. No branch touches any state on the singleton itself.
 */
package com.branelin.sdk.redeem;

import com.base.IPublic;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.WebUtil;
import com.base.util.encrypt.AESencryptUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.RedeemApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so the single instance can serve any number of concurrent redeem requests.
 */
public class RedeemManager implements IPublic {

    public static RedeemManager getInstance() {
        return InstanceHolder.instance;
    }

    private RedeemManager() {
    }

    /**
     * Class-initialisation rules create the instance once, on the first getInstance call, without
     * explicit locking.
     */
    static class InstanceHolder {
        static RedeemManager instance = new RedeemManager();
    }

    /**
     * Builds the request body in place and returns the same object. The timestamp is whole
     * seconds, so 1500 ms becomes 1. WebUtil.encryptSHA256 runs only after both fields are set. A
     * JSONException on either put is printed and that field is left out.
     */
    private JSONObject getQuestParam(String code) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsObj.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(jsObj);
        return jsObj;
    }

    /**
     * Reports a reply that arrived but could not be parsed or decrypted. It uses the same 10014
     * code as a server status failure, but carries the local exception as the cause instead of a
     * server code and message.
     */
    private void notifyDataError(final RedeemListener listener, final Throwable cause) {
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(BranelinSDKError.newBuilder(10014)
                            .clientMessage("onLineParamNetworkError")
                            .cause(cause)
                            .domain("SDKErrorDomainSDKServer").build());
                }
            });
        }
    }

    /**
     * The outcome depends on the layer that failed. Transport failure after the retries gives
     * 10012, a non-2xx HTTP reply gives 10013, and a bad status or unreadable payload gives 10014.
     * Success passes the decrypted string on unchanged.
     */
    public void getRedeem(final String code, final RedeemListener listener) {
        JSONObject body = getQuestParam(code);
        LogUtil.d("RedeemManager getRedeem request param:" + body);
        RequestParams.getInstance().executeWithRetry(ApiHostManager.gameService().create(RedeemApi.class).request(HeaderManager.getInstance().getHeadersMap(), body.toString()), new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response2) {
                if (response2.isSuccessful()) {
                    // The HTTP call succeeded, but the body's own status still decides whether the
                    // payload is used.
                    if (RequestParams.isSuccess(response2.body().getStatus())) {
                        String result = response2.body().getData();
                        LogUtil.d("RedeemManager getRedeem result:" + result);
                        // The empty object is only a placeholder. A parse failure reports a data
                        // error and returns before it is used.
                        JSONObject jResult = new JSONObject();
                        try {
                            jResult = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyDataError(listener, e);
                            return;
                        }
                        // optString gives "" when the key is missing, so decryption is still
                        // attempted on an empty string.
                        String data = jResult.optString("data");
                        try {
                            // Any exception from decryption, whatever its type, goes to
                            // notifyDataError and stops processing.
                            data = new AESencryptUtil("YOUR_AES_KEY_16B").decrypt(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyDataError(listener, e);
                            return;
                        }
                        LogUtil.d("RedeemManager getData:" + data);
                        // A final copy is needed because the anonymous Runnable can capture only
                        // final or effectively final locals.
                        final String resultData = data;
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccessful(resultData);
                                }
                            });
                        }
                    } else {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The status code and message are read inside the Runnable, so
                                    // they come from the same body that failed the status check.
                                    listener.onFailed(BranelinSDKError.newBuilder(10014)
                                            .clientMessage("onLineParamNetworkError")
                                            .serverCode(response2.body().getStatus().getCode())
                                            .serverMessage(response2.body().getStatus().getMessage())
                                            .domain("SDKErrorDomainSDKServer").build());
                                }
                            });
                        }
                    }
                } else {
                    if (listener != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The HTTP status code goes into serverCode. The body is
                                // null-checked because a failed response may have none.
                                listener.onFailed(BranelinSDKError.newBuilder(10013)
                                        .clientMessage("onLineParamNetworkError")
                                        .serverCode(response2.code())
                                        .serverMessage(response2.body() == null ? "" : response2.body().toString())
                                        .domain("SDKErrorDomainSDKServer").build());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable throwable) {
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reached once executeWithRetry stops retrying. The last transport
                            // exception becomes the cause.
                            listener.onFailed(BranelinSDKError.newBuilder(10012)
                                    .clientMessage("onLineParamNetworkError")
                                    .cause(throwable)
                                    .domain("SDKErrorDomainSDKServer").build());
                        }
                    });
                }
            }

            // Failures on single attempts are deliberately ignored, so the listener hears only the
            // final outcome.
            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable throwable, int attempt) {

            }

            @Override
            public long nextDelay(int attempt) {
                // Every retry waits the same 5000 ms, whatever the attempt number.
                return 5000;
            }
        }, 3);

    }

    /**
     * Both methods are always invoked through ThreadUtil.runOnMainThread, so implementations may
     * touch UI directly.
     */
    public interface RedeemListener extends IPublic {
        void onSuccessful(String data);
        void onFailed(BranelinSDKError branelinSDKError);
    }

}
