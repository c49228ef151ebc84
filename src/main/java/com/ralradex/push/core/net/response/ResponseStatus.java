/*
 * Holds a server status code and message and renders them as JSON of the form
 * {"code":0,"msg":"ok"}.
 */
package com.ralradex.push.core.net.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseStatus {
    /**
     * Defaults to -1, so a status that is never filled in fails RetryExecutor.isSuccess, which
     * accepts only 0.
     */
    int code = -1;
    String msg = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each put has its own try, so a failure writing code still lets msg be written.
        try {
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
