/*
 * Copies a CommonAccount into an immutable public snapshot. The constructor reads every field
 * once, so later changes to the stored account do not show here. currentAccessToken builds a fresh
 * snapshot from AccountStore on each call. Linked accounts are converted one by one into
 * BranelinSDKThirdPartyAccount objects whose type is parsed from the server type string, so an
 * unrecognised string becomes Unknow.
 */
package com.branelin.authcore;

import com.base.IPublic;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of a logged-in game account (sdk.auth.store.CommonAccount).
 */
public class BranelinSDKAccessToken implements IPublic {
    private final String accountID;
    private final String sessionToken;
    private final long lastLoginTimestamp;
    private final boolean newAccount;
    private final String accountType;
    private final BranelinSDKLinkedAccount linkedAccount;

    /**
     * Package-private, so tokens come only from currentAccessToken or from the login manager's
     * callback, and both pass a non-null account.
     */
    BranelinSDKAccessToken(CommonAccount account) {
        accountID = account.getGameAccountId();
        sessionToken = account.getSessionToken();
        lastLoginTimestamp = account.getLastLoginTime();
        newAccount = account.isNewAccount();
        // Missing relogin info gives the empty string instead of null.
        accountType = account.getReloginInfo() == null ? "" : account.getReloginInfo().getAccountType().getValue();
        List<BranelinSDKThirdPartyAccount> accounts = new ArrayList<>();
        // Keeps the server's order of linked accounts, which getAccountWithType relies on when it
        // returns the first match.
        for (CommonAccount.LinkAccount link : account.getLinkAccounts()) {
            accounts.add(new BranelinSDKThirdPartyAccount.Builder()
                    .setType(BranelinSDKAccountType.parse(link.getAccountType().getValue()))
                    .setId(link.getId())
                    .setNickname(link.getNickname())
                    .setAvatar(link.getAvatar())
                    .build());
        }
        linkedAccount = new BranelinSDKLinkedAccount(accounts);
    }

    /**
     * The account currently logged in, or null when none is.
     */
    public static BranelinSDKAccessToken currentAccessToken() {
        CommonAccount account = AccountStore.getInstance(null).getCurrentAccount();
        // No current account yields null rather than an empty token, so callers must check for
        // null.
        return account == null ? null : new BranelinSDKAccessToken(account);
    }

    public String getAccountID() {
        return accountID;
    }

    /**
     * Same as getAccountID.
     */
    public String getUid() {
        return accountID;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }

    /**
     * Milliseconds since the epoch of the login that produced this account.
     */
    public long getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public boolean isNew_account() {
        return newAccount;
    }

    /**
     * The server type string of the account used to log in, e.g. "TOURIST" or "MOBILE".
     */
    public String getAccount_type() {
        return accountType;
    }
}
