/*
 * Wraps the BranelinSDKError given at construction and answers every getter and toString by
 * delegating to it, so each value is whatever that error reports at the time of the call. The
 * constructor does not check for null, so the error must be non-null before any getter is used.
 */
package com.branelin.attribute;

import com.branelin.core.info.BranelinSDKError;

/**
 * An attribution failure, as the plugin reads it: the fields of the SDK error it carries.
 */
public class BranelinAttributeError {

    private final BranelinSDKError error;

    public BranelinAttributeError(BranelinSDKError error) {
        this.error = error;
    }

    public String getErrorDomain() {
        return error.getErrorDomain();
    }

    public int getDomainCode() {
        return error.getDomainCode();
    }

    public String getDomainMessage() {
        return error.getDomainMessage();
    }

    public int getClientCode() {
        return error.getClientCode();
    }

    public String getClientMessage() {
        return error.getClientMessage();
    }

    public Throwable getException() {
        return error.getException();
    }

    @Override
    public String toString() {
        return error.toString();
    }
}
