/*
 * Fetches and stores a per-user cloud file through a game service and reports each outcome to a
 * listener. Both public methods build a JSON body from the uid (plus version and data when saving)
 * and the current Unix time in seconds. They pass it through WebUtil.encryptSHA256, send its
 * string form with the shared header map, and hand the call to executeWithRetry with a fixed 5000
 * ms delay. Results go to onSuccessful with the response data, or to onFail with code 10012 for a
 * thrown failure, 10013 for an unsuccessful HTTP response and 10014 for a response whose status is
 * not a success.
 */
package com.branelin.sdk.cloud;

import com.base.IPublic;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.GetFileApi;
import com.branelin.sdk.network.api.SaveFileApi;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileManager implements IPublic {

    /**
     * Private so that the only instance is the one held by SingletonHolder.
     */
    private CloudFileManager() {
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created once, on demand, without explicit locking.
     */
    private static class SingletonHolder {
        private static CloudFileManager instance = new CloudFileManager();
    }

    /**
     * 获取
     */
    public static CloudFileManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Builds the fetch body. Each put is wrapped on its own, so a failure on one key is printed
     * and the other keys are still added. The timestamp is whole seconds, with the milliseconds
     * cut off: for example, 1,234,567 ms gives 1234. WebUtil.encryptSHA256 runs after every field
     * is in place, and its return value, if any, is not used.
     */
    private JSONObject getQuestParam(String uid) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            long timestamp = (System.currentTimeMillis() / 1000);
            params.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(params);
        return params;
    }


    /**
     * 获取云文件
     */
    public void getCloudFile(String uid, CloudFileResListener<String> callback) {
        JSONObject params = getQuestParam(uid);
        LogUtil.d("CloudFileManager getCloudFile request param:" + params);
        // The request carries the current header map from HeaderManager and the JSON as a string,
        // not as an object.
        Call<ApiResult> paramCall = ApiHostManager.gameService().create(GetFileApi.class).request(HeaderManager.getInstance().getHeadersMap(), params.toString());

        // nextDelay returns the same 5000 ms for every attempt number, so waits do not grow
        // between tries; 3 is passed as the last argument to executeWithRetry.
        RequestParams.getInstance().executeWithRetry(paramCall, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                return 5000L;
            }

            @Override
            public void onResponse(Call<ApiResult> self, Response2<ApiResult> response) {
                if (response.isSuccessful()) {
                    // A successful transport response is not enough: the body's status must also
                    // pass RequestParams.isSuccess before the data is delivered.
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        String resp = response.body().getData();
                        LogUtil.d("CloudFileManager getCloudFile result:" + resp);
                        if (callback != null) {
                            callback.onSuccessful(resp);
                        }
                    } else {
                        if (callback != null) {
                            // The server rejected the request, so the error keeps the server's own
                            // status code and message.
                            callback.onFail(BranelinSDKError.newBuilder(10014).setErrorName("onLineParamNetworkError").setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus().getMessage()).setDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                } else {
                    if (callback != null) {
                        // HTTP-level failure: the domain code is the response code, and the
                        // message is the body's string form, or empty when there is no body.
                        callback.onFail(BranelinSDKError.newBuilder(10013).setErrorName("onLineParamNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                if (callback != null) {
                    // No response arrived at all, so the throwable is attached as the exception.
                    callback.onFail(BranelinSDKError.newBuilder(10012).setErrorName("onLineParamNetworkError").setException(t).setDomain("SDKErrorDomainSDKServer").build());
                }
            }

            // Left empty, so single failed attempts are not passed on to callback from here.
            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {

            }
        }, 3);

    }

    /**
     * Builds the save body the same way as the fetch version, adding fileVersion and fileData
     * before the timestamp. A null fileData leaves that key out, because JSONObject.put with a
     * null value removes the mapping.
     */
    private JSONObject getQuestParam(String uid, int fileVersion, String fileData) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            params.put("fileVersion", fileVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            params.put("fileData", fileData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            long timestamp = (System.currentTimeMillis() / 1000);
            params.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(params);
        return params;
    }

    /**
     * 存储云文件
     */

    public void saveCloudFile(String uid, int fileVersion, String fileData, CloudFileResListener<String> callback) {

        JSONObject params = getQuestParam(uid, fileVersion, fileData);
        LogUtil.d("CloudFileManager saveCloudFile request param:" + params);
        // Takes the same sending path as getCloudFile, but through SaveFileApi.
        Call<ApiResult> paramCall = ApiHostManager.gameService().create(SaveFileApi.class).request(HeaderManager.getInstance().getHeadersMap(), params.toString());
        // The retry delay, error codes and null-callback checks match getCloudFile exactly.
        RequestParams.getInstance().executeWithRetry(paramCall, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                return 5000L;
            }

            @Override
            public void onResponse(Call<ApiResult> self, Response2<ApiResult> response) {
                if (response.isSuccessful()) {
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        String resp = response.body().getData();
                        LogUtil.d("CloudFileManager saveCloudFile result:" + resp);
                        if (callback != null) {
                            callback.onSuccessful(resp);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(BranelinSDKError.newBuilder(10014).setErrorName("onLineParamNetworkError").setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus().getMessage()).setDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(BranelinSDKError.newBuilder(10013).setErrorName("onLineParamNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(BranelinSDKError.newBuilder(10012).setErrorName("onLineParamNetworkError").setException(t).setDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {

            }
        }, 3);

    }


    /**
     * Receives the result of getCloudFile or saveCloudFile. onSuccessful gets the data string from
     * the response body, and onFail gets a BranelinSDKError built with one of the three codes
     * above. A null listener is allowed and simply skipped.
     */
    public interface CloudFileResListener<T> extends IPublic {
        /**
         * 动作成功
         *
         * @param info
         */
        void onSuccessful(T info);

        /**
         * 动作失败
         *
         * @param error
         */
        void onFail(BranelinSDKError error);
    }

}
