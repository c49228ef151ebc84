/*
 * Result holder that exposes one outcome both as raw JSON and as a parameter map.
 */
package com.branelin.core.callback;

import java.util.Map;

import org.json.JSONObject;

public interface DataResult {
    
    JSONObject getJson();
    
    Map<String, Object> getParams();
    
}
