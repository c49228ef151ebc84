/*
 * Drives the UI module's real-name and login views directly on the game activity. Each test logs
 * in an account through MopubUnityPlugin, opens a view through BranelinSDKUIRealNameManager or
 * BranelinSDKUILoginManager, fills in and clicks its widgets, and checks both the listener's
 * answers (Results) and the test server's records. Views count as found only when they are shown
 * in the activity's content, and type and click run the host briefly so the view's handlers
 * finish. Some tests swap SdkInfo settings, the cached distributor and the one-click key, and
 * restore them in finally. Prevention opened by the real-name views is stopped after each test so
 * its minute checks cannot touch the next one.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.gameterm.WebViewActivity;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.mopub.MopubUnityPlugin;
import com.ralradex.ui.portrait.realname.R;
import com.ui.core.BranelinSDKUICommon.ManagerType;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.login.BranelinSDKUILoginAccessToken;
import com.ui.core.login.BranelinSDKUILoginManager;
import com.ui.core.login.CommonLoginView;
import com.ui.core.realname.BranelinSDKUIRealNameManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The UI module's login and real-name views (UI_Module "portrait"), called directly with the game
 * activity as a game does.
 */
public class UiJobsTest extends PluginTest {

    /**
     * Seeded from nanoTime mod 10,000,000, times 10, so phone numbers and emails differ between
     * runs. Each newPhone or emailAccount call takes the next value.
     */
    private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() % 10_000_000L * 10);
    private static final LocalDate ADULT = LocalDate.of(1990, 1, 1);

    /** The real-name views open play-time prevention; each test ends with it stopped. */
    @After
    public void stopPrevention() {
        BranelinSDKRealNameManager.getInstance().closePrevention();
    }

    @Test
    public void showRealNameViewVerifiesThroughTheFormAndLetsThePlayerIn() throws Exception {
        // The returned object is the server's live record, so the birthday written on verification
        // can be read from it.
        JSONObject account = emailAccount();
        Results<Object, Object> results = new Results<>();
        BranelinSDKUIRealNameManager.getInstance().showRealNameView(activity, results);
        waitFor("btn_confirm_realName", () -> find(R.id.btn_confirm_realName) != null);
        type(R.id.et_name, "Zhang San");
        type(R.id.et_idnum, idCard(ADULT));
        click(R.id.iv_read);
        click(R.id.btn_confirm_realName);
        waitFor("the answer", () -> !results.isEmpty());
        // The listener's success value is null here, so the recorded text is "success null". The
        // form must then be gone.
        assertEquals("success null", results.get(0));
        assertEquals("1990-01-01", account.getString("birthday"));
        assertNull(find(R.id.btn_confirm_realName));
    }

    @Test
    public void showRealNameViewLetsAPlayerInAgainInALaterCheckAndKeepsOneMinuteCheck() throws Exception {
        JSONObject account = emailAccount();
        // The age is 12 years and a month, so the account is a minor.
        MopubUnityPlugin.realnameAuthentication("Li Si", idCard(LocalDate.now().minusYears(12).minusMonths(1)));
        await("realnameAuthenticationSuccess");
        Results<Object, Object> first = new Results<>();
        BranelinSDKUIRealNameManager.getInstance().showRealNameView(activity, first);
        waitFor("the first answer", () -> !first.isEmpty());
        Results<Object, Object> second = new Results<>();
        BranelinSDKUIRealNameManager.getInstance().showRealNameView(activity, second);
        waitFor("the second answer", () -> !second.isEmpty());
        // The second view for an already verified account answers success at once, with no form.
        assertEquals(List.of("success null"), second);

        // A full day of play on the server makes the next minute checks show the limit hint. Two
        // simulated minutes then pass.
        account.put("online_ms", 24 * 3600 * 1000L);
        for (int minute = 0; minute < 2; minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            UnityHost.runFor(500);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        int hints = 0;
        // Counts the content children holding the limit hint's confirm button. A count of exactly
        // 1 means the two views run one minute check between them, not one each.
        for (int i = 0; i < content.getChildCount(); i++) {
            hints += content.getChildAt(i).findViewById(R.id.btn_confirm_height) != null ? 1 : 0;
        }
        assertEquals(1, hints);
    }

    @Test
    public void showRealNameViewForAnUnverifiedAccountEndsTheEarlierViewsMinuteCheck() throws Exception {
        // The first account is verified as an adult. The second, logged in next, is unverified, so
        // its view shows the form.
        emailAccount();
        MopubUnityPlugin.realnameAuthentication("Zhang San", idCard(ADULT));
        await("realnameAuthenticationSuccess");
        Results<Object, Object> first = new Results<>();
        BranelinSDKUIRealNameManager.getInstance().showRealNameView(activity, first);
        waitFor("the first answer", () -> !first.isEmpty());
        emailAccount();
        Results<Object, Object> second = new Results<>();
        BranelinSDKUIRealNameManager.getInstance().showRealNameView(activity, second);
        waitFor("btn_confirm_realName", () -> find(R.id.btn_confirm_realName) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        UnityHost.runFor(500);
        // After a minute, the first listener still holds only its one answer and the second none.
        // The earlier view's minute check neither answered again nor acted for the new account.
        assertEquals(List.of("success null"), first);
        assertTrue(second.isEmpty());
    }

    @Test
    public void theRealNameFormRefusesAnUntickedAgreementAndBadInputBeforeAnyRequest() throws Exception {
        emailAccount();
        BranelinSDKUIRealNameManager.getInstance().showRealNameView(activity, new Results<>());
        waitFor("btn_confirm_realName", () -> find(R.id.btn_confirm_realName) != null);
        // The request count is taken before the form is used, so requested() looks only at
        // requests made afterwards.
        int requests = server.received.size();
        type(R.id.et_name, "Zhang San");
        type(R.id.et_idnum, idCard(ADULT));
        // The agreement is not ticked yet, so confirming only shows the agreement toast.
        click(R.id.btn_confirm_realName);
        assertEquals("请先阅读并同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        // Ticks the agreement. Each later refusal then comes from the ID field's own checks: an
        // empty number, then a month of 13.
        click(R.id.iv_read);
        type(R.id.et_idnum, "");
        click(R.id.btn_confirm_realName);
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.et_idnum, "11010119901301123X"); // month 13
        click(R.id.btn_confirm_realName);
        assertEquals("身份证格式有误", ShadowToast.getTextOfLatestToast());
        // None of the refusals may send an idCardIdentify request, and the form stays open.
        assertFalse(String.valueOf(server.received), requested(requests, "idCardIdentify"));
        assertNotNull(find(R.id.btn_confirm_realName));
    }

    @Test
    public void showRealNameViewStopsAMinorPastTheDailyLimitWithTheHint() throws Exception {
        JSONObject account = emailAccount();
        MopubUnityPlugin.realnameAuthentication("Li Si", idCard(LocalDate.now().minusYears(12).minusMonths(1)));
        await("realnameAuthenticationSuccess");
        account.put("online_ms", 24 * 3600 * 1000L);
        Results<Object, Object> results = new Results<>();
        BranelinSDKUIRealNameManager.getInstance().showRealNameView(activity, results);
        waitFor("btn_confirm_height", () -> find(R.id.btn_confirm_height) != null);
        // The limit hint carries non-empty content, and the listener stays unanswered until the
        // hint is confirmed.
        assertFalse(((TextView) find(R.id.tv_height_hint_content)).getText().toString().isEmpty());
        assertTrue(results.isEmpty());
        click(R.id.btn_confirm_height);
        // Confirming the hint answers "failed null" and closes it.
        assertEquals(List.of("failed null"), results);
        assertNull(find(R.id.btn_confirm_height));
    }

    @Test
    public void showGuidPageViewAsksOnceThenAnswersAtOnce() throws Exception {
        initSdk();
        // The cached distributor is replaced for this test and restored in finally.
        Field cache = SdkInfo.class.getDeclaredField("distributorCache");
        cache.setAccessible(true);
        Object distributor = cache.get(null);
        cache.set(null, "taptap");
        try {
            Results<Object, Object> results = new Results<>();
            BranelinSDKUIRealNameManager.getInstance().showGuidPageView(activity, results);
            waitFor("tv_agree", () -> find(R.id.tv_agree) != null);
            // The page waits for the player. Clicking agree answers success and closes it.
            assertTrue(results.isEmpty());
            click(R.id.tv_agree);
            assertEquals(List.of("success null"), results);
            assertNull(find(R.id.tv_agree));

            // The second call answers success at once and shows no page, so the same Results list
            // ends with two answers.
            BranelinSDKUIRealNameManager.getInstance().showGuidPageView(activity, results);
            UnityHost.runFor(100);
            assertEquals(List.of("success null", "success null"), results);
            assertNull(find(R.id.tv_agree));
        } finally {
            cache.set(null, distributor);
        }
    }

    @Test
    public void showLoginViewHandsTheViewsMobileCodeLoginToTheListener() throws Exception {
        initSdk();
        Results<BranelinSDKUILoginAccessToken, BranelinSDKError> results = new Results<>();
        BranelinSDKUILoginManager.getInstance().showLoginView(activity, results);
        // The view object is read from the manager's field after showLoginView, so its methods can
        // be called directly, as the view's own buttons would.
        CommonLoginView view = BranelinSDKUILoginManager.getInstance().commonLoginView;
        String phone = newPhone();
        Inner sent = new Inner();
        view.fetchMobileAuthCode(phone, sent);
        waitFor("the code sent", () -> !sent.isEmpty());
        // Logs in with the code the server recorded for this number. The login result must reach
        // the listener given to showLoginView, not the Inner passed here.
        view.loginWithMobileAuth(null, phone, server.sentCodes.get(phone), true, false, new Inner());
        waitFor("the answer", () -> !results.isEmpty());
        BranelinSDKUILoginAccessToken token = results.tokens.get(0);
        // The token handed to the game must match the current access token, with login type MOBILE
        // and the number as the third-party id.
        assertEquals(BranelinSDKAccessToken.currentAccessToken().getAccountID(), token.getAccountId());
        assertEquals("MOBILE", token.getLoginType());
        assertEquals(phone, token.getThirdAccountId());
    }

    @Test
    public void showSwitchAccountViewWarnsAVisitorThenLogsInWithTheNumberAndCode() throws Exception {
        initSdk();
        MopubUnityPlugin.loginWithVisitor();
        await("sdkLoginVisitorSuccess");
        Results<BranelinSDKAccessToken, Object> results = new Results<>();
        BranelinSDKUILoginManager.getInstance().showSwitchAccountView(activity, results);
        // A visitor gets the tourist warning first, and the switch button leads to the number
        // page.
        waitFor("tv_tourist_hint", () -> find(R.id.tv_tourist_hint) != null);
        assertEquals(activity.getString(R.string.qiehuan), text(R.id.tv_tourist_hint));
        click(R.id.btn_tourist_qiehuan);

        String phone = toCodePage();
        // Typing the code alone completes the login, with no separate button, and the success hint
        // appears.
        type(R.id.et_authcode, server.sentCodes.get(phone));
        waitFor("btn_confirm_lower", () -> find(R.id.btn_confirm_lower) != null);
        assertEquals("切换成功！", text(R.id.tv_lower_hint));
        click(R.id.btn_confirm_lower);
        // Only after the hint is confirmed does the listener hold one token. That token is the new
        // current one, with this number linked as its Mobile account.
        assertEquals(1, results.tokens.size());
        assertEquals(phone, results.tokens.get(0).getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Mobile).getId());
        assertEquals(results.tokens.get(0).getAccountID(), BranelinSDKAccessToken.currentAccessToken().getAccountID());
    }

    @Test
    public void theNumberPageRefusesAnEmptyNumberOrCodeBeforeAnyRequest() throws Exception {
        String account = mobileAccount();
        BranelinSDKUILoginManager.getInstance().showSwitchAccountView(activity, new Results<>());
        waitFor("et_phone_num", () -> find(R.id.et_phone_num) != null);
        // The next button stays disabled with no number and with a 7-digit one.
        assertFalse(find(R.id.btn_mb_next).isEnabled());
        type(R.id.et_phone_num, "1390000");
        assertFalse(find(R.id.btn_mb_next).isEnabled());

        int requests = server.received.size();
        CommonLoginView view = BranelinSDKUILoginManager.getInstance().commonLoginView;
        // The view's methods are called directly with an empty number and then an empty code. Each
        // must only toast, send no code or login request, and leave the logged-in account
        // unchanged.
        view.fetchMobileAuthCode("", new Inner());
        UnityHost.runFor(50);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        view.loginWithMobileAuth(null, newPhone(), "", true, false, new Inner());
        UnityHost.runFor(50);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        UnityHost.runFor(300);
        assertFalse(String.valueOf(server.received), requested(requests, "mobileAuthCode/send") || requested(requests, "account/login"));
        assertEquals(account, BranelinSDKAccessToken.currentAccessToken().getAccountID());
    }

    @Test
    public void aFailedLoginIsShownAndTheCodePageStaysOpen() throws Exception {
        String account = mobileAccount();
        Results<BranelinSDKAccessToken, Object> results = new Results<>();
        BranelinSDKUILoginManager.getInstance().showSwitchAccountView(activity, results);
        waitFor("et_phone_num", () -> find(R.id.et_phone_num) != null);
        String phone = toCodePage();
        ShadowToast.reset();
        // Picks a code that cannot be the one sent: "1111" if the server sent "0000", else "0000".
        type(R.id.et_authcode, server.sentCodes.get(phone).equals("0000") ? "1111" : "0000");
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码无效", ShadowToast.getTextOfLatestToast());
        // The code page stays open, no success hint appears, the listener stays unanswered and the
        // account is unchanged.
        assertNotNull(find(R.id.et_authcode));
        assertNull(find(R.id.btn_confirm_lower));
        assertTrue(results.isEmpty());
        assertEquals(account, BranelinSDKAccessToken.currentAccessToken().getAccountID());
    }

    @Test
    public void aNumberChangedAfterGoingBackFromTheCodePageGetsItsOwnCode() throws Exception {
        mobileAccount();
        Results<BranelinSDKAccessToken, Object> results = new Results<>();
        BranelinSDKUILoginManager.getInstance().showSwitchAccountView(activity, results);
        waitFor("et_phone_num", () -> find(R.id.et_phone_num) != null);
        // The first number gets a code, then the player goes back and enters a second number. Only
        // the second number's code is typed, and the account it links must be that second number.
        toCodePage();
        click(R.id.iv_authcode_back);
        String phone = toCodePage();
        type(R.id.et_authcode, server.sentCodes.get(phone));
        waitFor("btn_confirm_lower", () -> find(R.id.btn_confirm_lower) != null);
        click(R.id.btn_confirm_lower);
        assertEquals(phone, results.tokens.get(0).getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Mobile).getId());
    }

    @Test
    public void showLinkAccountViewLinksThisPhonesNumberByOneClickOnce() throws Exception {
        JSONObject account = emailAccount();
        // a game with one-click login: its settings hold the Aliyun key, encrypted as the SDK reads it
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_16_CHAR_KEY".getBytes(StandardCharsets.UTF_8), "AES"));
        Object key = setting("mobile_atauth_key", Base64.getEncoder().encodeToString(cipher.doFinal("aliyun-secret".getBytes(StandardCharsets.UTF_8))));
        try {
            Results<Object, Object> results = new Results<>();
            BranelinSDKUILoginManager.getInstance().showLinkAccountView(activity, results);
            waitFor("btn_confirm_lower", () -> find(R.id.btn_confirm_lower) != null);
            // The first call links the number and shows the bound hint. A second call shows the
            // already-bound hint.
            assertEquals("绑定成功！", text(R.id.tv_lower_hint));
            click(R.id.btn_confirm_lower);
            assertEquals(List.of("success null"), results);
            assertTrue(String.valueOf(account), account.getJSONObject("links").has("MOBILE"));

            BranelinSDKUILoginManager.getInstance().showLinkAccountView(activity, results);
            waitFor("btn_confirm_lower", () -> find(R.id.btn_confirm_lower) != null);
            assertEquals("已经绑定！", text(R.id.tv_lower_hint));
            click(R.id.btn_confirm_lower);
            // The size stays 1: confirming the already-bound hint does not answer the listener
            // again.
            assertEquals(1, results.size());
        } finally {
            // setting returns the previous value, which is put back here.
            setting("mobile_atauth_key", key);
        }
    }

    @Test
    public void showLinkAccountViewWithAnUnreadableOneClickKeyShowsTheError() throws Exception {
        emailAccount();
        // the Aliyun key put in the settings as it is, not encrypted as the SDK reads it
        Object key = setting("mobile_atauth_key", "aliyun-secret");
        try {
            ShadowToast.reset();
            BranelinSDKUILoginManager.getInstance().showLinkAccountView(activity, new Results<>());
            waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
            // A key that cannot be read shows the developer_error toast.
            assertEquals(activity.getString(R.string.developer_error), ShadowToast.getTextOfLatestToast());
        } finally {
            setting("mobile_atauth_key", key);
        }
    }

    @Test
    public void showDeleteAccountViewDeletesTheAccountAfterConfirming() throws Exception {
        String account = mobileAccount();
        Results<Object, Object> results = new Results<>();
        // Confirming the delete answers success. The current token must then be null, and the
        // server must no longer hold the account.
        BranelinSDKUILoginManager.getInstance().showDeleteAccountView(activity, results);
        waitFor("btn_tourist_qiehuan", () -> find(R.id.btn_tourist_qiehuan) != null);
        assertEquals(activity.getString(R.string.delete), text(R.id.tv_tourist_hint));
        click(R.id.btn_tourist_qiehuan);
        waitFor("btn_confirm_lower", () -> find(R.id.btn_confirm_lower) != null);
        assertEquals("已成功删除账号！", text(R.id.tv_lower_hint));
        click(R.id.btn_confirm_lower);
        assertEquals(List.of("success null"), results);
        assertNull(BranelinSDKAccessToken.currentAccessToken());
        assertNull(server.accounts.get(account));
    }

    @Test
    public void openCustomerServicePageOpensTheCustomerPageForTheAccount() throws Exception {
        String account = mobileAccount();
        BranelinSDKUILoginManager.getInstance().openCustomerServicePage(activity, ManagerType.LOGING);
        Intent started = null;
        // The page opens after asynchronous work, so the test polls for up to 15 s, running the
        // host 20 ms each turn, until an activity start is recorded.
        long end = System.currentTimeMillis() + 15000;
        while (started == null && System.currentTimeMillis() < end) {
            UnityHost.runFor(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        Uri page = Uri.parse(started.getStringExtra("url"));
        // The URL without its query must be the server's /customer page, and its game_account_id
        // parameter must be the logged-in account.
        assertEquals(server.url() + "/customer", page.buildUpon().clearQuery().build().toString());
        assertEquals(account, page.getQueryParameter("game_account_id"));
    }

    @Test
    public void isAccountOnlyTouristTellsAVisitorFromAMobileAccount() throws Exception {
        initSdk();
        MopubUnityPlugin.loginWithVisitor();
        await("sdkLoginVisitorSuccess");
        // The same call answers true while a visitor is logged in, and false once a mobile account
        // has logged in.
        assertTrue(BranelinSDKUILoginManager.getInstance().isAccountOnlyTourist(activity, ManagerType.LOGING));
        mobileAccount();
        assertFalse(BranelinSDKUILoginManager.getInstance().isAccountOnlyTourist(activity, ManagerType.LOGING));
    }

    /** On the number page: types a new number, asks for the code and waits for the code page; returns the number. */
    private String toCodePage() throws InterruptedException {
        String phone = newPhone();
        type(R.id.et_phone_num, phone);
        // A full 11-digit number enables the next button.
        assertTrue(find(R.id.btn_mb_next).isEnabled());
        click(R.id.btn_mb_next);
        // The wait needs both the code page shown and a code recorded for this number, so the code
        // can be typed next.
        waitFor("the code page and the code sent", () -> find(R.id.et_authcode) != null && server.sentCodes.containsKey(phone));
        assertEquals(phone, text(R.id.tv_send2));
        return phone;
    }

    private static String newPhone() {
        // "139" plus the counter mod 100,000,000, padded to 8 digits, gives an 11-digit number; a
        // counter of 42 gives 13900000042.
        return "139" + String.format("%08d", NEXT.incrementAndGet() % 100_000_000L);
    }

    /** Logs in a new mobile account; returns its id. */
    private static String mobileAccount() throws Exception {
        initSdk();
        String phone = newPhone();
        // The code is placed on the server before login, so the login succeeds without a send-code
        // request.
        server.sentCodes.put(phone, "4242");
        MopubUnityPlugin.loginWithMobile(phone, "4242", "ACTIVE01", true);
        return new JSONObject(await("sdkLoginMobileSuccess")).getString("accountID");
    }

    /** Logs in a new email account; returns the stand-in's record of it. */
    private static JSONObject emailAccount() throws Exception {
        initSdk();
        String email = "ui" + NEXT.incrementAndGet() + "@example.com";
        // As with mobileAccount, a preset code lets the email login succeed without a send
        // request. The server's record is looked up by the accountID answered.
        server.sentCodes.put(email, "424242");
        MopubUnityPlugin.loginWithEmail(email, "secret1", "424242");
        return server.accounts.get(new JSONObject(await("sdkLoginEmailSuccess")).getString("accountID"));
    }

    /** Whether the stand-in received a request to this path since the first `from` requests. */
    private static boolean requested(int from, String path) {
        // Looks only at requests recorded after the first `from`, taking the list's size at the
        // moment of the call.
        for (String request : server.received.subList(from, server.received.size())) {
            if (request.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /** A shown view of the UI on the game activity's content, or null. */
    private View find(int id) {
        View found = activity.findViewById(android.R.id.content).findViewById(id);
        // Only the activity's content is searched. A view that is present but not shown counts as
        // absent, so assertNull checks on closed pages pass.
        return found != null && found.isShown() ? found : null;
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void type(int id, String text) throws InterruptedException {
        ((TextView) find(id)).setText(text);
        UnityHost.runFor(50);
    }

    private void click(int id) throws InterruptedException {
        find(id).performClick();
        UnityHost.runFor(300);
    }

    /** Records what a view's listener hears, as "success X" / "failed X"; tokens keeps the success values. */
    private static class Results<T, K> extends CopyOnWriteArrayList<String> implements CommonListener<T, K> {
        final List<T> tokens = new CopyOnWriteArrayList<>();

        @Override
        public void success(T success) {
            add("success " + success);
            if (success != null) {
                tokens.add(success);
            }
        }

        @Override
        public void failed(K error) {
            add("failed " + error);
        }
    }

    /** An inner listener that records each answer. */
    private static class Inner extends CopyOnWriteArrayList<Object> implements InnerListener<Object, Object> {
        @Override
        public void onSuccessful(Object success) {
            add("ok " + success);
        }

        @Override
        public void onFailed(Object error) {
            add("failed " + error);
        }

        @Override
        public void onFailed(InternalError error) {
            add(error);
        }
    }
}
