/*
 * Wraps a tourist visitor id as an account: the id serves as both account id and token, and toJson
 * sends only the device value read from the stored context.
 */
package com.branelin.sdk.auth.tourist;

import android.content.Context;

import com.base.device.FingerInfo;
import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristAuthInfo extends AuthAccount<String>{

    private String visitorId;
    private Context context;

    public TouristAuthInfo(final Context context,final String visitorId){
        this.context = context;
        this.visitorId = visitorId;
    }

    @Override
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        // Read on every toJson call, so the context kept by the constructor must still be usable
        // then; a null result leaves the returned object empty rather than null.
        String deviceId = FingerInfo.getFinger(context).getAndroid_id(context);
        if (deviceId != null) {
            json = new JSONObject();
            try {
                json.put("device_id", deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    @Override
    public String getAccountId(){
        return this.visitorId;
    }

    @Override
    public AccountType getAccountType(){
        return AccountType.TOURIST;
    }

    @Override
    public String getToken(){
        return this.visitorId;
    }

    @Override
    public String getAuthType(){
        return "TOURIST_AUTH";
    }

    @Override
    public String getNickname(){
        return null;
    }
}
