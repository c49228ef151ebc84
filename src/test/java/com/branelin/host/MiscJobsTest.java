package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branelin.sdk.R;
import com.branelin.sdk.command.InitCommand;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.rating.RatingActivity;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.standin.StandInServer;
import com.mopub.MopubUnityPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class MiscJobsTest extends PluginTest {

    /**
     * MIME type of an Android package archive; the install intent started after a verified
     * download must carry it.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Test
    public void openRatingOpensTheStoreReviewFromTheInitConfig() throws Exception {
        initSdk();
        // TapTap (the config's shop) is not installed: its web page for the region (US).
        assertTrue(MopubUnityPlugin.openRating());
        assertEquals("https://l.taptap.io/GNYwFaZr?subc1=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Registers a launchable activity for the TapTap package so the package manager can
        // resolve a launch intent, and openRating then opens the app instead of the web page.
        ComponentName tapGlobal = new ComponentName("com.taptap.global", "com.taptap.global.Main");
        PackageInfo tapApp = new PackageInfo();
        tapApp.packageName = tapGlobal.getPackageName();
        shadowOf(activity.getPackageManager()).installPackage(tapApp);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(tapGlobal);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(tapGlobal, launcher);
        assertTrue(MopubUnityPlugin.openRating());
        assertEquals("com.taptap.global", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void communityLinksOpenTheUrlsFromTheInitConfig() throws Exception {
        initSdk();
        // The chat link is pinned to the WhatsApp package, and the phone and text come from the
        // config's social section.
        assertTrue(MopubUnityPlugin.openJoinWhatsappChatting());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://api.whatsapp.com/send?phone=10000000000&text=hello", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());

        assertTrue(MopubUnityPlugin.openJoinChatGroup());
        assertEquals(server.url() + "/community/group", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsAppChatCarriesThePreFilledTextWhole() throws Exception {
        initSdk();
        // A one-element array lets the lambda reach the route that server.route returns, which is
        // the previous handler; the wrapper asks it for the normal config and edits the JSON
        // before answering.
        StandInServer.Route[] config = new StandInServer.Route[1];
        config[0] = server.route("/config/get", request -> {
            JSONObject data = (JSONObject) config[0].handle(request);
            // The text holds '&' and '#', which would cut the query short unless encoded; reading
            // it back with getQueryParameter proves it arrives whole.
            data.getJSONObject("open_params").getJSONObject("social").getJSONObject("whatsapp")
                    .put("pre_fill_info", "Hi & welcome #1");
            return data;
        });
        try {
            fetchConfigAgain();
            await("sdkInitSuccess");
            assertTrue(MopubUnityPlugin.openJoinWhatsappChatting());
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals("10000000000", chat.getData().getQueryParameter("phone"));
            assertEquals("Hi & welcome #1", chat.getData().getQueryParameter("text"));
        } finally {
            // Restores the previous route and fetches again, so init ends with the default config
            // for the tests that follow.
            server.route("/config/get", config[0]);
            fetchConfigAgain();
            await("sdkInitSuccess");
        }
    }

    @Test
    public void ratingAndCommunityLinksAnswerFalseWhenTheConfigGivesNone() throws Exception {
        initSdk();
        StandInServer.Route[] config = new StandInServer.Route[1];
        config[0] = server.route("/config/get", request -> {
            JSONObject data = (JSONObject) config[0].handle(request);
            // JSONObject.put returns the object it was called on, so askRating is read from
            // open_params: social becomes empty and isEnableRating is the string "false".
            data.getJSONObject("open_params").put("social", new JSONObject())
                    .getJSONObject("askRating").put("isEnableRating", "false");
            return data;
        });
        // The static instance field is set to null by reflection before the new config is fetched.
        Field social = SocialManager.class.getDeclaredField("instance");
        social.setAccessible(true);
        try {
            social.set(null, null); // as in a process whose init got this config first
            fetchConfigAgain();
            await("sdkInitSuccess");
            assertFalse(MopubUnityPlugin.openRating());
            assertFalse(MopubUnityPlugin.openRatingView());
            assertFalse(MopubUnityPlugin.openJoinWhatsappChatting());
            assertFalse(MopubUnityPlugin.openJoinChatGroup());
            // None of the four calls may start an activity once each has answered false.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.route("/config/get", config[0]);
            fetchConfigAgain();
            await("sdkInitSuccess");
        }
    }

    @Test
    public void ratingScreenSendsARaterToTheStoreAndThenAsksNoMore() throws Exception {
        initSdk();
        assertTrue(MopubUnityPlugin.openRatingView());
        RatingActivity rating = ratingScreen();
        // The "rate" button sends the user to the Play Store page for this app and finishes the
        // rating screen.
        click(rating.findViewById(R.id.bt_asktorate_torate));
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(rating.isFinishing());
        // After a rating the SDK asks no more, so opening the rating view again answers false.
        assertFalse(MopubUnityPlugin.openRatingView());
    }

    @Test
    public void ratingScreenUploadsFeedbackWithTheStars() throws Exception {
        initSdk();
        assertTrue(MopubUnityPlugin.openRatingView());
        RatingActivity rating = ratingScreen();
        // The feedback button makes the star bar visible on the same screen.
        click(rating.findViewById(R.id.branelin_play_bt_ask_rate_feedback));
        RatingBar stars = rating.findViewById(R.id.branelin_play_dialog_ask_rate_rating_bar);
        assertEquals(View.VISIBLE, stars.getVisibility());

        EditText text = rating.findViewById(R.id.branelin_play_dialog_ask_rate_et_feedback);
        // Whitespace-only feedback is refused with a toast, and the screen stays open.
        text.setText("   ");
        click(rating.findViewById(R.id.bt_asktorate_feedback_submit));
        assertEquals("Please input your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(rating.isFinishing());

        // Two stars are reported as "2.0" because the rating is a float, and the feedback is sent
        // trimmed of its spaces.
        stars.setRating(2);
        text.setText(" Too many ads ");
        click(rating.findViewById(R.id.bt_asktorate_feedback_submit));
        JSONObject params = awaitLogEvent("SDK_feedbackInfo_upload").getJSONObject("params");
        assertEquals("Too many ads", params.getString("feedback"));
        assertEquals("2.0", params.getString("rating"));
        assertEquals("1", params.getString("ratingByUser"));
        assertTrue(rating.isFinishing());
        assertFalse(MopubUnityPlugin.openRatingView());
    }

    @Test
    public void redeemCodeGivesItsRewardOnce() throws Exception {
        loginWithDevice();
        // The nanoTime suffix gives each run its own code in the server's shared redeemCodes map.
        String code = "GIFT" + System.nanoTime();
        server.redeemCodes.put(code, "{\"coins\":100}");
        try {
            MopubUnityPlugin.getRedeemData(code);
            assertEquals("{\"coins\":100}", await("getRedeemSuccess"));

            // The same code a second time is refused by the server with domain code 1002.
            MopubUnityPlugin.getRedeemData(code);
            JSONObject error = new JSONObject(await("getRedeemFailed"));
            assertEquals(1002, error.getInt("domainCode"));
            assertEquals("code already used", error.getString("domainMessage"));
        } finally {
            server.redeemCodes.remove(code);
        }
    }

    @Test
    public void redeemRewardThatDoesNotDecryptAnswersGetRedeemFailed() throws Exception {
        loginWithDevice();
        // The server answers with data that is not a valid reward, so the failure is a client code
        // (10014) rather than a domain code.
        StandInServer.Route redeem = server.route("/game/redeem", request -> new JSONObject().put("data", "not-a-reward"));
        try {
            MopubUnityPlugin.getRedeemData("GIFT" + System.nanoTime());
            JSONObject error = new JSONObject(await("getRedeemFailed", "getRedeemSuccess"));
            assertEquals(10014, error.getInt("clientCode"));
        } finally {
            server.route("/game/redeem", redeem);
        }
    }

    @Test
    public void cloudSaveIsReadBackAndAnOlderVersionIsRefused() throws Exception {
        loginWithDevice();
        String key = "slot" + System.nanoTime();
        // Version 2 is stored; a later save with the lower version 1 is refused with domain code
        // 1003, and reading back still gives the version 2 data.
        MopubUnityPlugin.saveCloudFile(key, 2, "{\"level\":7}");
        assertEquals(2, new JSONObject(await("saveCloudCacheSuccess")).getInt("fileVersion"));

        MopubUnityPlugin.saveCloudFile(key, 1, "{\"level\":3}");
        assertEquals(1003, new JSONObject(await("saveCloudCacheFailed")).getInt("domainCode"));

        MopubUnityPlugin.getCloudFile(key);
        JSONObject file = new JSONObject(await("getCloudCacheSuccess"));
        assertEquals(2, file.getInt("fileVersion"));
        assertEquals("{\"level\":7}", file.getString("fileData"));
    }

    @Test
    public void rankingPagesListTheSavedScores() throws Exception {
        loginWithDevice();
        String board = "board" + System.nanoTime();
        // A score saved as a cloud file under a fresh board key is the board's only entry.
        MopubUnityPlugin.saveCloudFile(board, 1, "{\"score\":420}");
        await("saveCloudCacheSuccess");

        MopubUnityPlugin.fetchRanking(board, 0, 10);
        JSONArray first = new JSONObject(await("fetchRankingSuccess")).getJSONArray("list");
        assertEquals(1, first.length());
        assertEquals(420, first.getJSONObject(0).getLong("score"));

        // Asking from 10 past a board with one entry echoes page 10 and an empty list.
        MopubUnityPlugin.fetchRanking(board, 10, 10);
        JSONObject empty = new JSONObject(await("fetchRankingSuccess"));
        assertEquals(10, empty.getInt("page"));
        assertEquals(0, empty.getJSONArray("list").length());

        // StandInServer.fail makes the ranking route answer with an error; its code and message
        // reach the engine as domainCode and domainMessage.
        StandInServer.Route rank = server.route("/rank/rankQuery", request -> StandInServer.fail(1005, "ranking closed"));
        try {
            MopubUnityPlugin.fetchRanking(board, 0, 10);
            JSONObject error = new JSONObject(await("fetchRankingFailed"));
            assertEquals(1005, error.getInt("domainCode"));
            assertEquals("ranking closed", error.getString("domainMessage"));
        } finally {
            server.route("/rank/rankQuery", rank);
        }
    }

    @Test
    public void optionalUpdateInstallsTheCheckedApkAndLaterLetsInitFinish() throws Exception {
        initSdk();
        server.updateInfo = apkUpdate(md5(server.updateApk));
        Dialog dialog = null;
        try {
            dialog = updateDialog();
            assertEquals("Version 1.0.1 is out", ((TextView) dialog.findViewById(R.id.branelin_update_message)).getText().toString());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.branelin_update_cancel).getVisibility());

            // With package installs allowed, the SDK goes on to start the installer intent after
            // the download.
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            pressUpdate(dialog);
            Intent install = awaitStartedActivity();
            assertEquals(APK_TYPE, install.getType());
            File apk = new File(install.getData().getPath());
            // The APK is saved in a "branelin" folder, and its bytes must equal the served text.
            assertEquals("branelin", apk.getParentFile().getName());
            assertEquals(server.updateApk, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            // Init stays waiting while the optional prompt is up; pressing "Later" lets
            // sdkInitSuccess arrive.
            assertFalse(sent().contains("sdkInitSuccess"));

            click(dialog.findViewById(R.id.branelin_update_cancel));
            await("sdkInitSuccess");
        } finally {
            endUpdate(dialog);
        }
    }

    @Test
    public void forcedUpdateCannotBeSkippedAndItsShopButtonOpensTheStore() throws Exception {
        initSdk();
        // A SHOP update with force_update true; its shop entry names the store URL and the package
        // to open it in.
        server.updateInfo = new JSONObject().put("method", "SHOP").put("message", "Please update").put("force_update", true)
                .put("shop", new JSONObject().put("url", "market://details?id=com.branelin.game").put("package_name", "com.android.vending"));
        Dialog dialog = null;
        try {
            dialog = updateDialog();
            // A forced prompt hides "Later" and cannot be cancelled.
            assertEquals(View.GONE, dialog.findViewById(R.id.branelin_update_cancel).getVisibility());
            assertFalse(shadowOf(dialog).isCancelable());

            click(dialog.findViewById(R.id.branelin_update_ok));
            Intent shop = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=com.branelin.game", shop.getDataString());
            assertEquals("com.android.vending", shop.getPackage());
            // Even after the store opens, the prompt stays shown and init does not finish.
            UnityHost.runFor(300);
            assertTrue(dialog.isShowing());
            assertFalse(sent().contains("sdkInitSuccess"));
        } finally {
            endUpdate(dialog);
        }
    }

    @Test
    public void apkWithTheWrongMd5IsDeletedRetriedAndNeverInstalled() throws Exception {
        initSdk();
        // The MD5 of other text makes every download fail its check.
        server.updateInfo = apkUpdate(md5("another file"));
        Dialog dialog = null;
        try {
            dialog = updateDialog();
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            // server.received keeps requests from earlier tests, so only the growth after this
            // point is counted.
            int before = downloads();
            pressUpdate(dialog);
            // Waits up to 15 seconds for five download requests.
            long end = System.currentTimeMillis() + 15000;
            while (downloads() - before < 5 && System.currentTimeMillis() < end) {
                UnityHost.runFor(50);
            }
            // The extra half second lets any sixth request arrive before the count is checked, so
            // exactly five are allowed.
            UnityHost.runFor(500);
            assertEquals(5, downloads() - before);
            assertEquals("DownLoad Error Please Try Later", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The failed file is deleted from the external "branelin" folder, and no installer is
            // started.
            assertFalse(new File(activity.getExternalFilesDir("branelin"), "update.apk").exists());
        } finally {
            endUpdate(dialog);
        }
    }

    @Test
    public void stoppedServiceShowsItsNoticeOverTheGameAfterLogin() throws Exception {
        initSdk();
        // A manager built over this activity replaces the SDK's, so its notice is drawn over this
        // game screen.
        ServeStateManager earlier = swapServeStateManager(serveStateManagerOverThisGame());
        server.serveStopped = true;
        try {
            loginWithDevice();
            TextView hint = awaitView(R.id.tv_hint);
            assertEquals("Service paused", hint.getText().toString());
            assertEquals("The game service is paused for maintenance.",
                    ((TextView) activity.findViewById(R.id.serve_content)).getText().toString());
            // Its button ends the game (System.exit), so it is not pressed here.
            assertTrue(activity.findViewById(R.id.btn_confirm).hasOnClickListeners());
        } finally {
            server.serveStopped = false;
            putBackServeStateManager(earlier);
        }
    }

    @Test
    public void noServiceNoticeWhenTheSettingsTurnAnnouncementsOff() throws Exception {
        initSdk();
        // Reads the cached settings by reflection and turns announcements off only while the
        // manager is built; the flag is put back before login, so the test relies on the manager
        // reading it when it is constructed.
        Field cache = SdkInfo.class.getDeclaredField("configCache");
        cache.setAccessible(true);
        JSONObject settings = (JSONObject) cache.get(null);
        Object announcements = settings.get("announcement_open");
        settings.put("announcement_open", false);
        ServeStateManager earlier;
        try {
            earlier = swapServeStateManager(serveStateManagerOverThisGame());
        } finally {
            settings.put("announcement_open", announcements);
        }
        server.serveStopped = true;
        try {
            loginWithDevice();
            // Allows a second for any notice to appear before checking that none did.
            UnityHost.runFor(1000);
            assertNull(activity.findViewById(R.id.tv_hint));
        } finally {
            server.serveStopped = false;
            putBackServeStateManager(earlier);
        }
    }

    // --- helpers

    /** Runs init's config fetch again, as a new process would (init's first stage runs once per JVM). */
    private static void fetchConfigAgain() throws Exception {
        // Clears the static initFinished flag so that init runs its config fetch again.
        Field finished = InitCommand.class.getDeclaredField("initFinished");
        finished.setAccessible(true);
        finished.setBoolean(null, false);
        MopubUnityPlugin.init("1.0.0");
    }

    /** An optional update that downloads the stand-in's APK, to be checked against this MD5. */
    private JSONObject apkUpdate(String md5) throws Exception {
        return new JSONObject().put("method", "DOWNLOAD").put("message", "Version 1.0.1 is out").put("force_update", false)
                .put("files", new JSONArray().put(new JSONObject().put("type", "APK")
                        .put("url", server.url() + "/download/update.apk").put("md5", md5)));
    }

    /**
     * Fetches the config with the update_info and waits for the update prompt over this game
     * screen (a fetch of an earlier test may still be answered: see the report on FingerInfo).
     */
    private Dialog updateDialog() throws Exception {
        // Matches only a showing prompt whose base context is this test's activity, so prompts
        // left over from earlier activities are skipped.
        fetchConfigAgain();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.branelin_update_message) != null
                        && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                    return dialog;
                }
            }
            UnityHost.runFor(20);
        }
        // fail throws, so the null return is never reached.
        fail("no update prompt; engine got " + sent());
        return null;
    }

    /** "Update" with storage granted; the permission module drops a second ask of a kind within a second. */
    private static void pressUpdate(Dialog dialog) throws Exception {
        // Grants both storage permissions, then waits just over a second before clicking so the
        // SDK's own permission request is not dropped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UnityHost.runFor(1100);
        click(dialog.findViewById(R.id.branelin_update_ok));
    }

    /**
     * No update_info any more; prompts still up are closed by their "Later" (shown or not), and
     * when this test's prompt was among them, init finishes.
     */
    private static void endUpdate(Dialog mine) throws Exception {
        // Clearing updateInfo first means the next config fetch offers no update.
        server.updateInfo = null;
        // Computed before clicking, because "Later" closes the dialog and isShowing would then be
        // false.
        boolean initWaits = mine != null && mine.isShowing();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.branelin_update_cancel) != null) {
                dialog.findViewById(R.id.branelin_update_cancel).performClick();
            }
        }
        if (initWaits) {
            await("sdkInitSuccess");
        }
    }

    /**
     * Counts the received request lines that start with "GET /download/update.apk".
     */
    private int downloads() {
        int count = 0;
        for (String request : server.received) {
            count += request.startsWith("GET /download/update.apk") ? 1 : 0;
        }
        return count;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity is read once.
     */
    private Intent awaitStartedActivity() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            UnityHost.runFor(20);
        }
        fail("no activity started");
        return null;
    }

    /**
     * Polls the activity's view tree until the view with this id exists.
     */
    private <T extends View> T awaitView(int id) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            T view = activity.findViewById(id);
            if (view != null) {
                return view;
            }
            UnityHost.runFor(20);
        }
        fail("view not shown");
        return null;
    }

    /**
     * Returns the first logged event whose "event" field matches, scanning everything the server
     * has logged.
     */
    private static JSONObject awaitLogEvent(String name) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject event : server.logEvents) {
                if (name.equals(event.optString("event"))) {
                    return event;
                }
            }
            UnityHost.runFor(20);
        }
        fail("no log event " + name);
        return null;
    }

    /** Builds the rating screen that openRatingView started. */
    private RatingActivity ratingScreen() {
        // Checks that the intent names RatingActivity and builds that activity from the same
        // intent, with its extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
    }

    /** A serve-state manager as the SDK builds it on its first use, over this test's game screen. */
    private ServeStateManager serveStateManagerOverThisGame() throws Exception {
        // The constructor is private, so it is opened by reflection and given this activity as the
        // context.
        Constructor<ServeStateManager> constructor = ServeStateManager.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(activity);
    }

    /**
     * Puts a manager in place of the SDK's one, whose loop stops; returns the one replaced. A
     * manager put back loops again for the logged-in account, as after a login.
     */
    private static ServeStateManager swapServeStateManager(ServeStateManager replacement) throws Exception {
        // The SDK keeps its manager in the static field "manager".
        Field field = ServeStateManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        ServeStateManager current = (ServeStateManager) field.get(null);
        if (current != null) {
            // Stops the outgoing manager's loop so that only one loop runs at a time.
            current.stopLoop();
        }
        field.set(null, replacement);
        return current;
    }

    private static void putBackServeStateManager(ServeStateManager earlier) throws Exception {
        // Swapping back stops the test's manager, and the restored one then loops again as it
        // would after a login.
        swapServeStateManager(earlier);
        if (earlier != null) {
            earlier.startLoop();
        }
    }

    /**
     * assertNotNull gives a clear failure for a missing view; the 100 ms run lets work posted by
     * the click take place.
     */
    private static void click(View view) throws Exception {
        assertNotNull(view);
        view.performClick();
        UnityHost.runFor(100);
    }

    private static String md5(String text) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads it to 32 hex
        // digits, so a digest that starts with byte 0x0a gives "0a…" and not "a…".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
