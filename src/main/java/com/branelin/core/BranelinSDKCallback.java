/*
 * Generic result callback: success with the value, or failure with an error.
 */
package com.branelin.core;

import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCallback<T> {

    void success(T result);

    void failure(BranelinSDKError error);
}
