package com.base.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WebUtil {

    // Adds "sign": the lowercase hex SHA-256 of the object's JSON text before the field is added.
    public static void encryptSHA256(JSONObject json) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(json.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            json.put("sign", sb.toString());
        } catch (NoSuchAlgorithmException | JSONException e) {
            LogUtil.e(e);
        }
    }
}
