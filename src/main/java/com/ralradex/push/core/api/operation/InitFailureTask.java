/*
 * Runnable posted to the main thread when the init request ends in onFailure. It passes the
 * throwable's message to the callback as error code 1000 and skips a null callback.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;

class InitFailureTask implements Runnable {

    final InitListener listener;
    final Throwable error;

    InitFailureTask(InitListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener.callback != null) {
            listener.callback.onFail(new JodoPushError(1000, error.getMessage()));
        }
    }
}
