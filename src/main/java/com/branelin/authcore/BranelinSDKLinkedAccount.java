package com.branelin.authcore;

import com.base.IPublic;

import java.util.List;

/**
 * The third-party accounts linked to one game account, in the order the server listed them.
 */
public class BranelinSDKLinkedAccount implements IPublic {
    private final List<BranelinSDKThirdPartyAccount> accounts;

    BranelinSDKLinkedAccount(List<BranelinSDKThirdPartyAccount> accounts) {
        this.accounts = accounts;
    }

    public List<BranelinSDKThirdPartyAccount> getAccounts() {
        return accounts;
    }

    /**
     * The first linked account of this type, or null when none is linked.
     */
    public BranelinSDKThirdPartyAccount getAccountWithType(BranelinSDKAccountType type) {
        for (BranelinSDKThirdPartyAccount account : accounts) {
            if (account.getType() == type) {
                return account;
            }
        }
        return null;
    }
}
