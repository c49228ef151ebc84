/*
 * Callback for the request that returns the linked third-party accounts. A failure goes to the
 * owning view's error parser. A success does not read the list: it installs the stored listener on
 * the view and redraws it with showView(null).
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.AccountCenterListener;

import java.util.List;

class LinkAccountsCallback implements BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> {
    final AccountCenterView owner;
    final AccountCenterListener listener;

    LinkAccountsCallback(AccountCenterView owner, AccountCenterListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void failure(BranelinSDKError error) {
        this.owner.parseBranelinSDKError(error, true);
    }

    /**
     * The account list is ignored here; the call only marks that the lookup succeeded.
     */
    public void success(List<BranelinSDKThirdPartyAccount> thirdPartyAccounts) {
        this.owner.listener = this.listener;
        this.owner.showView((View)null);
    }
}
