/*
 * Outcome of Call.enqueue: onResponse for any HTTP reply, onFailure when execution throws.
 */
package com.branelin.sdk.network.http;

public interface ResultCallback<T> {

    void onResponse(Call<T> call, Response2<T> response);

    void onFailure(Call<T> call, Throwable t);
}
