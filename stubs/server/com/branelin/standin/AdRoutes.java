// Stand-in routes of the backend's ad host: the ad config, the ad units' placements, the own ad
// server's VAST ads, click and event reports, bidding, and the creatives themselves (images drawn
// here, landing pages, a placeholder video and APK).
package com.branelin.standin;

import com.branelin.standin.StandInServer.Reply;
import com.branelin.standin.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class AdRoutes {

    /** The secret JDBiddingManager signs its requests with (SignUtils.signJson). */
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    private static final Map<String, String> TYPE_SUFFIX = Map.of("reward", "RewardedVideo", "interstitial", "Interstitial",
            "banner", "Banner", "native", "Native");
    private static final Map<String, String> INTERACT_CLASS = Map.of("interact", "com.lansania.common.interact.JDInteractWebView",
            "imageInteract", "com.lansania.common.interact.LansaNiaImageInteract",
            "videoInteract", "com.lansania.common.interact.LansaNiaVideoInteract");

    static void install(StandInServer server) throws JSONException {
        server.route("/ad/config", request -> config(server, request));
        server.route("/ad/unit", request -> unit(server, request));
        server.route("/ad/load", request -> load(server, request));
        server.route("/ad/click", request -> record(server, request));
        server.route("/ad/event", request -> record(server, request));
        server.route("/bidding", request -> bid(server, request));
        server.route("/bidding/notice", request -> record(server, request));
        server.route("/ad/image.png", AdRoutes::image);
        server.route("/ad/page", AdRoutes::page);
        server.route("/ad/video.mp4", AdRoutes::video);
        server.route("/ad/app.apk", AdRoutes::apk);
        catalogue(server);
    }

    // The ad catalogue of game 1001: one unit of each ad type, an interact ad, and an interstitial
    // bid placement that the bidding config offers.
    private static void catalogue(StandInServer server) throws JSONException {
        JSONArray interstitialBids = new JSONArray().put(new JSONObject().put("network", "jmopub")
                .put("networkData", new JSONObject().put("placementId", "jm_interstitial_bid")));
        server.adGames.put("1001", new JSONObject().put("ruleName", "default_rule").put("roadName", "road_a")
                .put("adModelName", "waterfall").put("interstitialInterval", 0).put("disabledEntries", new JSONArray())
                .put("smartAd", new JSONObject().put("default", "imageInteract"))
                .put("bidding", new JSONObject().put("interstitial", new JSONObject().put("main", interstitialBids)))
                .put("onlineParams", new JSONObject().put("daily_bonus", "100").put("event_open", "true")));
        addPlacement(server, "jm_reward_1", "reward", 2.5, "Reward", "3366CC", 360, 640);
        addPlacement(server, "jm_interstitial_1", "interstitial", 1.5, "Interstitial", "CC6633", 320, 480);
        addPlacement(server, "jm_interstitial_bid", "interstitial", 2.0, "Bid", "996633", 320, 480);
        addPlacement(server, "jm_banner_1", "banner", 0.5, "Banner", "339966", 320, 50);
        addPlacement(server, "jm_native_1", "native", 1.0, "Native", "663399", 320, 180);
        addUnit(server, "reward_unit_1", "reward", 10, null, "jm_reward_1");
        addUnit(server, "interstitial_unit_1", "interstitial", 10, "main", "jm_interstitial_1");
        addUnit(server, "banner_unit_1", "banner", 10, null, "jm_banner_1");
        addUnit(server, "native_unit_1", "native", 10, null, "jm_native_1");
        server.adInteracts.add(new JSONObject().put("adunitId", "interact_1").put("adType", "imageInteract").put("title", "Play")
                .put("colour", "CC3366").put("width", 300).put("height", 250));
    }

    private static void addPlacement(StandInServer server, String id, String adType, double price, String title, String colour,
                                     int width, int height) throws JSONException {
        server.adPlacements.put(id, new JSONObject().put("placementId", id).put("adType", adType).put("network", "jmopub")
                .put("price", price).put("title", title).put("colour", colour).put("width", width).put("height", height)
                .put("action", "web"));
    }

    private static void addUnit(StandInServer server, String id, String adType, int priority, String group, String placement)
            throws JSONException {
        server.adUnits.put(id, new JSONObject().put("adunitId", id).put("adType", adType).put("priority", priority)
                .putOpt("group", group).put("placements", new JSONArray().put(placement)));
    }

    // ------------------------------------------------------------------ ad host

    private static Object config(StandInServer server, Request request) throws Exception {
        JSONObject game = server.adGames.get(request.body.optString("gameId"));
        if (game == null) {
            return StandInServer.fail(1001, "unknown game");
        }
        JSONObject data = new JSONObject(game.toString());
        JSONArray units = new JSONArray();
        for (JSONObject unit : server.adUnits.values()) {
            units.put(new JSONObject().put("adunitId", unit.getString("adunitId")).put("adType", unit.getString("adType"))
                    .put("priority", unit.optInt("priority")).putOpt("group", unit.optString("group", null)));
        }
        data.put("adunits", units);
        JSONArray interact = new JSONArray();
        for (JSONObject ad : server.adInteracts) {
            String id = ad.getString("adunitId");
            int width = ad.optInt("width");
            int height = ad.optInt("height");
            interact.put(new JSONObject().put("adunitId", id).put("adType", ad.getString("adType")).put("networkType", "interact")
                    .put("customEventClassName", INTERACT_CLASS.getOrDefault(ad.getString("adType"), ""))
                    .put("webUrl", pageUrl(server, ad.optString("title"), id))
                    .put("imageUrls", new JSONArray().put(imageUrl(server, ad.optString("title"), ad.optString("colour"), width, height)))
                    .put("videoUrls", new JSONArray().put(server.url() + "/ad/video.mp4?id=" + enc(id)))
                    .put("width", width).put("height", height));
        }
        data.put("interact", interact);
        return data;
    }

    // The unit's placements in waterfall order, each with the data its adapter loads from.
    private static Object unit(StandInServer server, Request request) throws Exception {
        if (!server.adGames.containsKey(request.body.optString("gameId"))) {
            return StandInServer.fail(1001, "unknown game");
        }
        JSONObject unit = server.adUnits.get(request.body.optString("adunitId"));
        if (unit == null || !unit.getString("adType").equals(request.body.optString("adType"))) {
            return StandInServer.fail(1004, "unknown ad unit");
        }
        JSONArray placements = new JSONArray();
        JSONArray ids = unit.optJSONArray("placements");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject placement = server.adPlacements.get(ids.getString(i));
            if (placement == null) {
                continue;
            }
            String id = placement.getString("placementId");
            String network = placement.optString("network", "jmopub");
            String prefix = "jmopub".equals(network) ? "LansaNia" : network.substring(0, 1).toUpperCase(Locale.ROOT) + network.substring(1);
            double price = placement.optDouble("price", 0);
            placements.put(new JSONObject().put("network", network).put("price", price).put("placement", id)
                    .put("placementData", new JSONObject()
                            .put("x-custom-event-class-name", "com.lansania.mobileads." + prefix + TYPE_SUFFIX.getOrDefault(unit.getString("adType"), "Interact"))
                            .put("x-custom-event-class-data", classData(server, placement).toString())
                            .put("x-networktype", network)
                            .put("x-width", placement.optInt("width")).put("x-height", placement.optInt("height"))
                            .put("x-clicktrackingurl", server.url() + "/ad/click?placementId=" + enc(id) + "&bid_price=" + price + "&charge_price=" + price)));
        }
        return new JSONObject().put("adunitId", unit.getString("adunitId")).put("priority", unit.optInt("priority")).put("placements", placements);
    }

    // A reward placement's adapter loads its ad by placement id (which the reports name for every
    // type); the image types show an image that opens a landing page.
    private static JSONObject classData(StandInServer server, JSONObject placement) throws JSONException {
        String id = placement.getString("placementId");
        JSONObject data = new JSONObject().put("placementId", id);
        if ("reward".equals(placement.optString("adType"))) {
            return data;
        }
        return data
                .put("imageUrl", imageUrl(server, placement.optString("title"), placement.optString("colour"), placement.optInt("width"), placement.optInt("height")))
                .put("clickUrl", pageUrl(server, placement.optString("title"), id));
    }

    // One video ad of a reward placement: a VAST with the video and an end card, and what a
    // click does.
    private static Object load(StandInServer server, Request request) throws Exception {
        JSONObject placement = server.adPlacements.get(request.body.optString("placementId"));
        if (placement == null || !"reward".equals(placement.optString("adType"))) {
            return StandInServer.fail(1004, "unknown placement");
        }
        String id = placement.getString("placementId");
        String title = placement.optString("title");
        String adId = "ad-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        JSONObject actions = new JSONObject();
        switch (placement.optString("action", "web")) {
            case "download":
                actions.put("adAction", new JSONObject().put("type", "download").put("downloadUrl", server.url() + "/ad/app.apk?id=" + enc(id)).put("scheme", ""));
                break;
            case "shop":
                actions.put("adAction", new JSONObject().put("type", "shop").put("downloadUrl", "")
                        .put("scheme", "market://details?id=" + placement.optString("appPackage", "com.example.game")));
                break;
            default:
                actions.put("webAction", new JSONObject().put("url", pageUrl(server, title, id)).put("title", title));
        }
        String width = String.valueOf(placement.optInt("width"));
        String height = String.valueOf(placement.optInt("height"));
        // VASTHelper takes the video from the first Creative and the end card from the second, and
        // keeps the document only once </VAST> is read.
        String vast = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"" + adId + "\"><InLine>"
                + "<AdSystem>BraneLin stand-in</AdSystem><AdTitle>" + xml(title) + "</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:05</Duration>"
                + "<VideoClicks><ClickThrough>" + xml(pageUrl(server, title, id)) + "</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile id=\"" + adId + "\" delivery=\"progressive\" type=\"video/mp4\" width=\"" + width
                + "\" height=\"" + height + "\">" + xml(server.url() + "/ad/video.mp4?id=" + enc(adId)) + "</MediaFile></MediaFiles>"
                + "</Linear></Creative><Creative><CompanionAds><Companion width=\"" + width + "\" height=\"" + height + "\">"
                + "<StaticResource creativeType=\"image/png\">"
                + xml(imageUrl(server, title, placement.optString("colour"), placement.optInt("width"), placement.optInt("height")))
                + "</StaticResource><CompanionClickThrough>" + xml(pageUrl(server, title, id)) + "</CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
        return new JSONObject().put("adId", adId).put("appName", title).put("vastXml", vast).put("actions", actions);
    }

    // Clicks, events and bid notices: kept as received, with the path and query added.
    private static Object record(StandInServer server, Request request) throws Exception {
        JSONObject entry = new JSONObject(request.body.toString()).put("path", request.path);
        for (Map.Entry<String, String> param : request.query.entrySet()) {
            entry.put(param.getKey(), param.getValue());
        }
        server.adEvents.add(entry);
        return new JSONObject().put("received", server.adEvents.size());
    }

    // The best bid among the request's jmopub biddings whose placement serves this ad type.
    private static Object bid(StandInServer server, Request request) throws Exception {
        JSONObject unsigned = new JSONObject(request.body.toString());
        unsigned.remove("sign");
        Map<String, String> flat = new TreeMap<>();
        flatten("", unsigned, false, flat);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : flat.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("secret=").append(SIGN_SECRET);
        if (!StandInServer.sha256(text.toString()).equals(request.body.optString("sign"))) {
            return StandInServer.fail(1003, "bad sign");
        }
        String adType = request.body.optString("ad_type");
        adType = "REWARDED_VIDEO".equals(adType) ? "reward" : adType.toLowerCase(Locale.ROOT);
        JSONObject config = request.body.optJSONObject("bidding_config");
        JSONArray biddings = config == null ? null : config.optJSONArray("biddings");
        JSONObject best = null;
        for (int i = 0; biddings != null && i < biddings.length(); i++) {
            JSONObject bidding = biddings.optJSONObject(i);
            JSONObject data = bidding == null ? null : bidding.optJSONObject("networkData");
            JSONObject placement = data == null ? null : server.adPlacements.get(data.optString("placementId"));
            if ("jmopub".equals(bidding == null ? null : bidding.optString("network")) && placement != null
                    && adType.equals(placement.optString("adType"))
                    && (best == null || placement.optDouble("price", 0) > best.optDouble("price", 0))) {
                best = placement;
            }
        }
        if (best == null) {
            return StandInServer.fail(1005, "no bid");
        }
        String notice = server.url() + "/bidding/notice?bidId=" + UUID.randomUUID().toString().replace("-", "") + "&price=${AUCTION_PRICE}";
        return new JSONObject().put("network", "jmopub").put("price", best.optDouble("price", 0))
                .put("adData", classData(server, best).toString())
                .put("extras", new JSONObject().put("nurl", notice + "&result=win").put("lurl", notice + "&result=loss&reason=${AUCTION_LOSS}"));
    }

    // SignUtils.signJson's flattening: "a.b" for object members, "a[0]" for array items, empty
    // strings in arrays left out.
    private static void flatten(String key, Object value, boolean inArray, Map<String, String> out) {
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String name = keys.next();
                flatten(key.isEmpty() ? name : key + "." + name, ((JSONObject) value).opt(name), false, out);
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                flatten(key + "[" + i + "]", ((JSONArray) value).opt(i), true, out);
            }
        } else if (value != null && !(inArray && "".equals(value))) {
            out.put(key, value.toString());
        }
    }

    // ------------------------------------------------------------------ creatives

    private static String imageUrl(StandInServer server, String text, String colour, int width, int height) {
        return server.url() + "/ad/image.png?text=" + enc(text) + "&colour=" + enc(colour) + "&w=" + width + "&h=" + height;
    }

    private static String pageUrl(StandInServer server, String title, String id) {
        return server.url() + "/ad/page?title=" + enc(title) + "&id=" + enc(id);
    }

    // A PNG of the asked size and colour with the word on it.
    private static Object image(Request request) throws Exception {
        int width = Math.max(1, Math.min(2048, parse(request.query.get("w"), 320)));
        int height = Math.max(1, Math.min(2048, parse(request.query.get("h"), 180)));
        Color colour;
        try {
            colour = Color.decode("#" + request.query.getOrDefault("colour", "808080"));
        } catch (NumberFormatException e) {
            return new Reply(400, "bad colour");
        }
        String text = request.query.getOrDefault("text", "");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        boolean light = colour.getRed() * 299 + colour.getGreen() * 587 + colour.getBlue() * 114 > 128000;
        g.setColor(light ? Color.BLACK : Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, Math.min(height / 3, width / Math.max(1, text.length())))));
        int textWidth = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (width - textWidth) / 2, (height + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, out.toByteArray(), "image/png");
    }

    // A landing page naming the ad and the query it was opened with (the SDK adds puid).
    private static Object page(Request request) {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(request.query).entrySet()) {
            params.append("<li>").append(xml(param.getKey())).append(": ").append(xml(param.getValue())).append("</li>");
        }
        String title = xml(request.query.getOrDefault("title", "Ad"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><ul>" + params + "</ul></body></html>";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // Not a playable video: an MP4 file-type box and a free box naming the ad. Robolectric's
    // media player never decodes it (tests register its media info with ShadowMediaPlayer).
    private static Object video(Request request) {
        byte[] note = ("stand-in video " + request.query.getOrDefault("id", "")).getBytes(StandardCharsets.UTF_8);
        ByteBuffer box = ByteBuffer.allocate(24 + 8 + note.length);
        box.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        box.putInt(8 + note.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(note);
        return new Reply(200, box.array(), "video/mp4");
    }

    // Not an installable app: a zip holding one text entry naming the placement.
    private static Object apk(Request request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("stand-in app of " + request.query.getOrDefault("id", "")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, out.toByteArray(), "application/vnd.android.package-archive");
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
