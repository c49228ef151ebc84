/*
 * Callback for unlinking an account. A failure goes to the owner's error parser. A success first
 * clears the owner's access token with updateAccessToken(null), then reports DEL_SUCC through
 * handleResult.
 */
package com.ui.core.login;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.ui.core.inner.InnerResult;

class UnlinkCallback implements BranelinSDKCallback<LogUnlinkInfo> {
    final AccountCenterView owner;

    UnlinkCallback(AccountCenterView owner) {
        this.owner = owner;
    }

    public void failure(BranelinSDKError error) {
        this.owner.parseBranelinSDKError(error, true);
    }

    public void success(LogUnlinkInfo info) {
        this.owner.updateAccessToken(null);
        this.owner.handleResult(InnerResult.DEL_SUCC);
    }
}
