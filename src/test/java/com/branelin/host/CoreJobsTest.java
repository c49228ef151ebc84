/*
 * Checks the values and simple actions the Unity plugin exposes after SDK init. These cover
 * identifiers derived from settings, the package and the init config; policy URLs and the web view
 * they open; the notification settings screen; online params; exit under the OPPO distributor;
 * resume reporting; and init failure when the server cannot be reached. Each test that needs init
 * calls initSdk itself, and the notification test runs without it. Tests that change shared state
 * (the distributor setting, the SDK's server address, the init flag) restore it in finally blocks.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.branelin.sdk.command.InitCommand;
import com.mopub.MopubUnityPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

/** The core jobs a game reads or starts from the plugin once SDK init has run. */
public class CoreJobsTest extends PluginTest {

    @Test
    public void initValuesComeFromTheSettingsThePackageAndTheInitConfig() throws Exception {
        // The ANDROID_ID is written before init, so the puid below is derived from this known
        // value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        initSdk();
        assertEquals("1001", MopubUnityPlugin.getCgi());
        assertEquals("GOOGLE_PLAY", MopubUnityPlugin.getAppDistributor());
        assertEquals("1.0.0", MopubUnityPlugin.getVersion());
        assertEquals("1", MopubUnityPlugin.getVersionCode());
        assertEquals("cf95dc53f383f9a836fd749f3ef439cd", MopubUnityPlugin.getPuid()); // md5 of the ANDROID_ID
        assertEquals("US", MopubUnityPlugin.getRegion());
        // The timestamp is in seconds and must lie within 600 s of the test's own clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(MopubUnityPlugin.getTimeStamp())) < 600);
        // Only the length of the activate code is fixed, not its content.
        assertEquals(8, MopubUnityPlugin.getActivateCode().length());
    }

    @Test
    public void policyPagesAreTheInitConfigsAndOpenInTheSdksWebView() throws Exception {
        initSdk();
        assertEquals(server.url() + "/terms/privacyPolicy.html", MopubUnityPlugin.getPrivacyPolicyURL());
        assertEquals(server.url() + "/terms/userAgreement.html", MopubUnityPlugin.getUserPolicyURL());
        MopubUnityPlugin.showUserPolicyWebView();
        // The host runs for 100 ms before the started activity is read, which gives the posted
        // start time to happen.
        UnityHost.runFor(100);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.branelin.sdk.gameterm.WebViewActivity", page.getComponent().getClassName());
        assertEquals(server.url() + "/terms/userAgreement.html", page.getStringExtra("url"));
    }

    @Test
    public void notificationSettingsOpenWhenNotificationsAreOff() throws Exception {
        // The assertion fixes the precondition: notifications are off, which is the case where the
        // settings screen must open.
        assertFalse(MopubUnityPlugin.isUserNotificationEnable());
        MopubUnityPlugin.openSystemNotificationSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    @Test
    public void onlineParamsOfTheAdConfigReachTheEngine() throws Exception {
        initSdk();
        MopubUnityPlugin.getInGameOnlineParams();
        assertEquals("100", new JSONObject(await("inGameOnlineParams")).getString("daily_bonus"));
    }

    @Test
    public void exitGameEndsTheGameThroughTheOppoGameCenter() throws Exception {
        initSdk();
        // setting returns the previous value, and the finally block writes it back so later tests
        // keep the original distributor.
        Object distributor = setting("distributor", "OPPO");
        try {
            MopubUnityPlugin.exitGame();
            UnityHost.runFor(200);
            assertTrue(activity.isFinishing());
        } finally {
            setting("distributor", distributor);
        }
    }

    @Test
    public void aResumedGameScreenIsReportedToTheLogHost() throws Exception {
        initSdk();
        // Only events logged after this index count, so an app_resume left by an earlier test
        // cannot pass the check.
        int before = server.logEvents.size();
        game.pause().resume();
        long end = System.currentTimeMillis() + 10000;
        boolean reported = false;
        // Polls for up to 10 s, rescanning the new tail of logEvents every 50 ms until an
        // app_resume appears.
        while (!reported && System.currentTimeMillis() < end) {
            UnityHost.runFor(50);
            for (JSONObject event : server.logEvents.subList(before, server.logEvents.size())) {
                reported |= "app_resume".equals(event.optString("event"));
            }
        }
        assertTrue(reported);
    }

    @Test
    public void initWithTheServerUnreachableFailsWith10012() throws Exception {
        initSdk();
        int closedPort;
        // Binding port 0 takes a free port. Closing the socket leaves that port with nothing
        // listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            UnityHost.pointSdkAt("http://127.0.0.1:" + closedPort);
            // Clearing initFinished makes this init run as one that has not finished before, so it
            // goes to the unreachable address.
            ReflectionHelpers.setStaticField(InitCommand.class, "initFinished", false);
            MopubUnityPlugin.init("1.0.0");
            long end = System.currentTimeMillis() + 20000;
            // Waits up to 20 s for sdkInitFailed to appear among the sent messages before its
            // payload is read.
            while (!sent().contains("sdkInitFailed") && System.currentTimeMillis() < end) {
                UnityHost.runFor(100);
            }
            assertEquals(10012, new JSONObject(await("sdkInitFailed")).getInt("clientCode"));
        } finally {
            // Points the SDK back at the test server and inits again, so later tests start from a
            // working init.
            UnityHost.pointSdkAt(server.url());
            initSdk();
        }
    }
}
