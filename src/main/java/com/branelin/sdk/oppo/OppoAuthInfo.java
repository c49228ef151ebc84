/*
 * Wraps an OPPO game-center login result, a token and an ssoid, as an AuthAccount whose account ID
 * is the ssoid and whose token is the token. toJson yields a two-key object when the token is
 * non-empty and null otherwise, so callers must expect a null JSON.
 */
package com.branelin.sdk.oppo;

import com.base.util.LogUtil;
import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoAuthInfo extends AuthAccount<String> {
    String token;
    String ssoid;
    
    public OppoAuthInfo(String token, String ssoid){
        this.token = token;
        this.ssoid = ssoid;
    }
    
    @Override
    public JSONObject toJson() {
        if (token != null && token.length() > 0) {
            JSONObject json = new JSONObject();
            try {
            	json.put("token",token);
            	json.put("ssoid",ssoid);
            	LogUtil.e("oppo："+ssoid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        return null;
    }

    @Override
    public String getAccountId() {
        return ssoid;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.OPPO_NET;
    }

    @Override
    public String getNickname() {
        // Only token and ssoid are captured from the OPPO flow, so there is no nickname to return.
        return null;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getAuthType(){
    	return "OPPO_NET_AUTH";
    }
}
