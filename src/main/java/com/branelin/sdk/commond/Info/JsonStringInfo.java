/*
 * Keeps a JSON string and parses it into a fresh JSONObject on each toJson call; text that is not
 * a JSON object throws.
 */
package com.branelin.sdk.commond.Info;

import org.json.JSONObject;

@Deprecated
public class JsonStringInfo  {
    private String json;
    public JsonStringInfo(String json){
        this.json = json;
    }
    public JSONObject toJson() throws Exception{
        return new JSONObject(json);
    }

}
