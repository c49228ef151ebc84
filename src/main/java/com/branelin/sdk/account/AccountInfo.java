/*
 * Read-only view of an account: its id, JSON form, authentication type and account type.
 */
package com.branelin.sdk.account;

import org.json.JSONObject;

public interface AccountInfo {
    public String getAccountId();

    public JSONObject toJson();

    public String getAuthType();

    public AuthAccount.AccountType getAccountType();
}
