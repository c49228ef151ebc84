/*
 * Adapts RetryExecutor callbacks for an alias request. It fixes the delay between retries and
 * moves the final success or failure onto the main thread as AliasSuccessTask or AliasFailureTask,
 * which read the caller's callback from this listener.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.api.net.HttpResponse;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.base.util.ThreadUtil;

class AliasListener implements RetryExecutor.RetryCallback<ServerResponse> {

    final AliasRegistrar.AliasCallback callback;
    AliasListener(AliasRegistrar outer,AliasRegistrar.AliasCallback callback){
        this.callback = callback;
    }

    @Override
    public long getRetryDelay(int retryCount) {
        // 每次重试前延迟 3 秒
        return 3000L;
    }

    @Override
    public void onSuccess(HttpCall<ServerResponse> call, HttpResponse<ServerResponse> response) {
        ThreadUtil.runOnMainThread(new AliasSuccessTask(this, response));
    }

    @Override
    public void onFailure(HttpCall<ServerResponse> call, Throwable error) {
        ThreadUtil.runOnMainThread(new AliasFailureTask(this, error));
    }

    /**
     * Intermediate retries are not reported, so the caller hears only the final outcome.
     */
    @Override
    public void onRetry(HttpCall<ServerResponse> call, Throwable error, int retryCount) {

    }
}
