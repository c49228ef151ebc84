/*
 * Wraps a server reply: a status plus a string data field that defaults to empty. toString renders
 * {"state":{...},"data":"..."}, so the key is state, not status.
 */
package com.ralradex.push.core.net.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    String data = "";
    ResponseStatus status;

    public String getData() {
        return data;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // The state key is left out entirely when no status has been set, while data is always
            // written.
            if (status != null) {
                json.put("state",status.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
