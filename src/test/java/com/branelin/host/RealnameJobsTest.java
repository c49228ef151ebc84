/*
 * Tests real-name verification, play-time prevention and payment limits through MopubUnityPlugin
 * and RealNameUnityPlugin. Most tests log in a new email account (freshAccount), often verify it
 * with an ID number for a chosen birthday (verifiedAccount), then edit the server's JSON record of
 * that account (online_ms, paid_month) to set play time or the month's spending. Prevention
 * heartbeat loops are stopped before and after each test, so one test's loop cannot report into
 * the next. The form tests find views by id in the activity content or in windows the activity
 * added, set text and click, and run the host briefly after each step so the form's handlers
 * finish.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.mopub.MopubUnityPlugin;
import com.sdk.plugin.RealNameUnityPlugin;
import com.sdk.ui_realname.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

public class RealnameJobsTest extends PluginTest {

    /**
     * Counter for email addresses. Together with nanoTime it keeps every freshAccount address
     * distinct within and between runs.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger(100);
    private static final LocalDate ADULT = LocalDate.of(1990, 1, 1);
    /**
     * 86,400,000 ms, a full day of play. The tests use it as play time past a minor's daily limit.
     */
    private static final long DAY_MS = 24 * 3600 * 1000L;

    /** The heartbeat loops run until logout; each test starts and ends with them stopped. */
    @Before
    @After
    public void stopPrevention() {
        BranelinSDKRealNameManager.getInstance().closePrevention();
        BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
    }

    @Test
    public void realnameAuthenticationVerifiesAndQueryRealnameInfoTellsUnverifiedFromVerified() throws Exception {
        freshAccount();
        MopubUnityPlugin.queryRealnameInfo();
        // A fresh account reads status 1 before any verification. After a valid adult ID it reads
        // status 0 with the birthday taken from the ID number.
        assertEquals(1, new JSONObject(await("queryRealnameInfoSuccess", "queryRealnameInfoFailed")).getInt("status")); // NotAuthentication
        MopubUnityPlugin.realnameAuthentication("Zhang San", idCard(ADULT));
        JSONObject verified = new JSONObject(await("realnameAuthenticationSuccess", "realnameAuthenticationFailed"));
        assertEquals(0, verified.getInt("status")); // Verified
        assertEquals("1990-01-01", verified.getString("birthday"));
        MopubUnityPlugin.queryRealnameInfo();
        JSONObject info = new JSONObject(await("queryRealnameInfoSuccess", "queryRealnameInfoFailed"));
        assertEquals(0, info.getInt("status"));
        assertEquals("1990-01-01", info.getString("birthday"));
    }

    @Test
    public void theAgeFromAVerificationCountsABirthdayThatIsToday() throws Exception {
        // The birthday falls exactly 18 years before today. An age of 18, not 17, shows the
        // birthday counts on the day itself.
        verifiedAccount(LocalDate.now().minusYears(18));
        assertEquals(18, BranelinSDKRealNameManager.getInstance().getAge());
    }

    @Test
    public void anIdNumberWithAWrongCheckDigitIsRefusedByBothVerifications() throws Exception {
        freshAccount();
        String good = idCard(ADULT);
        // Only the last character, the check digit, changes: to '1' if it was '0', otherwise to
        // '0'. The rest of the number stays valid. Both verify calls must refuse it, and the
        // account must still read as unverified afterwards.
        String bad = good.substring(0, 17) + (good.charAt(17) == '0' ? '1' : '0');
        MopubUnityPlugin.realnameAuthentication("Zhang San", bad);
        assertEquals(2, new JSONObject(await("realnameAuthenticationSuccess", "realnameAuthenticationFailed")).getInt("status")); // IDIllegal
        MopubUnityPlugin.verifyIdCard("Zhang San", bad);
        assertEquals(5034, new JSONObject(await("verifyIdCardFailed", "verifyIdCardSuccess")).getInt("domainCode"));
        MopubUnityPlugin.queryRealnameInfo();
        assertEquals(1, new JSONObject(await("queryRealnameInfoSuccess")).getInt("status"));
    }

    @Test
    public void verifyIdCardThenFetchIdCardInfoGivesTheBirthday() throws Exception {
        freshAccount();
        MopubUnityPlugin.fetchIdCardInfo();
        // Before any verification, fetchIdCardInfo fails with domain code 5024. After verifyIdCard
        // succeeds, it returns the birthday from the ID number.
        assertEquals(5024, new JSONObject(await("fetchIdCardInfoFailed", "fetchIdCardInfoSuccess")).getInt("domainCode"));
        MopubUnityPlugin.verifyIdCard("Zhang San", idCard(ADULT));
        assertEquals("success", await("verifyIdCardSuccess", "verifyIdCardFailed"));
        MopubUnityPlugin.fetchIdCardInfo();
        assertEquals("1990-01-01", new JSONObject(await("fetchIdCardInfoSuccess", "fetchIdCardInfoFailed")).getString("birthday"));
    }

    @Test
    public void realnamePreventionReportsPlayTimeEveryMinuteAndLimitsOnlyAMinorPastTheDailyLimit() throws Exception {
        // The server reports a full day for this adult. The wait lets the first heartbeat load
        // that total. Idling the main looper for 60 s then drives exactly one more beat, which
        // adds 60000 ms, one minute per beat. Status stays 0 for the adult.
        verifiedAccount(ADULT).put("online_ms", DAY_MS);
        MopubUnityPlugin.openRealnamePrevention();
        waitFor("the day's play time", () -> MopubUnityPlugin.getPreventionTotalOnlineTime() == DAY_MS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("a minute more of play time", () -> MopubUnityPlugin.getPreventionTotalOnlineTime() == DAY_MS + 60000);
        JSONObject beat = new JSONObject(MopubUnityPlugin.getRealnameHeartBeat());
        assertEquals(DAY_MS + 60000, beat.getLong("totalTime_ms"));
        assertEquals(0, beat.getInt("status")); // NORMAL

        // The adult's loop is stopped before the second account logs in, so only the minor's loop
        // reports. With the same full day, the minor's heartbeat reads status 1.
        stopPrevention();
        verifiedAccount(minorAged(12)).put("online_ms", DAY_MS);
        MopubUnityPlugin.openRealnamePrevention();
        waitFor("the minor's play time", () -> MopubUnityPlugin.getPreventionTotalOnlineTime() == DAY_MS);
        assertEquals(1, new JSONObject(MopubUnityPlugin.getRealnameHeartBeat()).getInt("status")); // ADDICTION_PREVENT
    }

    @Test
    public void olderPreventionReportsTheTotalOnlineTime() throws Exception {
        // The older prevention loop reports the server's online time as it is, here 7000 ms.
        freshAccount().put("online_ms", 7000);
        MopubUnityPlugin.openPrevention();
        waitFor("the play time", () -> MopubUnityPlugin.getTotalOnlineTime() == 7000);
    }

    @Test
    public void fetchPaidAmountMonthlyGivesTheMonthsTotalForAnAdult() throws Exception {
        // The reply echoes the queried 648 and gives the month's 1000 already paid, with status 0
        // for an adult.
        verifiedAccount(ADULT).put("paid_month", 1000);
        MopubUnityPlugin.fetchPaidAmountMonthly(648);
        JSONObject paid = new JSONObject(await("fetchPaidAmountMonthlySuccess", "fetchPaidAmountMonthlyFailed"));
        assertEquals(648, paid.getInt("queryAmount"));
        assertEquals(1000, paid.getInt("rechargeAmount"));
        assertEquals(0, paid.getInt("status")); // NORMAL
    }

    @Test
    public void aMinorIsHeldToTheMonthlyAndSinglePaymentLimits() throws Exception {
        // The same 12-year-old with 190 paid this month gets status 2 for a further 30 and status
        // 3 for a single 60.
        verifiedAccount(minorAged(12)).put("paid_month", 190);
        MopubUnityPlugin.fetchPaidAmountMonthly(30);
        assertEquals(2, new JSONObject(await("fetchPaidAmountMonthlySuccess")).getInt("status")); // FORBIDDEN_AMOUNT_EXCEED_LIMIT
        MopubUnityPlugin.fetchPaidAmountMonthly(60);
        assertEquals(3, new JSONObject(await("fetchPaidAmountMonthlySuccess")).getInt("status")); // FORBIDDEN_ONCE_EXCEED_LIMIT
    }

    @Test
    public void olderFetchPaidAmountForbidsAChildUnderEight() throws Exception {
        verifiedAccount(minorAged(6));
        // The older call takes the amount as a string. "6" comes back as the integer queryAmount
        // 6, with status 1 for a 6-year-old.
        MopubUnityPlugin.fetchPaidAmount("6");
        JSONObject paid = new JSONObject(await("fetchPaidAmountSuccess", "fetchPaidAmountFailed"));
        assertEquals(6, paid.getInt("queryAmount"));
        assertEquals(1, paid.getInt("status")); // FORBIDDEN_USER_UNDER_EIGHT
    }

    @Test
    public void realNameStartVerifiesAnAdultThroughTheFormAndThenAdmitsAtOnce() throws Exception {
        JSONObject account = freshAccount();
        RealNameUnityPlugin.realNameStart(true);
        waitFor("btn_confirm_realName", () -> find(R.id.btn_confirm_realName) != null);
        // The tick view is kept now so finally can toggle it back even after the form closes.
        View tick = find(R.id.iv_read);
        type(R.id.et_name, "Zhang San");
        // Toast text is checked, and the record having no birthday shows that no verification
        // reached the server.
        type(R.id.et_idnum, "11010119900101123"); // 17 digits: refused by the form itself
        click(R.id.btn_confirm_realName);
        assertEquals("请输入正确格式的身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(account.has("birthday"));

        type(R.id.et_idnum, idCard(ADULT));
        // Ticks the agreement. The test must untick it afterwards, as the finally block does.
        tick.performClick();
        try {
            click(R.id.btn_confirm_realName);
            waitFor("tv_lower_hint", () -> find(R.id.tv_lower_hint) != null);
            assertEquals("实名认证成功", ((TextView) find(R.id.tv_lower_hint)).getText().toString());
            click(R.id.btn_confirm_lower);
            await("sdkRealNameStartOnSuccessful");
            assertEquals("1990-01-01", account.getString("birthday"));
        } finally {
            tick.performClick(); // the agreement tick lives on the screen's singleton
        }

        // With the account verified as an adult, a second start answers success without showing
        // the form.
        RealNameUnityPlugin.realNameStart(true);
        await("sdkRealNameStartOnSuccessful");
    }

    @Test
    public void realNameStartAdmitsAMinorVerifiedThroughTheFormOnlyOnce() throws Exception {
        // Play time is loaded through open prevention before the start, so the minor path runs
        // with a known 7000 ms total.
        freshAccount().put("online_ms", 7000);
        MopubUnityPlugin.openRealnamePrevention();
        waitFor("the play time", () -> MopubUnityPlugin.getPreventionTotalOnlineTime() == 7000);
        RealNameUnityPlugin.realNameStart(true);
        waitFor("btn_confirm_realName", () -> find(R.id.btn_confirm_realName) != null);
        type(R.id.et_name, "Li Si");
        type(R.id.et_idnum, idCard(minorAged(12)));
        find(R.id.iv_read).performClick();
        click(R.id.btn_confirm_realName);
        waitFor("btn_confirm_height", () -> find(R.id.btn_confirm_height) != null);
        // The minor sees the hint whose title is R.string.validate, and only its confirm button
        // lets them in.
        assertEquals(activity.getString(R.string.validate),
                ((TextView) find(R.id.tv_height_hint_title)).getText().toString());
        click(R.id.btn_confirm_height);
        await("sdkRealNameStartOnSuccessful");
        // After the awaited success and 500 ms more, sent() must not contain
        // sdkRealNameStartOnSuccessful; that check is what makes the admission happen only once.
        UnityHost.runFor(500);
        assertFalse(sent(), sent().contains("sdkRealNameStartOnSuccessful"));
    }

    @Test
    public void realNameStartAdmitsAMinorAgainInALaterCheck() throws Exception {
        verifiedAccount(minorAged(12)).put("online_ms", 7000);
        RealNameUnityPlugin.realNameStart(true);
        await("sdkRealNameStartOnSuccessful");
        RealNameUnityPlugin.realNameStart(true); // as after switching accounts
        await("sdkRealNameStartOnSuccessful");
    }

    @Test
    public void realNameStartStopsAMinorPastTheDailyLimit() throws Exception {
        // The minor already has a full day of play, so the start shows the minor_limit_login hint,
        // and confirming it answers the failed message.
        verifiedAccount(minorAged(12)).put("online_ms", DAY_MS);
        MopubUnityPlugin.openRealnamePrevention();
        waitFor("the day's play time", () -> MopubUnityPlugin.getPreventionTotalOnlineTime() == DAY_MS);
        RealNameUnityPlugin.realNameStart(true);
        waitFor("btn_confirm_height", () -> find(R.id.btn_confirm_height) != null);
        assertEquals(activity.getString(R.string.minor_limit_login),
                ((TextView) find(R.id.tv_height_hint_title)).getText().toString());
        click(R.id.btn_confirm_height);
        await("sdkRealNameStartOnFailed");
    }

    @Test
    public void realNameRechargeLetsAnAdultPay() throws Exception {
        verifiedAccount(ADULT);
        // An adult paying 648 is let through with no dialog.
        RealNameUnityPlugin.realNameRecharge(648);
        await("sdkRealNameRechargeOnSuccessful");
    }

    @Test
    public void realNameRechargeStopsAMinorOverTheMonthlyLimit() throws Exception {
        // 190 already paid plus 30 exceeds the minor's monthly limit. The hint text must be
        // R.string.b8s16_total_recharge, and confirming answers the failed message.
        verifiedAccount(minorAged(12)).put("paid_month", 190);
        RealNameUnityPlugin.realNameRecharge(30);
        waitFor("btn_confirm_lower", () -> find(R.id.btn_confirm_lower) != null);
        assertEquals(activity.getString(R.string.b8s16_total_recharge),
                ((TextView) find(R.id.tv_lower_hint)).getText().toString());
        click(R.id.btn_confirm_lower);
        await("sdkRealNameRechargeOnFailed");
    }

    private static LocalDate minorAged(int years) {
        // The birthday lies 12 years and one month back, so it has already passed this year and
        // the age is exactly the given years whatever day the test runs.
        return LocalDate.now().minusYears(years).minusMonths(1);
    }

    /** Logs in a new email account and returns the stand-in's record of it. */
    private static JSONObject freshAccount() throws Exception {
        initSdk();
        // The counter and nanoTime together make each email unique, so every call logs in a new
        // account.
        String email = "realname" + SEQUENCE.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
        MopubUnityPlugin.fetchEmailAuthCode(email);
        await("fetchEmailAuthCodeSuccess");
        // The login uses the code the server recorded when it sent one to this email.
        MopubUnityPlugin.loginWithEmail(email, "secret1", server.sentCodes.get(email));
        String token = await("sdkLoginEmailSuccess", "sdkLoginEmailFailed");
        JSONObject account = server.accounts.get(new JSONObject(token).getString("accountID"));
        // The token text is the assertion message, so a failed lookup shows what the login
        // answered.
        assertNotNull(token, account);
        return account;
    }

    /** A new account verified through the plugin with an id card of this birthday. */
    private static JSONObject verifiedAccount(LocalDate birthday) throws Exception {
        JSONObject account = freshAccount();
        MopubUnityPlugin.realnameAuthentication("Wang Wu", idCard(birthday));
        assertEquals(0, new JSONObject(await("realnameAuthenticationSuccess", "realnameAuthenticationFailed")).getInt("status"));
        return account;
    }

    /** A view of this game's screens by id: in the activity's content or in a window it added. */
    private View find(int id) {
        // The content view is searched first. Windows added through the window manager with this
        // activity as their context are searched next, which covers screens shown outside the
        // content. isShown skips views that are hidden or detached.
        View found = activity.findViewById(android.R.id.content).findViewById(id);
        if (found != null && found.isShown()) {
            return found;
        }
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getContext() == activity) {
                found = root.findViewById(id);
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(int id, String text) throws InterruptedException {
        ((TextView) find(id)).setText(text);
        // The 50 ms run lets the field's text watchers act before the next step.
        UnityHost.runFor(50);
    }

    private void click(int id) throws InterruptedException {
        find(id).performClick();
        // The 300 ms run lets the click's work, including any request, finish before the test
        // checks the result.
        UnityHost.runFor(300);
    }
}
