/*
 * Callback that receives one result both as raw JSON and as a parameter map.
 */
package com.branelin.core.callback;

import java.util.Map;

import org.json.JSONObject;

public interface DataCallback {

    void onGetData(JSONObject raw, Map<String, Object> data);
}
