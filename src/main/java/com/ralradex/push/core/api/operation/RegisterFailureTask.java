/*
 * Runnable posted to the main thread when the device registration request ends in onFailure. It
 * reports the throwable's message as error code 1001 to the callback and skips a null callback.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;

class RegisterFailureTask implements Runnable {

    final RegisterListener listener;
    final Throwable error;

    RegisterFailureTask(RegisterListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener.callback != null) {
            listener.callback.onFail(new JodoPushError(1001, error.getMessage()));
        }
    }
}
