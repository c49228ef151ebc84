// Stand-in for the SDK's backend (api host, log host, push host, ad host): one small HTTP server on
// 127.0.0.1 that answers each endpoint the SDK's jobs call, in the wire shape
// {"state":{"code":0,"msg":"..."},"data":<json>}, computing each reply from the request and from
// what it holds in memory.
package com.branelin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    /** One endpoint: returns the reply (a Reply, or the data of a success reply). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String text;
        public final JSONObject body;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject parsed;
            try {
                parsed = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            } catch (JSONException e) {
                parsed = new JSONObject();
            }
            body = parsed;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A full reply: HTTP status and body text (JSON), or body bytes of another content type. */
    public static class Reply {
        final int status;
        final byte[] bytes;
        final String contentType;

        public Reply(int status, String text) {
            this(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public Reply(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** Every request received, as "METHOD path body", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Events posted to the log host. */
    public final List<JSONObject> logEvents = new CopyOnWriteArrayList<>();
    /** The update_info that config/get hands out; none unless a test or script sets one. */
    public volatile JSONObject updateInfo;
    /** The APK file served at /download/update.apk, for an update_info's "APK" file. */
    public volatile String updateApk = "stand-in game update 1.0.1";
    /** Whether addictionPrevent/serveState reports the service as stopped. */
    public volatile boolean serveStopped;
    /** Accounts by account id; each a JSON object the routes read and update. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** Redeem codes and the reward JSON each gives; a code gives its reward once. */
    public final Map<String, String> redeemCodes = new ConcurrentHashMap<>();
    final java.util.Set<String> usedRedeemCodes = ConcurrentHashMap.newKeySet();
    /** Push apps by app id, each with its secret (the manifest's JODO_APPID / JODO_APPSECRET). */
    public final Map<String, String> pushApps = new ConcurrentHashMap<>(Map.of("1001", "push-secret-1001"));
    /** Registered push devices by bearer token. */
    public final Map<String, JSONObject> pushDevices = new ConcurrentHashMap<>();
    /** The game's catalog by item id ("type" "1" is a consumable, "2" a subscription). */
    public final Map<String, JSONObject> catalog = new ConcurrentHashMap<>();
    /** The payment methods offered for an order, in order. */
    public final List<String> paymentMethods = new CopyOnWriteArrayList<>(List.of("GOOGLE_PLAY_STORE"));
    /** Orders by game order id. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** How many consume requests are answered 1022 (busy) before the next is served. */
    public final java.util.concurrent.atomic.AtomicInteger consumeBusy = new java.util.concurrent.atomic.AtomicInteger();
    /** The auth codes "sent", by email or phone number; the host example can print them. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    final Map<String, Long> codeSentAt = new ConcurrentHashMap<>();
    /** Tourist ids by device id. */
    final Map<String, String> tourists = new ConcurrentHashMap<>();
    /** WeChat login tokens by open id, and the sign-in codes already used. */
    final Map<String, String> wechatTokens = new ConcurrentHashMap<>();
    final java.util.Set<String> usedWechatCodes = ConcurrentHashMap.newKeySet();
    /** The public holidays ("yyyy-MM-dd") the holiday list gives the real-name screens. */
    public final List<String> holidays = new CopyOnWriteArrayList<>();
    /** Session tokens handed out, each to its account id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The session token handed out last; the host example's {session}. */
    public volatile String lastSession;
    /** Attribution secrets by device (puid), and the last attribute request each sent, decrypted. */
    public final Map<String, String> attributeSecrets = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> attributeRequests = new ConcurrentHashMap<>();
    /** When each device was first attributed (seconds). */
    final Map<String, Long> installTimes = new ConcurrentHashMap<>();
    /** The ad settings by game id: ruleName, roadName, adModelName, interstitialInterval (s), disabledEntries, smartAd, bidding, onlineParams. */
    public final Map<String, JSONObject> adGames = new ConcurrentHashMap<>();
    /** The ad units by id, each {adunitId, adType, priority, group (optional), placements: placement ids in waterfall order}. */
    public final Map<String, JSONObject> adUnits = new ConcurrentHashMap<>();
    /** The ad placements by id, each {placementId, adType, network, price, title, colour, width, height, action web|download|shop}. */
    public final Map<String, JSONObject> adPlacements = new ConcurrentHashMap<>();
    /** The interact ads of the ad config, each {adunitId, adType interact|imageInteract|videoInteract, title, colour, width, height}. */
    public final List<JSONObject> adInteracts = new CopyOnWriteArrayList<>();
    /** Ad clicks, ad events and bid notices received, each the request body with its "path" added. */
    public final List<JSONObject> adEvents = new CopyOnWriteArrayList<>();

    public StandInServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        route("/config/get", this::configGet);
        route("/clientlog/light_client_log", this::clientLog);
        route("/time", request -> new Reply(200, String.valueOf(System.currentTimeMillis())));
        route("/addictionPrevent/serveState", this::serveState);
        route("/holidays/" + java.time.Year.now(), request -> new Reply(200, new JSONObject().put("code", 0)
                .put("data", new org.json.JSONArray(holidays)).toString()));
        route("/download/update.apk", request -> new Reply(200, updateApk));
        RealnameRoutes.install(this);
        GameRoutes.install(this);
        PushRoutes.install(this);
        PayRoutes.install(this);
        AccountRoutes.install(this);
        AttributeRoutes.install(this);
        AdRoutes.install(this);
        catalog.put("coins_100", new JSONObject().put("item_id", "coins_100").put("display_name", "100 Coins")
                .put("price", "0.99").put("currency", "USD").put("formatted_price", "$0.99").put("type", "1"));
        catalog.put("vip_month", new JSONObject().put("item_id", "vip_month").put("display_name", "VIP Month")
                .put("price", "4.99").put("currency", "USD").put("formatted_price", "$4.99").put("type", "2"));
    }

    /** The account whose session token the request carries, or null. */
    public JSONObject accountOf(Request request) {
        String accountId = request.header("session-token") == null ? null : sessions.get(request.header("session-token"));
        return accountId == null ? null : accounts.get(accountId);
    }

    /** A fresh account with a session token. */
    public JSONObject newAccount(String type, String id) throws JSONException {
        String accountId = String.valueOf(100000 + accounts.size() + 1);
        JSONObject account = new JSONObject().put("account_id", accountId).put("account_type", type).put("id", id)
                .put("created", System.currentTimeMillis());
        accounts.put(accountId, account);
        newSession(account);
        return account;
    }

    /** Hands the account a new session token. */
    public String newSession(JSONObject account) throws JSONException {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        account.put("session_token", token);
        sessions.put(token, account.getString("account_id"));
        lastSession = token;
        return token;
    }

    /** Sets the route of a path; returns the one it replaces, for a test to put back. */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", 0).put("msg", "ok"))
                .put("data", data == null ? JSONObject.NULL : data);
    }

    public static Reply fail(int code, String msg) throws JSONException {
        return new Reply(200, new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg)).toString());
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            received.add(exchange.getRequestMethod() + " " + request.path + " " + request.text);
            Route route = routes.get(request.path);
            if (route == null) {
                reply = new Reply(404, "no such endpoint: " + request.path);
            } else {
                Object result = route.handle(request);
                reply = result instanceof Reply ? (Reply) result : new Reply(200, ok(result).toString());
            }
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e));
        }
        byte[] bytes = reply.bytes;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // The init config: the region from the device's locale, the server time, the community and
    // rating settings and policy pages of this host, and an activation code derived from the device.
    private Object configGet(Request request) throws Exception {
        JSONObject pubInfo = request.body.optJSONObject("pub_info");
        if (pubInfo == null || pubInfo.optString("publisher").isEmpty() || pubInfo.optString("distributor").isEmpty()) {
            return fail(1001, "pub_info missing");
        }
        String locale = request.body.optJSONObject("device_info") == null ? "" : request.body.optJSONObject("device_info").optString("locale");
        String[] parts = locale.split("[-_]");
        String region = parts.length > 1 ? parts[1] : "US";
        String packageName = request.body.optJSONObject("package_info") == null ? "" : request.body.optJSONObject("package_info").optString("package_name");
        JSONObject openParams = new JSONObject()
                .put("social", new JSONObject()
                        .put("addChatGroupUrl", url() + "/community/group")
                        .put("whatsapp", new JSONObject().put("contact_person", "10000000000").put("pre_fill_info", "hello")))
                .put("askRating", new JSONObject().put("isEnableRating", "true").put("rating_pgk", packageName).put("shop", "TAPTAP"))
                .put("customer_system_enable", true)
                .put("terms_service", url() + "/terms/userAgreement.html")
                .put("privacy_policy", url() + "/terms/privacyPolicy.html")
                .put("activate_code", sha256(String.valueOf(request.header("device-id"))).substring(0, 8));
        JSONObject data = new JSONObject()
                .put("open_params", openParams)
                .put("region", region)
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        if (updateInfo != null) {
            data.put("update_info", updateInfo);
        }
        return data;
    }

    private Object clientLog(Request request) throws Exception {
        if (request.body.optJSONArray("events") == null) {
            return fail(1001, "no events");
        }
        for (int i = 0; i < request.body.getJSONArray("events").length(); i++) {
            logEvents.add(request.body.getJSONArray("events").getJSONObject(i));
        }
        return new JSONObject().put("received", request.body.getJSONArray("events").length());
    }

    private Object serveState(Request request) throws Exception {
        if (accountOf(request) == null) {
            return fail(1002, "invalid session");
        }
        JSONObject data = new JSONObject().put("stop", serveStopped);
        if (serveStopped) {
            data.put("hint", "Service paused").put("content", "The game service is paused for maintenance.")
                    .put("url", url() + "/notice");
        }
        return data;
    }
}
