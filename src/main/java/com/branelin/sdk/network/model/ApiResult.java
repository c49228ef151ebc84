/*
 * Holds one response as a ResultStatus plus a data string, and renders both as JSON text shaped
 * like {"state":{"code":..,"msg":..},"data":..}.
 */
package com.branelin.sdk.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {

    ResultStatus status;
    /**
     * Defaults to an empty string, so toString emits "data":"" when setData was never called.
     */
    String data = "";

    public void setStatus(ResultStatus state) {
        this.status = state;
    }

    public ResultStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // The status must be set first: a null status throws NullPointerException here, which
            // the JSONException catch does not handle.
            object.put("state", status.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
