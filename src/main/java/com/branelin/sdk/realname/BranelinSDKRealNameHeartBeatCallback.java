package com.branelin.sdk.realname;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKRealNameHeartBeatCallback extends IPublic {
    /**
     * 查询防沉迷心跳数据失败
     *
     * @param e 心跳失败情况
     */
    void onFail(BranelinSDKError e);

    /**
     * 查询防沉迷心跳数据成功
     *
     * @param heat 成功返回的心跳数据
     */
    void onSuccess(BranelinSDKRealnameHeartBeat heat);
}
