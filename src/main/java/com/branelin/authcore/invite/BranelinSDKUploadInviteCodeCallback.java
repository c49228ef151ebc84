package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * On success, result is the inviter's game account id.
 */
public interface BranelinSDKUploadInviteCodeCallback extends IPublic {
    void onSuccess(String result);

    void onFail(BranelinSDKError error);
}
