/*
 * Wraps a Facebook AccessToken together with the display name and avatar URL from a Graph profile
 * fetch. The token string and the Facebook user id are read from the access token on each call, so
 * those getters need a non-null token. toJson handles a null token by returning an empty object.
 */
package com.branelin.sdk.auth.facebook;

import com.facebook.AccessToken;
import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthInfo extends AuthAccount<String> {

    private AccessToken accessToken = null;
    private String nickname;
    private String avatarUrl;

    public FacebookAuthInfo(AccessToken accessToken, String avatarUrl, String nickname) {
        this.accessToken = accessToken;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
    }


    @Override
    public String getToken() {
        // The token is read live, not copied at construction, so with a null accessToken this
        // getter cannot return a value.
        return accessToken.getToken();
    }

    @Override
    public String getAuthType() {
        return "FACEBOOK_AUTH";
    }

    @Override
    public String getAvatar() {
        return avatarUrl;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.FACEBOOK;
    }


    @Override
    public String getAccountId() {
        return accessToken.getUserId();
    }


    @Override
    public String getNickname() {
        return nickname;
    }


    @Override
    public JSONObject toJson() {

        JSONObject object = new JSONObject();

        if (accessToken != null) {
            // This replaces the empty object made above, so the result is the same whether the
            // token is present or not. Only the filled keys differ.
            object = new JSONObject();
            try {
                object.put("user_token", accessToken.getToken());
                // A null nickname or avatar leaves its key out, because org.json removes a name
                // put with a null value.
                object.put("nickname", nickname);
                object.put("avatar", avatarUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return object;
    }
}
