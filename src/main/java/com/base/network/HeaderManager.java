package com.base.network;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// The headers sent with every API call. Null values are kept; the sender skips them.
public class HeaderManager {
    private static final HeaderManager instance = new HeaderManager();
    private final Map<String, String> headers = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public static HeaderManager getInstance() {
        return instance;
    }

    // Nothing in the tree reads what init is given; it adds no header.
    public void init(Context context, String gameId) {
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    // The live map.
    public Map<String, String> getHeadersMap() {
        return headers;
    }
}
