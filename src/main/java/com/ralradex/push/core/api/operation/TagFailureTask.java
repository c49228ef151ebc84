/*
 * Runnable posted to the main thread when a set-tag request ends in onFailure. The throwable's
 * message reaches the callback as error code 1003, and a null callback is skipped.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;

class TagFailureTask implements Runnable {

    final TagListener listener;
    final Throwable error;

    TagFailureTask(TagListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener.callback != null) {
            listener.callback.onFail(new JodoPushError(1003, error.getMessage()));
        }
    }
}
