/*
 * Account-list callback: the list itself is never read; on success the helper's owner gets
 * updateAccessToken(null).
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

import java.util.List;

class WoJuReLogin$16$1 implements BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> {
    final ThirdPartyAccountHelper outer;

    WoJuReLogin$16$1(ThirdPartyAccountHelper helper) {
        this.outer = helper;
    }

    /**
     * On failure the access token is left untouched.
     */
    @Override
    public void failure(BranelinSDKError branelinSDKError) {
    }

    @Override
    public void success(List<BranelinSDKThirdPartyAccount> list) {
        this.outer.owner.updateAccessToken(null);
    }
}
