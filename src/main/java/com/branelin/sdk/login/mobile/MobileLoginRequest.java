/*
 * Holds one mobile login's data and turns it into a JSON body, an auth type and ids for the
 * account layer. Every method picks the mode the same way: a non-null token means one-click,
 * otherwise codeLogin means code login, otherwise password login.
 */
package com.branelin.sdk.login.mobile;

import com.base.util.encrypt.MD5Util;
import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginRequest extends AuthAccount<String> {
    private String credential, phone;
    private boolean codeLogin;
    private String token;

    /**
     * Package-private, so only code in this package builds requests.
     */
    MobileLoginRequest(String phone, String credential, boolean codeLogin, String token) {
        this.token = token;
        this.phone = phone;
        this.credential = credential;
        this.codeLogin = codeLogin;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The token is checked first, so codeLogin is ignored whenever a token is set.
        if (token != null) {
            try {
                json.put("access_token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (codeLogin) {
            try {
                json.put("code", credential);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The raw credential is not sent; for example phone "123" and credential "abc"
                // send the MD5 of "123abc".
                json.put("password", MD5Util.getMD5String(phone + credential));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public String getAuthType() {
        if (token != null) {
            return "MOBILE_ONE_CLICK_AUTH";
        } else {
            if (codeLogin) {
                return "MOBILE_AUTH";
            } else {
                return "MOBILE_PASSWORD_AUTH";
            }
        }
    }

    @Override
    public String getAccountId() {
        // Both the account id and getToken fall back to the phone number when there is no token.
        if (token == null) {
            return phone;
        }
        return token;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.MOBILE;
    }

    @Override
    public String getToken() {
        if (token == null) {
            return phone;
        }
        return token;
    }

    @Override
    public String getNickname() {
        return null;
    }
}
