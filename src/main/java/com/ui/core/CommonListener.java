/*
 * Generic callback carrying either a success value or an error value.
 */
package com.ui.core;

/**
 * 公共回调
 */

public interface CommonListener<T, K> {
    void success(T success);

    void failed(K error);
}
