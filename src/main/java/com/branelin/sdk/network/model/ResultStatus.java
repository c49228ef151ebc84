/*
 * Carries a numeric result code and a message, defaulting to -1 and "", and converts them to a
 * JSONObject with the keys "code" and "msg".
 */
package com.branelin.sdk.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultStatus {

    /**
     * Stays at -1 until setCode runs, so RequestParams.isSuccess reports an untouched status as
     * failed.
     */
    int code = -1;
    String message = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        // Each put has its own try block, so a failure on "code" still lets "msg" be added.
        try {
            object.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
