package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * On success, result is the new invite code.
 */
public interface BranelinSDKCreateInviteCodeCallback extends IPublic {
    void onSuccess(String result);

    void onFail(BranelinSDKError error);
}
