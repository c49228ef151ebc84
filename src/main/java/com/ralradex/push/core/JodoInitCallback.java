package com.ralradex.push.core;

/**
 * Description：初始化回调
 */
public interface JodoInitCallback {
    //初始化成功
    void onSuccess(String deviceId);

    //初始化失败
    void onFail(JodoPushError error);
}
