package com.ralradex.push.core.api.net;

import com.branelin.sdk.network.http.Response2;

/**
 * The reply to an HttpCall: HTTP code and message, the converted body on 2xx, the raw error text
 * otherwise.
 */
public class HttpResponse<T> {

    private final Response2<T> response;

    HttpResponse(Response2<T> response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int getCode() {
        return response.code();
    }

    public String getMessage() {
        return response.message();
    }

    public T getBody() {
        return response.body();
    }

    public String getError() {
        return response.errorBody();
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "code=" + getCode() +
                ", message='" + getMessage() + '\'' +
                ", body=" + getBody() +
                ", error=" + getError() +
                '}';
    }
}
