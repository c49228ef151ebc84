/*
 * Keeps a JSON string and parses it into a new JSONObject on every toJsonObject call; invalid text
 * throws.
 */
package com.branelin.sdk.commond.Info;

import org.json.JSONObject;

public class JsonDataInfo  {
    private String json;
    public JsonDataInfo(String json){
        this.json = json;
    }
    public JSONObject toJsonObject() throws Exception{
        return new JSONObject(json);
    }
}
