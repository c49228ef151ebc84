package com.ralradex.push.core.api.http;

import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.api.net.HttpResponse;

/**
 * Outcome of an HttpCall: a reply (of any HTTP code) or a transport failure.
 */
public interface ErrorCallback<T> {

    void onSuccess(HttpCall<T> call, HttpResponse<T> response);

    void onFailure(HttpCall<T> call, Throwable error);
}
