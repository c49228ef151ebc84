package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

import java.util.List;

/**
 * On success, the game account ids of the players who uploaded this account's invite code.
 */
public interface BranelinSDKFetchInviteeListCallback extends IPublic {
    void onSuccess(List<String> inviteeIds);

    void onFail(BranelinSDKError error);
}
