/*
 * Holds the credentials for one email login, either by code or by password as chosen by codeLogin.
 * The email is both the account id and the token. toJson writes only the credentials that are
 * non-null, and the password is replaced by a digest.
 */
package com.branelin.sdk.auth.email;

import com.base.util.encrypt.MD5Util;
import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAuthInfo extends AuthAccount<String> {

    private boolean codeLogin;

    private String email;

    private String password;

    private String code;

    public EmailAuthInfo(boolean codeLogin, String email, String password, String code) {
        this.codeLogin = codeLogin;
        this.email = email;
        this.password = password;
        this.code = code;
    }

    @Override
    public String getAuthType() {
        // codeLogin only picks this type name. toJson still includes whichever of code and
        // password is non-null, so both can be sent together.
        return codeLogin ? "EMAIL_CODE_AUTH" : "EMAIL_PASSWORD_AUTH";
    }

    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public String getAccountId() {
        return email;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.EMAIL;
    }

    @Override
    public String getToken() {
        return email;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            if (this.code != null) {
                object.put("code", this.code);
            }
            if (this.password != null) {
                object.put("password", MD5Util.getMD5String(email + this.password));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


}
