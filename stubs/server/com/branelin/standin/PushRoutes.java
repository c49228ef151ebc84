// Stand-in routes of the push server (/v1/*) and of the customer-service host's unread tickets.
package com.branelin.standin;

import com.branelin.standin.StandInServer.Request;

import org.json.JSONObject;

import java.util.UUID;

class PushRoutes {

    static void install(StandInServer server) {
        server.route("/v1/init", request -> init(server, request));
        server.route("/v1/passThrough", request -> device(server, request) == null
                ? StandInServer.fail(1401, "unauthorized") : new JSONObject().put("deviceId", device(server, request).getString("deviceId")));
        server.route("/v1/setAlias", request -> mark(server, request, "aliases", request.body.optString("aliasName")));
        server.route("/v1/setTags", request -> mark(server, request, "tags", request.body.optString("tagName")));
        server.route("/api/tickets/uncomplete", request -> server.accountOf(request) == null
                ? StandInServer.fail(1002, "invalid session")
                : new JSONObject().put("unread", server.accountOf(request).optInt("unread_tickets")));
    }

    // A device registers with the app's id and secret and gets a bearer token.
    private static Object init(StandInServer server, Request request) throws Exception {
        String auth = String.valueOf(request.header("Authorization"));
        String[] app = auth.split(":", 2);
        if (app.length != 2 || !app[1].equals(server.pushApps.get(app[0]))) {
            return StandInServer.fail(1006, "unknown app");
        }
        String openDeviceId = request.body.optString("openDeviceId");
        if (openDeviceId.isEmpty() || request.body.optString("regId").isEmpty()) {
            return StandInServer.fail(1001, "openDeviceId and regId required");
        }
        String token = UUID.randomUUID().toString();
        JSONObject device = new JSONObject().put("deviceId", "dev-" + StandInServer.sha256(openDeviceId).substring(0, 12))
                .put("regId", request.body.getString("regId")).put("platform", request.body.optString("platform"));
        server.pushDevices.put(token, device);
        return new JSONObject().put("token", token).put("deviceId", device.getString("deviceId"));
    }

    private static JSONObject device(StandInServer server, Request request) {
        String auth = String.valueOf(request.header("Authorization"));
        return auth.startsWith("Bearer ") ? server.pushDevices.get(auth.substring(7)) : null;
    }

    private static Object mark(StandInServer server, Request request, String key, String value) throws Exception {
        JSONObject device = device(server, request);
        if (device == null) {
            return StandInServer.fail(1401, "unauthorized");
        }
        if (value.isEmpty()) {
            return StandInServer.fail(1001, key + " empty");
        }
        device.append(key, value);
        return new JSONObject().put("deviceId", device.getString("deviceId"));
    }
}
