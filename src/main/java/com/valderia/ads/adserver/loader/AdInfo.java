/*
 * Reads one server ad out of a JSONObject into final fields, once, in the constructor, and the
 * getters just return them. Missing string keys become empty strings through optString. Missing
 * objects leave actions, adAction or webAction null, so callers must null-check getActions() and
 * both of its parts, but not the strings. No equals or hashCode is defined, so instances compare
 * by identity.
 */
package com.valderia.ads.adserver.loader;

import org.json.JSONObject;

/**
 * One ad of the own ad server: {adId, appName, vastXml, actions{adAction{type, downloadUrl,
 * scheme}, webAction{url, title}}}. type is "download" (an APK) or "shop" (a store scheme).
 */
public class AdInfo {
    private final String adId;
    private final String appName;
    private final String vastXml;
    private final Actions actions;

    /**
     * Absent or wrongly typed keys throw nothing, because the opt methods return a default
     * instead. For example, {"adId":"a1"} gives an empty appName and vastXml and a null actions.
     */
    public AdInfo(JSONObject json) {
        adId = json.optString("adId");
        appName = json.optString("appName");
        vastXml = json.optString("vastXml");
        JSONObject actionsJson = json.optJSONObject("actions");
        actions = actionsJson == null ? null : new Actions(actionsJson);
    }

    public String getAdId() {
        return adId;
    }

    public String getAppName() {
        return appName;
    }

    public String getVastXml() {
        return vastXml;
    }

    public Actions getActions() {
        return actions;
    }

    /**
     * Each part may be absent on its own: an actions object holding only webAction gives a null
     * getAdAction() and a usable getWebAction().
     */
    public static class Actions {
        private final AdAction adAction;
        private final WebAction webAction;

        Actions(JSONObject json) {
            JSONObject ad = json.optJSONObject("adAction");
            JSONObject web = json.optJSONObject("webAction");
            adAction = ad == null ? null : new AdAction(ad);
            webAction = web == null ? null : new WebAction(web);
        }

        public AdAction getAdAction() {
            return adAction;
        }

        public WebAction getWebAction() {
            return webAction;
        }
    }

    public static class AdAction {
        private final String type;
        private final String downloadUrl;
        private final String scheme;

        /**
         * type is not checked against known values here; whatever string arrives, including an
         * empty one, is kept as given.
         */
        AdAction(JSONObject json) {
            type = json.optString("type");
            downloadUrl = json.optString("downloadUrl");
            scheme = json.optString("scheme");
        }

        public String getType() {
            return type;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getScheme() {
            return scheme;
        }
    }

    public static class WebAction {
        private final String url;
        private final String title;

        WebAction(JSONObject json) {
            url = json.optString("url");
            title = json.optString("title");
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
