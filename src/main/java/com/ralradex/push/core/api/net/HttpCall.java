package com.ralradex.push.core.api.net;

import com.branelin.sdk.network.http.Call;

import java.io.IOException;

/**
 * A push API request: the SDK's own network Call, whose reply is handed back as an HttpResponse.
 * A call runs once, so a retry runs a clone.
 */
public class HttpCall<T> implements Cloneable {

    private final Call<T> call;

    HttpCall(Call<T> call) {
        this.call = call;
    }

    public HttpResponse<T> execute() throws IOException {
        return new HttpResponse<>(call.execute());
    }

    @Override
    public HttpCall<T> clone() {
        return new HttpCall<>(call.clone());
    }
}
