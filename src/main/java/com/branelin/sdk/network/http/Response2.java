package com.branelin.sdk.network.http;

/**
 * An HTTP reply: the status code, and the converted body on 2xx or the raw error text otherwise.
 */
public class Response2<T> {

    private final int code;
    private final String message;
    private final T body;
    private final String errorBody;

    public Response2(int code, String message, T body, String errorBody) {
        this.code = code;
        this.message = message;
        this.body = body;
        this.errorBody = errorBody;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T body() {
        return body;
    }

    public String errorBody() {
        return errorBody;
    }

    /** The failed reply as an exception, for an error's cause; null when the reply succeeded. */
    public Throwable error() {
        return isSuccessful() ? null : new Exception("HTTP " + code + ": " + errorBody);
    }
}
