/*
 * Models a device-based account of type CUSTOM_SVC whose only data is the device id given at
 * construction; that id is the account id and the sole field of its JSON form.
 */
package com.branelin.sdk.auth.device;

import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CUSTOM_SVC_AUTH
 */
public class DeviceAuthInfo extends AuthAccount<String> {

    private String deviceId;

    public DeviceAuthInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getNickname() {
        // Device accounts carry no nickname and no token, so both getters return null and callers
        // must handle null.
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.CUSTOM_SVC;
    }

    @Override
    public String getAccountId() {
        return deviceId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // The key is device_id. A null id leaves the key out, because org.json drops a name
            // put with a null value.
            object.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String getAuthType() {
        return "CUSTOM_SVC_AUTH";
    }
}
