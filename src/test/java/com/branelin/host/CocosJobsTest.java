/*
 * Drives the Cocos-facing plugin calls in one fixed sequence and checks each answer that comes
 * back through the Cocos listener. The test installs a listener that appends every event and
 * payload pair to the shared cocos list. awaitCocos then polls that list, taking out the first
 * message with the expected event and running the host between scans. The jobs depend on their
 * order: init comes before login, and the device login records the account ID that the real-name
 * check reads later. The local-notification job answers with no event, so its check reads the
 * scheduled alarm instead.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.branelin.BraneLinSDK;
import com.branelin.sdk.command.InitCommand;
import com.galvono.JDAdMasterManager;
import com.mopub.MopubCocosPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosJobsTest extends PluginTest {

    /**
     * Lets a job body throw checked exceptions, which a Runnable cannot.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Receives the awaited payload, or null for a job whose event is null.
     */
    interface Check {
        void check(String payload) throws Exception;
    }

    /** A Cocos call, the event it answers with (null: none) and what its payload must hold. */
    record Job(String name, Call call, String event, Check check) {
    }

    /**
     * The listener appends while awaitCocos iterates and removes. A copy-on-write list lets each
     * scan walk a snapshot, so neither side hits a ConcurrentModificationException.
     */
    private final List<String[]> cocos = new CopyOnWriteArrayList<>();

    @Test
    public void cocosJobsAnswerThroughTheCocosListener() throws Exception {
        // The plugin's static activity is set before any job runs and cleared in the finally
        // block, so later tests do not inherit it.
        MopubCocosPlugin.mActivity = activity;
        BraneLinSDK.setCocosPluginListener((event, payload) -> cocos.add(new String[]{event, payload}));
        // An ad entry the ad config turned off: its ad query answers no ad.
        JDAdMasterManager.disabledGameEntries.add("cocos_closed");
        // Init wires the engines' ad callbacks on a process's first init only: start as that one.
        ReflectionHelpers.setStaticField(InitCommand.class, "initFinished", false);
        // A one-element array, because a lambda may only capture an effectively final local. The
        // login check writes the account ID into it and the real-name check reads it.
        String[] accountId = new String[1];
        try {
            List<Job> jobs = List.of(
                    new Job("init", () -> MopubCocosPlugin.init("1.0.0"), "sdkInitSuccess",
                            payload -> assertEquals("success", payload)),
                    new Job("device login", MopubCocosPlugin::loginWithDevice, "sdkLoginDeviceSuccess", payload -> {
                        JSONObject token = new JSONObject(payload).getJSONObject("accessToken");
                        accountId[0] = token.getString("accountID");
                        assertEquals(accountId[0], server.sessions.get(token.getString("sessionToken")));
                    }),
                    new Job("payment refusal", () -> MopubCocosPlugin.startPayment("no_such_item", "cp-cocos", "char-1", "Hero", "srv-1", "Server One"),
                            "paymentFailed", payload -> {
                        JSONObject failed = new JSONObject(payload);
                        // The unknown item is refused with client code 10051. The failure payload
                        // echoes the character and server fields that were passed to startPayment.
                        assertEquals(10051, failed.getJSONObject("MopubSDKError").getInt("clientCode"));
                        JSONObject info = failed.getJSONObject("paymentInfo");
                        assertEquals("char-1", info.getString("characterID"));
                        assertEquals("Hero", info.getString("characterName"));
                        assertEquals("srv-1", info.getString("serverID"));
                        assertEquals("Server One", info.getString("serverName"));
                    }),
                    new Job("real-name query", MopubCocosPlugin::queryRealnameInfo, "queryRealnameInfoSuccess", payload -> {
                        // If the server's account has no birthday, the expected value falls back
                        // to 0000-00-00.
                        assertEquals(server.accounts.get(accountId[0]).optString("birthday", "0000-00-00"), new JSONObject(payload).getString("birthday"));
                    }),
                    new Job("ad query", () -> {
                        // The disabled entry reports no rewarded video, and showing it anyway
                        // answers with a playback error that names the placement.
                        assertFalse(MopubCocosPlugin.hasRewardedVideo("cocos_closed"));
                        MopubCocosPlugin.showVideoAd("cocos_closed");
                    }, "onRewardedVideoPlaybackError", payload -> assertEquals("cocos_closed", new JSONObject(payload).getString("placementId"))),
                    new Job("local notification", () -> assertTrue(MopubCocosPlugin.addLocalNotification("n-1", "Daily gift", "Come back", "60", "{\"gift\":1}")),
                            null, payload -> {
                        Intent shown = notificationIntent("n-1");
                        assertEquals("Daily gift", shown.getStringExtra("title"));
                        assertEquals("Come back", shown.getStringExtra("content"));
                        assertEquals("{\"gift\":1}", shown.getStringExtra("extra_data"));
                    }));
            // Each job runs its call, then awaits its event unless that event is null. The check
            // receives the payload or null.
            for (Job job : jobs) {
                job.call().run();
                job.check().check(job.event() == null ? null : awaitCocos(job.name(), job.event()));
            }
        } finally {
            JDAdMasterManager.disabledGameEntries.remove("cocos_closed");
            BraneLinSDK.setCocosPluginListener(null);
            MopubCocosPlugin.mActivity = null;
        }
    }

    /** Waits for the next Cocos callback with this event and returns its payload. */
    private String awaitCocos(String job, String event) throws InterruptedException {
        // Polls for up to 15 s. Each round scans all buffered messages and then runs the host for
        // 20 ms so that pending callbacks can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String[] message : cocos) {
                if (message[0].equals(event)) {
                    // Removing the match means a later await for the same event waits for a new
                    // message instead of returning this one again.
                    cocos.remove(message);
                    return message[1];
                }
            }
            UnityHost.runFor(20);
        }
        // On timeout the failure lists every event still buffered, which shows what arrived
        // instead.
        StringBuilder got = new StringBuilder();
        cocos.forEach(message -> got.append(message[0]).append(' '));
        fail(job + ": no Cocos callback " + event + "; got " + got);
        // fail throws, so this return is never reached; it only completes the method.
        return null;
    }

    /** The intent of the alarm set for the local notification with this identify. */
    private Intent notificationIntent(String identify) {
        // Walks the alarms recorded by the shadow AlarmManager and reads the saved intent of each
        // alarm's PendingIntent. The first alarm whose identify extra matches wins.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (identify.equals(intent.getStringExtra("identify"))) {
                return intent;
            }
        }
        fail("no alarm for the local notification " + identify);
        return null;
    }
}
