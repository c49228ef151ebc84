/*
 * Holds the token and open id returned by a vivo account login; the open id is the account id, and
 * toJson adds the app id from a static field shared by every instance.
 */
package com.branelin.sdk.auth.vivo;

import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoAuthInfo extends AuthAccount<String> {

    String authToken;

    public VivoAuthInfo(String authToken, String openId) {
        this.authToken = authToken;
        this.openId = openId;
    }

    String openId;

    /**
     * Starts empty and is global to the class, so setAppId must run before toJson for the app id
     * to be sent.
     */
    static String appId = "";

    static public void setAppId(String appId){
        VivoAuthInfo.appId = appId;
    };

    public static String getAppId() {
        return appId;
    }

    @Override
    public String getAccountId() {
        return this.openId;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.VIVO_NET;
    }

    @Override
    public String getToken() {
        return this.authToken;
    }

    @Override
    public JSONObject toJson() {
        // A null or empty token yields null instead of an object; for example authToken "" returns
        // null.
        if (this.authToken != null && this.authToken.length() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("authtoken", this.authToken);
                json.put("appId", appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        } else {
            return null;
        }
    }

    @Override
    public String getAuthType() {
        return "VIVO_NET_AUTH";
    }

    @Override
    public String getNickname() {
        return null;
    }
}
