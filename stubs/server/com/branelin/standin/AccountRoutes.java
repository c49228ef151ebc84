// Stand-in routes of the backend's account service (/account/*): accounts and the identities
// linked to them, session and relogin tokens, the auth codes it "sends", passwords (as the MD5 the
// SDK sends), invite codes and WeChat sign-in codes.
package com.branelin.standin;

import com.branelin.standin.StandInServer.Reply;
import com.branelin.standin.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

class AccountRoutes {

    /**
     * Codes answered through StandInServer.fail; other refusals below use literal codes such as
     * 5001, 5003 or 5028.
     */
    static final int WRONG_CODE = 5012;
    static final int NO_ACCOUNT = 5013;
    static final int WRONG_PASSWORD = 5014;
    static final int BAD_SESSION = 5006;
    static final int TOO_FREQUENT = 5022;

    static void install(StandInServer server) {
        server.route("/account/login", request -> login(server, request));
        server.route("/account/link", request -> link(server, request));
        server.route("/account/unlink", request -> unlink(server, request));
        server.route("/account/logout", request -> {
            // Without the header nothing is removed, and the reply is the same (null) whether or
            // not the token was known.
            if (request.header("session-token") != null) {
                server.sessions.remove(request.header("session-token"));
            }
            return null;
        });
        // Answers the account id the session token maps to, or BAD_SESSION when the token is not a
        // live session.
        server.route("/account/token/verify", request -> server.sessions.containsKey(String.valueOf(request.query.get("token")))
                ? new JSONObject().put("game_account_id", server.sessions.get(request.query.get("token")))
                : StandInServer.fail(BAD_SESSION, "unknown token"));
        // The email pattern needs one '@', a dot after it and no spaces; the phone pattern takes 5
        // to 15 digits with an optional leading '+', so "+8613800000000" passes.
        server.route("/account/emailAuthCode/send", request -> sendCode(server, request.body.optString("email"), "[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
        server.route("/account/mobileAuthCode/send", request -> sendCode(server, request.body.optString("phone_number"), "\\+?\\d{5,15}"));
        server.route("/account/emailPassword/reset", request -> reset(server, request, "EMAIL", "email"));
        server.route("/account/mobilePassword/reset", request -> reset(server, request, "MOBILE", "phone_number"));
        // An unknown device gives an empty puid rather than a refusal; tourists is filled by
        // TOURIST_AUTH and CUSTOM_SVC_AUTH logins.
        server.route("/account/findTourist", request -> new JSONObject()
                .put("puid", server.tourists.getOrDefault(request.body.optString("device_id"), "")));
        server.route("/account/openId/get", request -> openId(server, request));
        server.route("/account/inviteCode/create", request -> inviteCode(server, request));
        server.route("/account/inviteCode/upload", request -> uploadInviteCode(server, request));
        server.route("/account/invitee/list", request -> {
            JSONObject account = server.accountOf(request);
            // An account with no invitees answers an empty array.
            return account == null ? StandInServer.fail(BAD_SESSION, "invalid session")
                    : new JSONObject().put("invitee_ids", account.optJSONArray("invitees") == null ? new JSONArray() : account.getJSONArray("invitees"));
        });
    }

    /** The account that holds this identity, or null. */
    static JSONObject holder(StandInServer server, String type, String id) {
        // Linear scan over every account; an identity matches by its link type and id, so one type
        // can appear on many accounts with different ids.
        for (JSONObject account : server.accounts.values()) {
            JSONObject links = account.optJSONObject("links");
            if (links != null && links.optJSONObject(type) != null && id.equals(links.optJSONObject(type).optString("id"))) {
                return account;
            }
        }
        return null;
    }

    // Checks the proof an auth method carries and gives the identity {type, id, nickname, avatar},
    // or a refusal.
    private static Object identity(StandInServer server, JSONObject link) throws Exception {
        String type = link.optString("type");
        String id = link.optString("id");
        // A missing auth or params object becomes empty, so every optString below yields ""
        // instead of throwing.
        JSONObject auth = link.optJSONObject("auth") == null ? new JSONObject() : link.getJSONObject("auth");
        JSONObject params = auth.optJSONObject("params") == null ? new JSONObject() : auth.getJSONObject("params");
        // The nickname falls back to the "name" param when "nickname" is absent.
        JSONObject identity = new JSONObject().put("type", type).put("id", id)
                .put("nickname", params.optString("nickname", params.optString("name"))).put("avatar", params.optString("avatar"));
        switch (auth.optString("method")) {
            case "EMAIL_CODE_AUTH":
            case "MOBILE_AUTH":
                // The code is looked up by the address (the link id) it was sent to; an empty code
                // is refused even if one is stored.
                if (params.optString("code").isEmpty() || !params.optString("code").equals(server.sentCodes.get(id))) {
                    return StandInServer.fail(WRONG_CODE, "wrong code");
                }
                // A code works once: after this, the same code answers WRONG_CODE.
                server.sentCodes.remove(id);
                // The password travels in the identity so addLink stores it on the link.
                return identity.put("password", params.optString("password"));
            case "EMAIL_PASSWORD_AUTH":
            case "MOBILE_PASSWORD_AUTH":
                // Password methods only sign in to an existing holder; they never create an
                // account.
                JSONObject holder = holder(server, type, id);
                if (holder == null) {
                    return StandInServer.fail(NO_ACCOUNT, "account not registered");
                }
                if (!params.optString("password").equals(holder.getJSONObject("links").getJSONObject(type).optString("password"))) {
                    return StandInServer.fail(WRONG_PASSWORD, "wrong password");
                }
                return identity;
            case "MOBILE_ONE_CLICK_AUTH":
                String token = params.optString("access_token");
                return token.isEmpty() ? StandInServer.fail(5003, "no access token")
                        : identity.put("id", token.substring(0, token.lastIndexOf('-') > 0 ? token.lastIndexOf('-') : token.length()));
            case "WECHAT_AUTH":
                String openId = params.optString("openid");
                // The login_token must equal the one openId last issued for this openid.
                if (openId.isEmpty() || !params.optString("login_token").equals(server.wechatTokens.get(openId))) {
                    return StandInServer.fail(5001, "wechat login refused");
                }
                return identity.put("id", openId);
            case "TOURIST_AUTH":
            case "CUSTOM_SVC_AUTH":
                String deviceId = params.optString("device_id");
                if (deviceId.isEmpty()) {
                    return StandInServer.fail(5028, "no device id");
                }
                // An empty link id is replaced by the device id, and the device is remembered so
                // findTourist can return it.
                if (id.isEmpty()) {
                    identity.put("id", deviceId);
                }
                server.tourists.put(deviceId, identity.getString("id"));
                return identity;
            case "DEVICE_AUTH":
                // Only a non-empty link id is checked here.
                return id.isEmpty() ? StandInServer.fail(5003, "no device id") : identity;
            case "FACEBOOK_AUTH":
            case "GOOGLE_PLAY_GAMES_AUTH":
            case "TWITTER_AUTH":
                // The proof is user_token, else id_token, else access_token; only its presence is
                // checked, never its value.
                String proof = params.optString("user_token", params.optString("id_token", params.optString("access_token")));
                if (id.isEmpty()) {
                    identity.put("id", params.optString("id"));
                }
                return proof.isEmpty() || identity.getString("id").isEmpty() ? StandInServer.fail(5003, "no token") : identity;
            default:
                return StandInServer.fail(5003, "unknown auth method");
        }
    }

    /**
     * Links are keyed by type, so an account holds one identity per type and a new one of that
     * type replaces the old.
     */
    private static void addLink(JSONObject account, JSONObject identity) throws JSONException {
        if (account.optJSONObject("links") == null) {
            account.put("links", new JSONObject());
        }
        JSONObject old = account.getJSONObject("links").optJSONObject(identity.getString("type"));
        // Keeps the stored password when the new identity brings none, so a code or token login
        // does not wipe a password set earlier.
        if (identity.optString("password").isEmpty() && old != null) {
            identity.put("password", old.optString("password"));
        }
        account.getJSONObject("links").put(identity.getString("type"), identity);
    }

    private static JSONObject accountReply(StandInServer server, JSONObject account, boolean isNew) throws Exception {
        // Each reply overwrites the account's relogin token, so any earlier relogin token stops
        // matching in login.
        String reloginToken = UUID.randomUUID().toString();
        account.put("relogin_token", reloginToken);
        JSONArray links = new JSONArray();
        JSONObject all = account.optJSONObject("links") == null ? new JSONObject() : account.getJSONObject("links");
        for (Iterator<String> types = all.keys(); types.hasNext(); ) {
            JSONObject link = all.getJSONObject(types.next());
            // Only type, id, nickname and avatar are echoed; stored passwords stay out of the
            // reply.
            links.put(new JSONObject().put("type", link.getString("type")).put("id", link.getString("id"))
                    .put("params", new JSONObject().put("nickname", link.optString("nickname")).put("avatar", link.optString("avatar"))));
        }
        return new JSONObject().put("game_account_id", account.getString("account_id"))
                .put("session_token", server.newSession(account)).put("new_account", isNew)
                .put("relogin", new JSONObject().put("account_type", account.getString("account_type"))
                        .put("account_id", account.getString("id")).put("token", reloginToken)
                        .put("expire_at", System.currentTimeMillis() + 30L * 24 * 3600 * 1000))
                .put("link_accounts", links);
    }

    private static Object login(StandInServer server, Request request) throws Exception {
        JSONObject link = request.body.optJSONObject("link_account");
        if (link == null) {
            return StandInServer.fail(5003, "link_account missing");
        }
        JSONObject auth = link.optJSONObject("auth");
        // Relogin scans all accounts for the token and compares only the token; expire_at is not
        // consulted here.
        if (auth != null && "RELOGIN_AUTH".equals(auth.optString("method"))) {
            String token = auth.optJSONObject("params") == null ? "" : auth.getJSONObject("params").optString("relogin_token");
            for (JSONObject account : server.accounts.values()) {
                if (token.equals(account.optString("relogin_token"))) {
                    return accountReply(server, account, false);
                }
            }
            return StandInServer.fail(BAD_SESSION, "relogin token expired");
        }
        Object identity = identity(server, link);
        // identity returns a Reply for any refusal, and it is passed straight back.
        if (identity instanceof Reply) {
            return identity;
        }
        JSONObject found = (JSONObject) identity;
        JSONObject account = holder(server, found.getString("type"), found.getString("id"));
        // The account is new only when no account already holds this type and id.
        boolean isNew = account == null;
        if (isNew) {
            account = server.newAccount(found.getString("type"), found.getString("id"));
        }
        addLink(account, found);
        return accountReply(server, account, isNew);
    }

    // An identity already held by another account is answered "linked before".
    private static Object link(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(BAD_SESSION, "invalid session");
        }
        JSONObject link = request.body.optJSONObject("linked_account");
        // A missing linked_account is turned into a refusal so it shares the Reply check below.
        Object identity = link == null ? StandInServer.fail(5003, "linked_account missing") : identity(server, link);
        if (identity instanceof Reply) {
            return identity;
        }
        JSONObject found = (JSONObject) identity;
        JSONObject holder = holder(server, found.getString("type"), found.getString("id"));
        // An identity held by another account gets a 200 reply with code 0 and message "linked
        // before", and no link is added; re-linking to the same account just replaces the link.
        if (holder != null && holder != account) {
            return new Reply(200, new JSONObject().put("state", new JSONObject().put("code", 0).put("msg", "linked before")).toString());
        }
        addLink(account, found);
        return null;
    }

    private static Object unlink(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(BAD_SESSION, "invalid session");
        }
        // unlink_all deletes the whole account and every session mapped to its id; otherwise only
        // the named link type goes, and an unknown type changes nothing.
        if (request.body.optBoolean("unlink_all")) {
            server.accounts.remove(account.getString("account_id"));
            server.sessions.values().removeIf(id -> id.equals(account.optString("account_id")));
        } else if (account.optJSONObject("links") != null) {
            account.getJSONObject("links").remove(request.body.optString("account_type"));
        }
        return null;
    }

    private static Object sendCode(StandInServer server, String target, String pattern) throws Exception {
        if (!target.matches(pattern)) {
            return StandInServer.fail(5015, "invalid address");
        }
        Long last = server.codeSentAt.get(target);
        // One code per address per 60 s: a second request 30,000 ms after the first is refused
        // with TOO_FREQUENT.
        if (last != null && System.currentTimeMillis() - last < 60_000) {
            return StandInServer.fail(TOO_FREQUENT, "code requested too often");
        }
        // nextInt(10_000) gives 0–9999 and %04d pads it, so 7 becomes "0007"; the code is stored
        // but never returned in the reply.
        String code = String.format("%04d", new java.security.SecureRandom().nextInt(10_000));
        server.sentCodes.put(target, code);
        server.codeSentAt.put(target, System.currentTimeMillis());
        return null;
    }

    private static Object reset(StandInServer server, Request request, String type, String field) throws Exception {
        String id = request.body.optString(field);
        String code = request.body.optString("code");
        // The code is checked before the account, so a wrong code answers WRONG_CODE even for an
        // unregistered address.
        if (code.isEmpty() || !code.equals(server.sentCodes.get(id))) {
            return StandInServer.fail(WRONG_CODE, "wrong code");
        }
        JSONObject holder = holder(server, type, id);
        if (holder == null) {
            return StandInServer.fail(NO_ACCOUNT, "account not registered");
        }
        // The code is consumed only once an account is found, so after NO_ACCOUNT the same code
        // still works.
        server.sentCodes.remove(id);
        holder.getJSONObject("links").getJSONObject(type).put("password", request.body.optString("new_password"));
        return null;
    }

    // A WeChat code names the WeChat user of the app it was issued for; each code works once.
    private static Object openId(StandInServer server, Request request) throws Exception {
        String code = request.body.optString("code");
        // The code must start with "wxcode-" and not have been seen before; a set's add returns
        // false for a repeat, so each code works once.
        if (!code.startsWith("wxcode-") || !server.usedWechatCodes.add(code)) {
            return StandInServer.fail(5001, "invalid code");
        }
        // The openid depends only on the code up to its last '-', so "wxcode-app1-1" and
        // "wxcode-app1-2" give the same openid; each call issues a fresh token that replaces the
        // previous one.
        String openId = "o" + StandInServer.sha256(code.substring(0, code.lastIndexOf('-'))).substring(0, 16);
        String token = UUID.randomUUID().toString();
        server.wechatTokens.put(openId, token);
        return new JSONObject().put("openid", openId).put("login_token", token);
    }

    private static Object inviteCode(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(BAD_SESSION, "invalid session");
        }
        if (!account.has("invite_code")) {
            // Made once per account: the first eight characters of sha256 of "invite" plus the
            // account id, upper-cased, so repeat calls return the same code.
            account.put("invite_code", StandInServer.sha256("invite" + account.getString("account_id")).substring(0, 8).toUpperCase());
        }
        return new JSONObject().put("code", account.getString("invite_code"));
    }

    private static Object uploadInviteCode(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(BAD_SESSION, "invalid session");
        }
        String code = request.body.optString("code");
        for (JSONObject inviter : server.accounts.values()) {
            // Codes match case-insensitively, so a lower-cased copy of the upper-cased code still
            // works.
            if (code.equalsIgnoreCase(inviter.optString("invite_code"))) {
                // An account may not use its own code, and may be invited only once.
                if (inviter == account || account.has("invited_by")) {
                    return StandInServer.fail(5030, "invite code not allowed");
                }
                account.put("invited_by", inviter.getString("account_id"));
                // The invitee id is stored as a number, so account_id must parse as a long.
                inviter.append("invitees", Long.parseLong(account.getString("account_id")));
                return new JSONObject().put("invitor_game_account_id", inviter.getString("account_id"));
            }
        }
        return StandInServer.fail(5029, "unknown invite code");
    }
}
