/*
 * Exercises the Unity plugin's login, linking, session and invite-code calls against the test
 * server and checks the login tokens they return. A token is JSON with accountID, sessionToken and
 * a linkedAccount list. accountId and linked read these, so tests compare accounts and the ordered
 * list of linked account types. Auth codes are read from or planted in server.sentCodes.
 * Third-party sign-ins are answered by answerGoogleSignIn and answerWeChat, which drive the
 * activity each flow starts. Every new email, phone or client ID draws on the shared counter next.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.branelin.sdk.info.SdkInfo;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.mopub.MopubUnityPlugin;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Login, account linking, session and invite-code jobs, as a Unity game calls them. */
public class LoginJobsTest extends PluginTest {

    private static long next = System.currentTimeMillis() % 1_000_000_000L;

    @Test
    public void loginFallsBackToDeviceWhenTheDistributorsSignInIsNotConfigured() throws Exception {
        initSdk();
        // With no sign-in configured for the distributor, login falls back to device login, and
        // the token lists type 1.
        MopubUnityPlugin.login();
        String token = await("sdkLoginSuccess");
        assertTrue(linked(token).contains(1));
        assertEquals(token, MopubUnityPlugin.currentAccessToken());
    }

    @Test
    public void loginSignsInWithTheDistributorsGooglePlayGames() throws Exception {
        initSdk();
        // A fresh client ID turns on Google Play Games sign-in for this test. The old value goes
        // back in finally.
        Object old = setting("google_play_games_client_id", "client-" + (++next));
        try {
            MopubUnityPlugin.login();
            answerGoogleSignIn();
            // Here the token lists type 3 alone, with no device type.
            assertEquals(List.of(3), linked(await("sdkLoginSuccess")));
        } finally {
            setting("google_play_games_client_id", old);
        }
    }

    @Test
    public void deviceAndVisitorLoginsGiveTheirAccounts() throws Exception {
        String device = loginWithDevice();
        assertTrue(linked(device).contains(1));
        MopubUnityPlugin.loginWithVisitor();
        String visitor = await("sdkLoginVisitorSuccess");
        assertTrue(linked(visitor).contains(8));
        // The device and visitor logins must produce different accounts.
        assertNotEquals(accountId(device), accountId(visitor));
    }

    @Test
    public void emailCodeLoginCreatesTheAccountAndThePasswordLogsInAgain() throws Exception {
        initSdk();
        String email = newEmail();
        MopubUnityPlugin.fetchEmailAuthCode(email);
        await("fetchEmailAuthCodeSuccess");
        // The code the server recorded for this email completes the first login, which creates the
        // account. The second login passes no code and relies on the password alone.
        MopubUnityPlugin.loginWithEmail(email, "secret1", server.sentCodes.get(email));
        String first = await("sdkLoginEmailSuccess");
        assertEquals(List.of(7), linked(first));
        MopubUnityPlugin.loginWithEmail(email, "secret1", null, "ACTIVE01");
        assertEquals(accountId(first), accountId(await("sdkLoginEmailSuccess")));
    }

    @Test
    public void mobileCodeLoginGivesAMobileAccount() throws Exception {
        initSdk();
        String phone = newPhone();
        MopubUnityPlugin.fetchMobileAuthCode(phone);
        await("fetchMobileAuthCodeSuccess");
        MopubUnityPlugin.loginWithMobile(phone, server.sentCodes.get(phone));
        assertEquals(List.of(6), linked(await("sdkLoginMobileSuccess")));
    }

    @Test
    public void weChatLoginAsksWeChatOnceThenUsesTheSavedLogin() throws Exception {
        initSdk();
        Object old = setting("wechat_appid", "wx" + (++next));
        try {
            MopubUnityPlugin.loginWithWeChat();
            // answerWeChat builds the entry activity that WeChat would start. The second login
            // below gets no answer and must still reach the same account.
            answerWeChat();
            String first = await("sdkLoginWeChatSuccess");
            assertEquals(List.of(5), linked(first));
            MopubUnityPlugin.loginWithWeChat("ACTIVE01");
            assertEquals(accountId(first), accountId(await("sdkLoginWeChatSuccess")));
        } finally {
            setting("wechat_appid", old);
        }
    }

    @Test
    public void resetPasswordWithEmailReplacesThePassword() throws Exception {
        String email = newEmail();
        String account = accountId(newEmailAccount(email, "old-pass"));
        MopubUnityPlugin.fetchEmailAuthCode(email);
        await("fetchEmailAuthCodeSuccess");
        // A fresh code sets the new password. The login that follows passes a null code, so only
        // the new password can succeed.
        MopubUnityPlugin.resetPasswordWithEmail(email, server.sentCodes.get(email), "new-pass");
        await("resetPasswordWithEmailSuccess");
        MopubUnityPlugin.loginWithEmail(email, "new-pass", null);
        assertEquals(account, accountId(await("sdkLoginEmailSuccess")));
    }

    @Test
    public void sessionTokenVerifiesAndLogoutEndsTheSession() throws Exception {
        String token = newEmailAccount(newEmail(), "secret1");
        String session = new JSONObject(token).getString("sessionToken");
        MopubUnityPlugin.verifySessionToken(session);
        await("verifySessionTokenSuccess");
        MopubUnityPlugin.logout();
        await("sdkLogoutSuccess");
        // After logout the current token is empty, and the server no longer holds the session.
        assertEquals("", MopubUnityPlugin.currentAccessToken());
        assertFalse(server.sessions.containsKey(session));
    }

    @Test
    public void linkEmailAddsTheEmailToTheAccount() throws Exception {
        String account = accountId(newMobileAccount());
        String email = newEmail();
        MopubUnityPlugin.fetchEmailAuthCode(email);
        await("fetchEmailAuthCodeSuccess");
        MopubUnityPlugin.linkEmail(email, "secret1", server.sentCodes.get(email));
        await("sdkLinkEmailSuccess");
        // The mobile account gains the email, and the linked types come back ordered 6 then 7.
        assertEquals(List.of(6, 7), linked(MopubUnityPlugin.currentAccessToken()));
        MopubUnityPlugin.loginWithEmail(email, "secret1", null);
        assertEquals(account, accountId(await("sdkLoginEmailSuccess")));
    }

    @Test
    public void linkMobileAddsTheNumberToTheAccount() throws Exception {
        newEmailAccount(newEmail(), "secret1");
        String phone = newPhone();
        MopubUnityPlugin.fetchMobileAuthCode(phone);
        await("fetchMobileAuthCodeSuccess");
        MopubUnityPlugin.linkMobile(phone, server.sentCodes.get(phone));
        await("sdkLinkMobileSuccess");
        assertEquals(List.of(6, 7), linked(MopubUnityPlugin.currentAccessToken()));
    }

    @Test
    public void linkFacebookAddsTheFacebookUser() throws Exception {
        newEmailAccount(newEmail(), "secret1");
        // The Facebook user is the same in every test, so any account already holding it is
        // released before this link.
        freeOnServer("FACEBOOK");
        MopubUnityPlugin.linkFacebook();
        await("sdkLinkFacebookSuccess");
        assertEquals(List.of(4, 7), linked(MopubUnityPlugin.currentAccessToken()));
    }

    @Test
    public void linkWeChatAddsTheWeChatUserAndLogsInWithIt() throws Exception {
        String account = accountId(newEmailAccount(newEmail(), "secret1"));
        Object old = setting("wechat_appid", "wx" + (++next));
        try {
            MopubUnityPlugin.linkWeChat();
            answerWeChat();
            await("sdkLinkWeChatSuccess");
            String token = MopubUnityPlugin.currentAccessToken();
            assertEquals(account, accountId(token));
            assertEquals(List.of(5, 7), linked(token));
        } finally {
            setting("wechat_appid", old);
        }
    }

    @Test
    public void linkGoogleAddsThePlayGamesPlayer() throws Exception {
        String account = accountId(newEmailAccount(newEmail(), "secret1"));
        Object old = setting("google_play_games_client_id", "client-" + (++next));
        try {
            MopubUnityPlugin.linkGoogle();
            answerGoogleSignIn();
            // A Google link answers with sdkLinkGameCenterSuccess, and its payload is the updated
            // token.
            String token = await("sdkLinkGameCenterSuccess");
            assertEquals(account, accountId(token));
            assertEquals(List.of(3, 7), linked(token));
        } finally {
            setting("google_play_games_client_id", old);
        }
    }

    @Test
    public void inviteCodesLinkTheInviteeToTheInviter() throws Exception {
        String inviterEmail = newEmail();
        String inviter = accountId(newEmailAccount(inviterEmail, "secret1"));
        // The inviter creates the code while logged in. newMobileAccount then makes the invitee
        // the current account, and uploading answers with the inviter's account ID. After logging
        // back in as the inviter, the invitee list is a one-element JSON array.
        MopubUnityPlugin.createInviteCode();
        String code = await("createInviteCodeSuccess");
        String invitee = accountId(newMobileAccount());
        MopubUnityPlugin.uploadInviteCode(code);
        assertEquals(inviter, await("uploadInviteCodeSuccess"));
        MopubUnityPlugin.loginWithEmail(inviterEmail, "secret1", null);
        await("sdkLoginEmailSuccess");
        MopubUnityPlugin.fetchInviteeList();
        assertEquals(new JSONArray().put(invitee).toString(), await("fetchInviteeListSuccess"));
    }

    @Test
    public void onRoleLoadedReportsTheRoleToTheOppoGameCenter() throws Exception {
        initSdk();
        // A distributor without a role report ends its report, so the next one still runs.
        MopubUnityPlugin.onRoleLoaded("r41", "Knight", "s7", "Server 7", "guild", "zone 3", 5, 1200);
        UnityHost.runFor(200);
        // The distributor is switched only after the first report, and the last report is cleared,
        // so only the r42 call can satisfy the checks.
        Object old = setting("distributor", "OPPO");
        GameCenterSDK.lastRoleReport = null;
        try {
            MopubUnityPlugin.onRoleLoaded("r42", "Knight", "s7", "Server 7", "guild", "zone 3", 5, 1200);
            // Polls at most 100 times with 20 ms of host time each, about 2 s, until a report
            // appears.
            for (int i = 0; i < 100 && GameCenterSDK.lastRoleReport == null; i++) {
                UnityHost.runFor(20);
            }
            ReportUserGameInfoParam report = GameCenterSDK.lastRoleReport;
            assertNotNull("no role report", report);
            assertEquals(List.of("r42", "Knight", "s7", "Server 7", "zone 3"),
                    List.of(report.roleId, report.roleName, report.realmId, report.realmName, report.chapter));
            // The level 5 and the 1200 passed to onRoleLoaded arrive in ext as pointValue and
            // combatValue.
            assertEquals(Map.of("combatValue", 1200, "pointValue", 5), report.ext);
        } finally {
            GameCenterSDK.lastRoleReport = null;
            setting("distributor", old);
        }
    }

    // ---- error paths ----

    @Test
    public void wrongPasswordAndWrongCodeAreRefused() throws Exception {
        String email = newEmail();
        newEmailAccount(email, "secret1");
        MopubUnityPlugin.loginWithEmail(email, "not-it", null);
        // A wrong password is refused with domain code 5014. A code that differs from the one
        // planted for the phone gives 5012.
        assertEquals(5014, new JSONObject(await("sdkLoginEmailFailed")).getInt("domainCode"));
        String phone = newPhone();
        server.sentCodes.put(phone, "424242");
        MopubUnityPlugin.loginWithMobile(phone, "000000");
        assertEquals(5012, new JSONObject(await("sdkLoginMobileFailed")).getInt("domainCode"));
    }

    @Test
    public void cancelledSignInsFailWithCodeTwoOrLoginFallsBackToDevice() throws Exception {
        initSdk();
        Object oldClient = setting("google_play_games_client_id", "client-" + (++next));
        Object old = setting("wechat_appid", "wx" + (++next));
        // These static flags make the Google, Facebook and WeChat flows cancel. A cancelled Google
        // sign-in in login falls back to device login, while the Facebook link and WeChat login
        // fail with client code 2. All flags are reset in finally.
        GoogleSignIn.cancelSignIn = true;
        LoginManager.cancelLogin = true;
        WXAPIFactory.cancelAuth = true;
        try {
            MopubUnityPlugin.login();
            answerGoogleSignIn();
            assertTrue(linked(await("sdkLoginSuccess")).contains(1));
            MopubUnityPlugin.linkFacebook();
            assertEquals(2, new JSONObject(await("sdkLinkFacebookSuccessFailed")).getInt("clientCode"));
            MopubUnityPlugin.loginWithWeChat();
            answerWeChat();
            assertEquals(2, new JSONObject(await("sdkLoginWeChatFailed")).getInt("clientCode"));
        } finally {
            GoogleSignIn.cancelSignIn = false;
            LoginManager.cancelLogin = false;
            WXAPIFactory.cancelAuth = false;
            setting("google_play_games_client_id", oldClient);
            setting("wechat_appid", old);
        }
    }

    @Test
    public void anExpiredSessionIsRefused() throws Exception {
        String session = new JSONObject(newEmailAccount(newEmail(), "secret1")).getString("sessionToken");
        // Removing the session on the server makes it expire. Both the verify call and
        // createInviteCode then fail with domain code 5006.
        server.sessions.remove(session);
        MopubUnityPlugin.verifySessionToken(session);
        assertEquals(5006, new JSONObject(await("verifySessionTokenFailed")).getInt("domainCode"));
        MopubUnityPlugin.createInviteCode();
        assertEquals(5006, new JSONObject(await("createInviteCodeFailed")).getInt("domainCode"));
    }

    @Test
    public void linkingAnEmailThatAnotherAccountHoldsFails() throws Exception {
        String email = newEmail();
        newEmailAccount(email, "secret1");
        // The new mobile account becomes current and tries to link an email the first account
        // holds. The link fails with client code 5, and the token still lists only type 6.
        newMobileAccount();
        MopubUnityPlugin.fetchEmailAuthCode(email);
        await("fetchEmailAuthCodeSuccess");
        MopubUnityPlugin.linkEmail(email, "secret1", server.sentCodes.get(email));
        assertEquals(5, new JSONObject(await("sdkLinkEmailSuccessFailed")).getInt("clientCode"));
        assertEquals(List.of(6), linked(MopubUnityPlugin.currentAccessToken()));
    }

    // ---- helpers ----

    private static String newEmail() {
        return "player" + (++next) + "@example.com";
    }

    private static String newPhone() {
        return "+86" + (++next);
    }

    /** Logs in a new email account; its code is set on the server as if the player had received it. */
    private static String newEmailAccount(String email, String password) throws InterruptedException {
        initSdk();
        // Planting 424242 as the sent code skips the fetch. The login with that code creates the
        // account.
        server.sentCodes.put(email, "424242");
        MopubUnityPlugin.loginWithEmail(email, password, "424242");
        return await("sdkLoginEmailSuccess");
    }

    /** Logs in a new mobile account the same way. */
    private static String newMobileAccount() throws InterruptedException {
        initSdk();
        String phone = newPhone();
        // The same planted code is used for the phone, so the login below needs no fetch.
        server.sentCodes.put(phone, "424242");
        MopubUnityPlugin.loginWithMobile(phone, "424242", "ACTIVE01", true);
        return await("sdkLoginMobileSuccess");
    }

    private static String accountId(String tokenJson) throws JSONException {
        return new JSONObject(tokenJson).getString("accountID");
    }

    /** The linked account types the token JSON lists, in its order. */
    private static List<Integer> linked(String tokenJson) throws JSONException {
        List<Integer> types = new ArrayList<>();
        // A token without linkedAccount yields an empty list rather than an error.
        JSONObject linked = new JSONObject(tokenJson).optJSONObject("linkedAccount");
        JSONArray accounts = linked == null ? new JSONArray() : linked.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            types.add(accounts.getJSONObject(i).getInt("accountType"));
        }
        return types;
    }

    /** The stand-in's Facebook user is the same in every test: release it from the account holding it. */
    private static void freeOnServer(String type) {
        // Removes the given type key from the links of every server account that has links.
        for (JSONObject account : server.accounts.values()) {
            if (account.optJSONObject("links") != null) {
                account.optJSONObject("links").remove(type);
            }
        }
    }

    /** WeChat answers by starting the app's WXEntryActivity; Android would create it. */
    private static void answerWeChat() throws InterruptedException {
        // Polls the application's started activities for up to 15 s. getNextStartedActivity
        // consumes each intent it returns, so intents for other activities are skipped for good.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity")) {
                // Building and setting up the entry activity with the intent lets it handle the
                // sign-in answer as it would on a device.
                Robolectric.buildActivity(com.branelin.sdk.wxapi.WXEntryActivity.class, intent).setup();
                return;
            }
            UnityHost.runFor(20);
        }
        fail("WeChat was not asked to sign in");
    }

    /** The player signs in on Google's screen: its intent goes back as the activity result. */
    private void answerGoogleSignIn() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The request's own intent goes back as the result data with RESULT_OK, as if the
            // player had finished signing in.
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            if (request != null) {
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
                return;
            }
            UnityHost.runFor(20);
        }
        fail("Google sign-in was not started");
    }
}
