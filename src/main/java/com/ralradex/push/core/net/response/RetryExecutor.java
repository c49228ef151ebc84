/*
 * Runs an HttpCall on a new background thread, retrying on failure up to a fixed number of
 * attempts and reporting the outcome through a RetryCallback. Each loop iteration clones the
 * current call before executing it, so the next attempt uses a separate call object. A thrown
 * error triggers onRetry and a delay supplied by the callback, while a null response is retried at
 * once with neither. Callbacks therefore run on the worker thread, not the caller's. The
 * process-wide singleton also exposes a mutable header map.
 */
package com.ralradex.push.core.net.response;

import com.ralradex.push.core.api.http.ErrorCallback;
import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.api.net.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 重试执行器
 * 支持自定义重试次数、延迟时间和回调监听
 */
public class RetryExecutor {
    private Map<String, String> headers = new HashMap<String, String>();

    private RetryExecutor() {
    }

    /**
     * Only code 0 counts as success; a null status or the default -1 does not.
     */
    public static boolean isSuccess(ResponseStatus status) {
        if (status == null) {
            return false;
        }
        return status.getCode() == 0;
    }

    /**
     * Holder idiom: class initialization creates the instance lazily and thread-safely on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static RetryExecutor instance = new RetryExecutor();
    }

    public static RetryExecutor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the live map, so changes made by one caller are seen by every user of the singleton.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 执行重试请求
     *
     * @param call         HTTP 调用对象
     * @param callback     重试回调（可选）
     * @param retries      最大尝试次数（小于等于 1 时仅执行一次）
     */
    public <T> void execute(final HttpCall<T> call, final RetryCallback<T> callback, final int retries) {
        if (call == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts attempts, not extra retries. With retries 3, attempts 1 and 2 fail and
                // retry, and attempt 3 fails and reaches onFailure, for three executions in all;
                // 0, 1 or a negative value gives a single execution.
                int retryCount = retries > 0 ? retries : 0;
                int attempt = 1;
                HttpCall<T> currentCall = call;
                while (true) {
                    // Cloned before execute, so a retry never reuses the call object that just
                    // ran.
                    HttpCall<T> nextCall = currentCall.clone();
                    HttpResponse<T> response = null;
                    try {
                        response = currentCall.execute();
                    } catch (Throwable throwable) {
                        if (attempt >= retryCount) {
                            // 已达到最大重试次数，执行失败回调
                            if (callback != null) {
                                callback.onFailure(currentCall, throwable);
                            }
                            break;
                        }
                        // 执行重试回调
                        long delay = 0;
                        if (callback != null) {
                            callback.onRetry(currentCall, throwable, attempt);
                            delay = callback.getRetryDelay(attempt);
                        }
                        // 等待重试延迟时间
                        if (delay < 0) {
                            delay = 0;
                        }
                        attempt++;
                        // An interrupted or failing sleep is only printed; the retry still goes
                        // ahead.
                        try {
                            Thread.sleep(delay);
                        } catch (Throwable sleepException) {
                            sleepException.printStackTrace();
                        }
                        currentCall = nextCall;
                        continue;
                    }
                    // 未得到响应时，计为一次失败尝试，并用新的调用对象再次执行
                    if (response == null) {
                        if (attempt >= retryCount) {
                            if (callback != null) {
                                callback.onFailure(currentCall, new IllegalStateException("No response"));
                            }
                            break;
                        }
                        // Without onRetry or a delay, a null response is retried immediately on
                        // the fresh clone.
                        attempt++;
                        currentCall = nextCall;
                        continue;
                    }
                    // 请求成功，执行成功回调
                    if (callback != null) {
                        callback.onSuccess(currentCall, response);
                    }
                    break;
                }
            }
        }).start();
    }

    /**
     * 重试回调接口
     *
     * @param <T> 响应数据类型
     */
    public interface RetryCallback<T> extends ErrorCallback<T> {
        /**
         * 重试时的回调
         * @param call HTTP 调用对象
         * @param throwable 异常信息
         * @param attempt 当前尝试次数（从 1 开始）
         */
        void onRetry(HttpCall<T> call, Throwable throwable, int attempt);

        /**
         * 获取下次重试的延迟时间（毫秒）
         * @param attempt 当前尝试次数
         * @return 延迟时间（毫秒）
         */
        long getRetryDelay(int attempt);
    }
}
