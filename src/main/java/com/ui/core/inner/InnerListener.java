package com.ui.core.inner;

/**
 * Callback between the UI views and their base classes: onSuccessful(T) with a result,
 * onFailed(K) with a plain failure value, onFailed(InternalError) with a UI-level reason.
 */
public interface InnerListener<T, K> {
    void onSuccessful(T success);

    void onFailed(K error);

    void onFailed(InternalError error);
}
