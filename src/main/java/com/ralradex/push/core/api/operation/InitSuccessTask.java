/*
 * Runs on the main thread with the init response and chooses one callback outcome. An HTTP success
 * whose status passes RetryExecutor.isSuccess wraps the data in an InitResult and calls onSuccess.
 * A failing status reports code 1006 with the status message. An HTTP failure reuses the
 * response's own code and message. A JSONException thrown anywhere in the block skips the result
 * log, is logged as a failure and is reported as code 1000.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.api.net.HttpResponse;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.ralradex.push.core.api.operation.model.InitResult;
import com.ralradex.push.core.dispatch.ProviderRegistry;

import org.json.JSONException;

class InitSuccessTask implements Runnable {

    final InitListener listener;
    final HttpResponse<ServerResponse> response;

    InitSuccessTask(InitListener listener, HttpResponse<ServerResponse> response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            if (response.isSuccessful()) {
                // Both checks are needed because the transport can succeed while the server's
                // status object still signals an error.
                if (RetryExecutor.isSuccess(response.getBody().getStatus())) {
                    InitResult initResult = new InitResult(response.getBody().getData());
                    if (listener.callback != null) {
                        listener.callback.onSuccess(initResult);
                    }
                } else {
                    if (listener.callback != null) {
                        listener.callback.onFail(new JodoPushError(1006, response.getBody().getStatus().getMessage()));
                    }
                }
            } else {
                if (listener.callback != null) {
                    // Unlike the other branches, the error code here is the response's code rather
                    // than a fixed SDK code, so a server error response passes its own code
                    // through.
                    listener.callback.onFail(new JodoPushError(response.getCode(), response.getMessage()));
                }
            }
            JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "sdk init result：" + response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "sdk init fail：" + e);
            if (listener.callback != null) {
                listener.callback.onFail(new JodoPushError(1000, e.getMessage()));
            }
        }
    }
}
