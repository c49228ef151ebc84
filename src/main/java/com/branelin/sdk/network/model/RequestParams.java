/*
 * Keeps one process-wide map of string request parameters behind a lazily created singleton,
 * edited through chained put and remove calls that skip blank input. executeWithRetry runs a Call
 * on a new thread and clones it before each attempt, so a failed attempt is repeated with a fresh
 * copy; it reports back through a RetryCallback. isSuccess treats a ResultStatus as successful
 * only when its code is 0.
 */
package com.branelin.sdk.network.model;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.ResultCallback;
import com.branelin.sdk.network.http.Response2;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    /**
     * Shared by every caller of getInstance. Entries stay until removed, and getParams hands out
     * this same map rather than a copy.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs once even under concurrent first calls.
     */
    private static class SingletonHolder {

        private static RequestParams instance = new RequestParams();
    }

    public static RequestParams getInstance() {
        return SingletonHolder.instance;
    }

    private RequestParams() {
    }

    /**
     * A null, empty or whitespace-only key or value leaves the map untouched. For example,
     * put("uid", " ") keeps any earlier "uid" value.
     */
    public RequestParams put(String key, String value) {
        if (isBlank(key) || isBlank(value)) {
            return this;
        }

        this.params.put(key, value);
        return this;
    }

    public RequestParams remove(String key) {
        if (isBlank(key)) {
            return this;
        }

        this.params.remove(key);
        return this;
    }

    private boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public Map<String, String> getParams() {
        return params;
    }

    // 重试机制
    public interface RetryCallback<T> extends ResultCallback<T> {

        /**
         * Receives the 1-based number of the attempt that threw, and is called only when another
         * attempt will follow.
         */
        void onAttemptFailed(Call<T> call, Throwable t, int retryTimes);

        /**
         * The result is passed to Thread.sleep as milliseconds, and a negative value is treated as
         * 0.
         */
        long nextDelay(int retryTimes);
    }

    /**
     * Returns at once; every callback runs on the new thread, and a null call returns without any
     * callback. retryTimes caps the total number of attempts. With 3, attempts 1 and 2 that throw
     * go to onAttemptFailed and attempt 3 goes to onFailure. A value of 0, 1 or less gives a
     * single attempt.
     */
    public <T> void executeWithRetry(Call<T> call, RetryCallback<T> callback, int retryTimes) {
        if (call == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<T> tmpCall = call;
                long interval = 0L;
                int tryTimes = 1;
                Response2<T> response;
                int retry = retryTimes;
                if (retry <= 0) {
                    retry = 0;
                }

                while (true) {
                    // The clone is taken before execute so that a retry runs newCall rather than
                    // the already executed tmpCall.
                    Call<T> newCall = tmpCall.clone();
                    try {
                        response = tmpCall.execute();
                    } catch (Throwable throwable) {
                        if (tryTimes >= retry) {
                            if (callback != null) {
                                callback.onFailure(tmpCall, throwable);
                            }
                            return;
                        } else {
                            if (callback != null) {
                                callback.onAttemptFailed(tmpCall, throwable, tryTimes);
                                // With no callback, interval stays at its initial 0, so retries
                                // follow each other without delay.
                                interval = callback.nextDelay(tryTimes);
                            }
                            interval = interval < 0 ? 0 : interval;
                            ++tryTimes;
                            try {
                                // An interrupted sleep is only printed, and the next attempt still
                                // runs.
                                Thread.sleep(interval);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            tmpCall = newCall;
                        }
                        continue;
                    }
                    if (response == null) {
                        continue;
                    }

                    if (callback != null) {
                        // The call passed here is the one that produced the response, which can be
                        // a clone of the original.
                        callback.onResponse(tmpCall, response);
                    }
                    return;
                }
            }
        }).start();
    }

    /**
     * A null status, or one whose code was never set and so is still -1, counts as failure.
     */
    public static boolean isSuccess(ResultStatus state) {
        if (state == null) {
            return false;
        }

        // code 为 0 表示成功
        return state.getCode() == 0;
    }

}
