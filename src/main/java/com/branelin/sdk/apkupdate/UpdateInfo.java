/*
 * Parses the update_info JSON of the config reply into plain fields, a ShopInfo for the shop entry
 * and the raw files array. fromJson reads every key with opt calls, so a missing key gives an
 * empty string or false instead of an exception; only text that is not a JSON object makes it
 * throw. getFile scans the kept array each time it is called and wraps the first entry with a
 * matching type in a FileInfo.
 */
package com.branelin.sdk.apkupdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config reply's update_info:
 * {"method":"DOWNLOAD"|"SHOP","message":"..","force_update":false,
 * "shop":{"url":"..","package_name":".."},"files":[{"type":"APK","url":"http..","md5":".."}]}
 */
public class UpdateInfo {

    private String method;
    private String message;
    private boolean forceUpdate;
    private ShopInfo shop;
    private JSONArray files;

    public static UpdateInfo fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        UpdateInfo info = new UpdateInfo();
        info.method = object.optString("method");
        info.message = object.optString("message");
        info.forceUpdate = object.optBoolean("force_update");
        JSONObject shop = object.optJSONObject("shop");
        // A missing or non-object shop still yields a ShopInfo over an empty object, so after
        // fromJson getShop is not null and its getters return empty strings.
        info.shop = new ShopInfo(shop == null ? new JSONObject() : shop);
        // Stays null when files is absent or not an array, which is why getFile checks for null
        // first.
        info.files = object.optJSONArray("files");
        return info;
    }

    public String getMethod() {
        return method;
    }

    public String getMessage() {
        return message;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public ShopInfo getShop() {
        return shop;
    }

    /**
     * The first file of the given type, or null when there is none.
     */
    public FileInfo getFile(String type) {
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            // Entries that are not objects are skipped, and the type match is case-sensitive, so
            // "apk" does not match "APK"; type must not be null once an object entry is reached.
            if (file != null && type.equals(file.optString("type"))) {
                // A new FileInfo is built on each call, and a missing url or md5 comes back as an
                // empty string.
                return new FileInfo(file);
            }
        }
        return null;
    }

    public static class ShopInfo {
        private final String url;
        private final String packageName;

        ShopInfo(JSONObject shop) {
            url = shop.optString("url");
            packageName = shop.optString("package_name");
        }

        public String getUrl() {
            return url;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static class FileInfo {
        private final String url;
        private final String md5;

        FileInfo(JSONObject file) {
            url = file.optString("url");
            md5 = file.optString("md5");
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }
    }
}
