/*
 * Runs on the main thread with the registration response and extracts the device id. When both the
 * HTTP call and the server status succeed, the data string is parsed as a JSON object and its
 * deviceId field goes to onSuccess. Data that is not a JSON object or lacks deviceId fails
 * instead. Every failure path uses code 1001, with the parse error, the status message or the HTTP
 * message as its text.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.api.net.HttpResponse;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterSuccessTask implements Runnable {

    final RegisterListener listener;
    final HttpResponse<ServerResponse> response;

    RegisterSuccessTask(RegisterListener listener, HttpResponse<ServerResponse> response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (response.isSuccessful()) {
            if (RetryExecutor.isSuccess(response.getBody().getStatus())) {
                try {

                    // Data such as {"deviceId":"abc"} yields abc. getString throws when the key is
                    // missing, which lands in the catch below.
                    JSONObject object = new JSONObject(response.getBody().getData());
                    if (listener.callback != null) {
                        listener.callback.onSuccess(object.getString("deviceId"));
                    }
                } catch (JSONException e) {

                    if (listener.callback != null) {
                        // The JSONException's toString, with its class name, becomes the error
                        // text the caller sees.
                        listener.callback.onFail(
                                new JodoPushError(1001,
                                        e.toString()
                                )
                        );
                    }

                }
            } else {
                if (listener.callback != null) {
                    listener.callback.onFail(
                            new JodoPushError(1001,
                                    response.getBody().getStatus().getMessage())
                    );

                }
            }
        } else {
            if (listener.callback != null) {
                listener.callback.onFail(
                        new JodoPushError(1001,
                                response.getMessage())
                );
            }

        }

    }
}
