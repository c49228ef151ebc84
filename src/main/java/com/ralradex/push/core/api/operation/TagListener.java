/*
 * Adapts RetryExecutor to a set-tag request. It asks for 3 seconds before each retry and posts the
 * final success or failure to the main thread as TagSuccessTask or TagFailureTask, which call the
 * TagCallback stored here.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.api.net.HttpResponse;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.base.util.ThreadUtil;

class TagListener implements RetryExecutor.RetryCallback<ServerResponse> {

    final TagRegistrar.TagCallback callback;
    TagListener(TagRegistrar outer, TagRegistrar.TagCallback callback){
        this.callback = callback;
    }

    @Override
    public long getRetryDelay(int retryCount) {
        // 每次重试前延迟 3 秒
        return 3000L;
    }

    @Override
    public void onSuccess(HttpCall<ServerResponse> call, HttpResponse<ServerResponse> response) {
        ThreadUtil.runOnMainThread(new TagSuccessTask(this, response));
    }

    @Override
    public void onFailure(HttpCall<ServerResponse> call, Throwable error) {
        ThreadUtil.runOnMainThread(new TagFailureTask(this, error));
    }

    /**
     * Intermediate retries stay silent, so the tag callback sees only the final outcome.
     */
    @Override
    public void onRetry(HttpCall<ServerResponse> call, Throwable error, int retryCount) {

    }
}
