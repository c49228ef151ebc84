// Stand-in for Google Sign-In / Play Games services (com.google.android.gms): only the members this SDK calls.
// Tasks here are already complete when they are handed out, so listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
