/*
 * Runnable posted to the main thread when an alias request ends in onFailure. It turns the
 * throwable's message into a JodoPushError with code 1002 and skips a null callback.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;

class AliasFailureTask implements Runnable {

    final AliasListener listener;
    final Throwable error;

    AliasFailureTask(AliasListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener.callback != null) {
            listener.callback.onFail(new JodoPushError(1002, error.getMessage()));
        }
    }
}
