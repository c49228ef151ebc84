package com.ralradex.push.core.api;

import java.util.HashMap;
import java.util.Map;

public class CommonHeaders {


    private CommonHeaders() {
        // This works even though the field is declared below, because field initializers run
        // before the constructor body.
        headers.put("Accept", "*/*");
    }

    Map<String, String> headers = new HashMap<>();


    public static CommonHeaders getInstance() {
        return CommonHeaders.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static CommonHeaders instance = new CommonHeaders();
    }

    /**
     * Returns the live map, not a copy, so a putHeader call affects every request built after it.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }


    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

}
