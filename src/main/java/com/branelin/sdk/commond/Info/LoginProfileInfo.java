/*
 * Login outcome. isSuccess and message become StatusInfo's enabled flag and message, and userId is
 * fixed at construction. Nickname, email and token are optional, set afterwards, and stay null
 * until their setters run.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

public class LoginProfileInfo extends StatusInfo {
    private String nickname;
    private String email;
    private String userId;
    private String token;

    public LoginProfileInfo(Context context, boolean isSuccess, String message, String userId) {
        super(context, isSuccess, message);
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;

    }


    public String getEmail() {
        return email;
    }

    public String getToken() {

        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
