package com.branelin.sdk.addiction;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of an identifyQuery reply: the verified birthday, "yyyy-MM-dd".
 */
@Deprecated
public class BranelinSDKIdCardInfo implements IPublic {
    private String birthday;

    public BranelinSDKIdCardInfo(JSONObject data) throws JSONException {
        this.birthday = data.getString("birthday");
    }

    public String getBirthday() {
        return birthday;
    }
}
