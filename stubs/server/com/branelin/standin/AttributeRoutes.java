// Stand-in routes of the backend's attribution service: init and initActive hand each device
// (puid header) its secret; attribute decrypts the request with the key derived from that secret
// and answers the attribution, encrypted the same way.
package com.branelin.standin;

import com.branelin.standin.StandInServer.Request;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AttributeRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Installs the routes (again, after a test replaced one). */
    public static void install(StandInServer server) {
        server.route("/attribute/init", request -> secret(server, request));
        server.route("/attribute/initActive", request -> secret(server, request));
        server.route("/attribute/attribute", request -> attribute(server, request));
    }

    private static Object secret(StandInServer server, Request request) throws Exception {
        String puid = request.header("puid");
        if (puid == null || puid.isEmpty()) {
            return StandInServer.fail(1001, "puid missing");
        }
        String secret = server.attributeSecrets.computeIfAbsent(puid, p -> String.valueOf(100000000 + RANDOM.nextInt(900000000)));
        return new JSONObject().put("secret", secret);
    }

    private static Object attribute(StandInServer server, Request request) throws Exception {
        String puid = request.header("puid");
        String secret = puid == null ? null : server.attributeSecrets.get(puid);
        if (secret == null) {
            return StandInServer.fail(1003, "device not initialised");
        }
        JSONObject sent;
        try {
            sent = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE, secret)
                    .doFinal(Base64.getMimeDecoder().decode(request.body.optString("encrypt_data"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return StandInServer.fail(1004, "bad encrypt_data");
        }
        server.attributeRequests.put(puid, sent);
        long installTime = server.installTimes.computeIfAbsent(puid, p -> System.currentTimeMillis() / 1000);
        JSONObject attribution = new JSONObject()
                .put("channel", sent.optString("adTag"))
                .put("install_time", installTime)
                .put("is_first", sent.optInt("noChange", 1) == 0);
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, secret)
                .doFinal(attribution.toString().getBytes(StandardCharsets.UTF_8)));
    }

    // The SDK's key: digits of the secret mapped to letters (0->a .. 9->j, any other character to
    // its char code), then the uppercase hex MD5 of that, used as 32 ASCII bytes (AES-256).
    // AES/ECB/PKCS5Padding is the SDK's PKCS7Padding for AES's 16-byte blocks.
    private static Cipher cipher(int mode, String secret) throws Exception {
        StringBuilder letters = new StringBuilder();
        for (char c : secret.toCharArray()) {
            if (c >= '0' && c <= '9') {
                letters.append((char) ('a' + (c - '0')));
            } else {
                letters.append((int) c);
            }
        }
        StringBuilder key = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(letters.toString().getBytes(StandardCharsets.UTF_8))) {
            key.append(String.format("%02X", b));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
