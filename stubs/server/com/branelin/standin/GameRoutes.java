// Stand-in routes of the backend's game service: redeem codes, cloud saves and rankings built from
// the saved files' scores.
package com.branelin.standin;

import com.branelin.standin.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class GameRoutes {

    /** The key RedeemManager decrypts rewards with. */
    static final String REDEEM_KEY = "YOUR_AES_KEY_16B";

    static void install(StandInServer server) {
        server.route("/game/redeem", request -> redeem(server, request));
        server.route("/game/getFile", request -> getFile(server, request));
        server.route("/game/saveFile", request -> saveFile(server, request));
        server.route("/rank/rankQuery", request -> rank(server, request));
    }

    private static Object redeem(StandInServer server, Request request) throws Exception {
        if (server.accountOf(request) == null) {
            return StandInServer.fail(1002, "invalid session");
        }
        String code = request.body.optString("code");
        String reward = server.redeemCodes.get(code);
        if (reward == null) {
            return StandInServer.fail(1001, "unknown code");
        }
        if (!server.usedRedeemCodes.add(code)) {
            return StandInServer.fail(1002, "code already used");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(REDEEM_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new JSONObject().put("data", Base64.getEncoder().encodeToString(cipher.doFinal(reward.getBytes(StandardCharsets.UTF_8))));
    }

    private static Map<String, JSONObject> savesOf(JSONObject account) throws Exception {
        if (!account.has("saves")) {
            account.put("saves", new ConcurrentHashMap<String, JSONObject>());
        }
        @SuppressWarnings("unchecked")
        Map<String, JSONObject> saves = (Map<String, JSONObject>) account.get("saves");
        return saves;
    }

    private static Object getFile(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(1002, "invalid session");
        }
        JSONObject file = savesOf(account).get(request.body.optString("uid"));
        return file == null ? StandInServer.fail(1004, "no such file") : file;
    }

    private static Object saveFile(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(1002, "invalid session");
        }
        String uid = request.body.optString("uid");
        JSONObject old = savesOf(account).get(uid);
        int version = request.body.optInt("fileVersion");
        if (uid.isEmpty() || (old != null && version < old.getInt("fileVersion"))) {
            return StandInServer.fail(1003, "older file version");
        }
        JSONObject file = new JSONObject().put("uid", uid).put("fileVersion", version).put("fileData", request.body.optString("fileData"));
        savesOf(account).put(uid, file);
        return new JSONObject().put("uid", uid).put("fileVersion", version);
    }

    // Every account's saved file of this uid whose data holds a score, best first.
    private static Object rank(StandInServer server, Request request) throws Exception {
        String uid = request.body.optString("uid");
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject account : server.accounts.values()) {
            JSONObject file = savesOf(account).get(uid);
            JSONObject data = file == null ? null : new JSONObject(file.optString("fileData", "{}"));
            if (data != null && data.has("score")) {
                entries.add(new JSONObject().put("name", data.optString("name", account.getString("account_id")))
                        .put("score", data.getLong("score")));
            }
        }
        entries.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
        int page = Math.max(0, request.body.optInt("page"));
        int size = Math.max(0, request.body.optInt("size"));
        JSONArray list = new JSONArray();
        for (int i = page; i < Math.min(entries.size(), page + size); i++) {
            list.put(entries.get(i).put("rank", i + 1));
        }
        return new JSONObject().put("page", page).put("size", size).put("total", entries.size()).put("list", list);
    }
}
