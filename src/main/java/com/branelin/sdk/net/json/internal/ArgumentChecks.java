package com.branelin.sdk.net.json.internal;

/**
 * Argument checks of the SDK's JSON mapping classes.
 */
public final class ArgumentChecks {

    private ArgumentChecks() {
    }

    /**
     * Rejects a null argument with NullPointerException; returns the argument otherwise.
     */
    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
