package com.branelin.sdk.realname;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKRealNameInfoCallback extends IPublic {
    /**
     * 实名信息查询或实名认证请求失败
     *
     * @param e 失败原因
     */
    void onFail(BranelinSDKError e);

    /**
     * 服务器返回了实名状态
     *
     * @param info 实名状态、生日、等待时间与提示信息
     */
    void onSuccess(BranelinSDKRealNameInfo info);
}
