/*
 * Runs on the main thread once the set-tag request completes. An HTTP success with a status that
 * passes RetryExecutor.isSuccess calls onSuccess. A failing status reports its message, and an
 * HTTP failure reports the response's error text. Both failures use code 1003 and fire only when a
 * callback exists. The response is then logged under the ProviderRegistry tag.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.api.net.HttpResponse;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.ralradex.push.core.dispatch.ProviderRegistry;

class TagSuccessTask implements Runnable {

    final TagListener listener;
    final HttpResponse<ServerResponse> response;

    TagSuccessTask(TagListener listener, HttpResponse<ServerResponse> response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (response.isSuccessful()) {

            // A successful HTTP exchange can still carry a failing server status, so both checks
            // are needed before calling onSuccess.
            if (RetryExecutor.isSuccess(response.getBody().getStatus())) {
                if (listener.callback != null) {
                    listener.callback.onSuccess();
                }

            } else {
                if (listener.callback != null) {
                    listener.callback.onFail(new JodoPushError(1003, response.getBody().getStatus().getMessage()));
                }
            }
        } else {
            if (listener.callback != null) {
                listener.callback.onFail(new JodoPushError(1003, response.getError().toString()));
            }
        }
        JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "set tag result：" + response.toString());

    }
}
