/*
 * Exercises the plugin's push features under Robolectric: push init, alias and tag binding,
 * account binding, scheduled local notifications and push messages delivered through the Xiaomi
 * receiver. Each test calls MopubUnityPlugin or the push manager, then checks the engine answer or
 * the test server's record of the device, which currentDevice finds through the bearer token the
 * push client now sends. Push init state lives in static fields (PushManager.initialized,
 * PushReceiverRelay.registeredPlatform) that survive from test to test in one process. pushReady,
 * forgetPushInit and pushInitAgain reset or restore that state, and a test that clears it runs
 * init again in its finally block so later tests find push ready. Counts of POST requests in
 * server.received, taken before an action, let a test tell new requests from ones earlier tests
 * left.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.branelin.sdk.command.InitCommand;
import com.branelin.sdk.push.BranelinSDKPushManager;
import com.mopub.MopubUnityPlugin;
import com.mopub.v2.MainUnityPlayerActivity;
import com.ralradex.push.core.JodoPushClient;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushMessageReceiver;
import com.ralradex.push.core.api.CommonHeaders;
import com.ralradex.push.core.dispatch.PushManager;
import com.ralradex.push.core.main.PushReceiveActivity;
import com.ralradex.push.core.main.PushReceiveActivityLauncher;
import com.ralradex.push.core.main.SdkInitProvider;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Push init, alias, account binding, local notifications and arriving push messages. SDK init
 * starts push init once per process; a test that needs to see it runs it again as a new process
 * of the app would (pushInitAgain), and leaves push init done.
 */
public class PushJobsTest extends PluginTest {

    /**
     * Broadcast action for the game's push receiver. The test registers GameReceiver for it and
     * also tells the package manager that it resolves to GameReceiver.
     */
    private static final String RECEIVE_MESSAGE = "com.ralradex.push.intent.RECEIVE_MESSAGE";

    @Test
    public void pushInitRegistersTheXiaomiDeviceAndAnswersItsPushId() throws Exception {
        // The callback is set before init runs again, so the answer awaited comes from this init.
        // The pass-through count is taken first, so the last wait passes only on a POST made after
        // it.
        pushReady();
        MopubUnityPlugin.setOnPushInitCallback();
        int passThroughs = requests("/v1/passThrough");
        pushInitAgain();

        // The push id given to the engine must be the deviceId the server stored under the current
        // token, and the stored regId must be the one the Xiaomi client reports.
        String pushId = await("pushInitSuccess", "pushInitFailed");
        JSONObject device = currentDevice();
        assertEquals(device.getString("deviceId"), pushId);
        assertEquals("xiaomi", device.getString("platform"));
        assertEquals(MiPushClient.getRegId(activity), device.getString("regId"));
        waitFor("pass-through registration", () -> requests("/v1/passThrough") > passThroughs);
    }

    @Test
    public void refusedPushInitAnswersPushInitFailed() throws Exception {
        pushReady();
        MopubUnityPlugin.setOnPushInitCallback();
        // put returns the secret that app 1001 had before, and it is kept so finally can restore
        // it. While the server holds a different secret, init is refused with client code 10070
        // and the server's domain code 1006.
        String secret = server.pushApps.put("1001", "rotated-secret");
        try {
            pushInitAgain();
            JSONObject error = new JSONObject(await("pushInitFailed", "pushInitSuccess"));
            assertEquals(10070, error.getInt("clientCode"));
            assertEquals(1006, error.getInt("domainCode"));
            assertEquals("unknown app", error.getString("domainMessage"));
        } finally {
            // finally puts the secret back and waits for a full init, so later tests start with
            // push ready even if an assertion failed.
            server.pushApps.put("1001", secret);
            pushInitAgain();
            waitFor("push init", PushJobsTest::pushInitialized);
        }
    }

    @Test
    public void setAliasBindsTheAliasToThisDevice() throws Exception {
        pushReady();
        // The nanoTime suffix makes each alias unique, so has() cannot match an alias that an
        // earlier test or run bound.
        String alias = "hero-" + System.nanoTime();
        MopubUnityPlugin.setAlias(alias);
        waitFor("alias on the push server", () -> has(currentDevice(), "aliases", alias));
    }

    @Test
    public void aliasAndTagsSetBeforePushInitAreSentOnceItSucceeds() throws Exception {
        pushReady();
        // With push init cleared, setAlias and setTags cannot be sent yet and must be held until
        // init succeeds.
        forgetPushInit();
        String alias = "early-" + System.nanoTime();
        try {
            int aliasRequests = requests("/v1/setAlias");
            MopubUnityPlugin.setAlias(alias);
            JodoPushClient.setTags(Collections.singleton("vip"));
            // 300 ms gives any request time to go out. An unchanged setAlias count then shows the
            // alias was held back, not sent.
            UnityHost.runFor(300);
            assertEquals(aliasRequests, requests("/v1/setAlias"));
        } finally {
            // Init runs in finally so that push is ready again even if the assertion above fails.
            // The wait below then checks the held alias and tag arrived. has() matches the tag
            // entry "[vip]" as a whole string.
            BranelinSDKPushManager.getInstance().init(activity);
        }
        waitFor("queued alias and tags sent", () -> has(currentDevice(), "aliases", alias) && has(currentDevice(), "tags", "[vip]"));
    }

    @Test
    public void bindAccountsBindsEachAccountToThisDevice() throws Exception {
        pushReady();
        String player = "player-" + System.nanoTime();
        // LinkedHashMap keeps the two entries in insertion order, so they are passed in the same
        // order on every run.
        Map<Integer, String> accounts = new LinkedHashMap<>();
        accounts.put(1, player);
        accounts.put(1005, player + "@example.com");
        MopubUnityPlugin.bindAccounts(accounts);

        // The success answer carries the text "success". Both the player id and the email must
        // then be aliases of this device.
        assertEquals("success", await("bindAccountsSuccess", "bindAccountsFailed"));
        assertTrue(has(currentDevice(), "aliases", player));
        assertTrue(has(currentDevice(), "aliases", player + "@example.com"));
    }

    @Test
    public void bindAccountsRefusedByThePushServerAnswersBindAccountsFailed() throws Exception {
        pushReady();
        forgetPushInit();
        try {
            // Without a finished push init the server has no token for this device: 1401.
            MopubUnityPlugin.bindAccounts(Collections.singletonMap(1, "player-" + System.nanoTime()));
            JSONObject error = new JSONObject(await("bindAccountsFailed", "bindAccountsSuccess"));
            assertEquals(10071, error.getInt("clientCode"));
            assertEquals(1002, error.getInt("domainCode"));
            assertEquals("unauthorized", error.getString("domainMessage"));
        } finally {
            // Restores push init and waits for it, because forgetPushInit left this process
            // without it.
            BranelinSDKPushManager.getInstance().init(activity);
            waitFor("push init", PushJobsTest::pushInitialized);
        }
    }

    @Test
    public void localNotificationIsShownAtItsTimeAndItsClickOpensTheGame() throws Exception {
        initSdk();
        // The shadow alarm manager lets the test read the scheduled alarm and fire it at once,
        // without waiting out the interval.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        // Unity's (language, identifier, body, timeInterval, repeat): the first is the title.
        assertTrue(MopubUnityPlugin.addLocalNotification("Daily reward", "reward-1", "Your chest is ready", "120", "{\"chest\":1}"));
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The time is kept to the minute.
        assertTrue(alarm.triggerAtTime > before + 60000 && alarm.triggerAtTime <= after + 120000);
        // Firing the alarm and then running the host for 100 ms lets the alarm's receiver post the
        // notification.
        alarms.fireAlarm(alarm);
        UnityHost.runFor(100);

        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification: the alarm must not post a duplicate.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", notification.extras.getString(Notification.EXTRA_TEXT));

        // The click goes through the push click path; with no push receiver in the game it opens
        // the game's entrance activity.
        notification.contentIntent.send();
        // Robolectric records started intents but does not start them. The test therefore builds
        // the launcher, then PushReceiveActivity, from each recorded intent in turn to follow the
        // click to the entrance activity.
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PushReceiveActivityLauncher.class.getName(), launch.getComponent().getClassName());
        PushReceiveActivityLauncher launcher = Robolectric.buildActivity(PushReceiveActivityLauncher.class, launch).setup().get();
        PushReceiveActivity receive = Robolectric.buildActivity(PushReceiveActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Intent entrance = shadowOf(receive).getNextStartedActivity();
        assertEquals(MainUnityPlayerActivity.class.getName(), entrance.getComponent().getClassName());
    }

    @Test
    public void localNotificationWithATimeThatDoesNotParseIsRejected() throws Exception {
        initSdk();
        // "soon" is not a number of seconds, so the call returns false and no alarm may be
        // scheduled.
        assertFalse(MopubUnityPlugin.addLocalNotification("Daily reward", "reward-2", "Your chest is ready", "soon", ""));
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void arrivingPushMessagesReachTheGamesPushReceiver() throws Exception {
        initSdk();
        GameReceiver game = new GameReceiver();
        // Runtime registration makes the broadcast reach this GameReceiver instance, whose list
        // the test reads. The ResolveInfo below makes a package-manager query for RECEIVE_MESSAGE
        // find GameReceiver, as a receiver declared in the manifest would.
        activity.getApplication().registerReceiver(game, new IntentFilter(RECEIVE_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
        ResolveInfo declared = new ResolveInfo();
        declared.activityInfo = new ActivityInfo();
        declared.activityInfo.packageName = activity.getPackageName();
        declared.activityInfo.name = GameReceiver.class.getName();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RECEIVE_MESSAGE), declared);

        // The pass-through content is a JSON object with taskId and payload, URL-encoded before
        // delivery. The game must see only the payload {"gift":7}. The click content is passed raw
        // and arrives whole as the payload.
        String content = new JSONObject().put("taskId", "task-7").put("payload", "{\"gift\":7}").toString();
        xiaomiDelivers("pass_through", URLEncoder.encode(content, "UTF-8"));
        xiaomiDelivers("clicked", "{\"open\":\"shop\"}");

        // The list order follows delivery order: the pass-through message first, then the click.
        assertEquals(List.of("pass-through {\"gift\":7}", "click {\"open\":\"shop\"}"), game.received);
    }

    /** What a game's push receiver gets. */
    public static class GameReceiver extends JodoPushMessageReceiver {
        /**
         * Messages are appended as received, each prefixed by how it arrived, so one equality
         * check covers both content and order.
         */
        final List<String> received = new ArrayList<>();

        @Override
        public boolean onNotificationClick(Context context, JodoPushMessage message) {
            received.add("click " + message.getPayload());
            return true;
        }

        @Override
        public void onPassThroughMessageArrived(Context context, JodoPushMessage message) {
            received.add("pass-through " + message.getPayload());
        }
    }

    /** The Xiaomi push service hands a message to the app's Xiaomi receiver. */
    private void xiaomiDelivers(String type, String content) throws InterruptedException {
        // Builds the broadcast that the Xiaomi SDK's receiver listens for, with the message and
        // its type as extras, limited to this package. The 100 ms run then lets the receiver hand
        // the message on.
        MiPushMessage message = new MiPushMessage();
        message.setTitle("News");
        message.setContent(content);
        Intent intent = new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).setPackage(activity.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, type);
        activity.sendBroadcast(intent);
        UnityHost.runFor(100);
    }

    /** SDK init, and the push init it starts once in this process finished. */
    private void pushReady() throws Exception {
        // sdkCoreInitialized is read before initSdk. If it was already true, this initSdk did not
        // start push init, so a push init that an earlier test left unfinished must be started
        // again here.
        Field started = InitCommand.class.getDeclaredField("sdkCoreInitialized");
        started.setAccessible(true);
        boolean startedBefore = started.getBoolean(null);
        initSdk();
        if (startedBefore && !pushInitialized()) {
            // Started in an earlier test and cut off at its end (Robolectric drops the main
            // looper's pending messages between tests).
            pushInitAgain();
        }
        // The wait holds both when this initSdk started push init and when it was restarted above.
        waitFor("push init", PushJobsTest::pushInitialized);
    }

    /** Push init from the start, as in a new process of the app. */
    private void pushInitAgain() throws Exception {
        forgetPushInit();
        BranelinSDKPushManager.getInstance().init(activity);
    }

    /** The push state of a process that has not run push init yet. */
    private static void forgetPushInit() throws Exception {
        // Registers SdkInitProvider anew under its authority, as a fresh process would. The two
        // statics below are then cleared so PushManager counts as not initialized and no push
        // platform is registered.
        Robolectric.setupContentProvider(SdkInitProvider.class, "com.branelin.sdk.jodopush.init");
        setStatic(PushManager.class, "initialized", false);
        setStatic(Class.forName("com.ralradex.push.core.dispatch.PushReceiverRelay"), "registeredPlatform", null);
    }

    private static boolean pushInitialized() {
        // The generic getStaticField result is unboxed to boolean, so the field must hold a
        // non-null Boolean.
        return ReflectionHelpers.getStaticField(PushManager.class, "initialized");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The push server's record of this device under its current token. */
    private static JSONObject currentDevice() {
        // The token follows the 7-character "Bearer " prefix and keys server.pushDevices. A
        // missing header, another scheme or an unknown token gives an empty object, so has()
        // answers false and waitFor keeps polling.
        String auth = CommonHeaders.getInstance().getHeaders().get("Authorization");
        JSONObject device = auth != null && auth.startsWith("Bearer ") ? server.pushDevices.get(auth.substring(7)) : null;
        return device == null ? new JSONObject() : device;
    }

    private static boolean has(JSONObject device, String key, String value) {
        // optJSONArray gives null for a missing key, so the loop does not run and the answer is
        // false. Entries are compared whole, as strings.
        JSONArray values = device.optJSONArray(key);
        for (int i = 0; values != null && i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static int requests(String path) {
        int count = 0;
        for (String request : server.received) {
            // The trailing space keeps a longer path that starts with the same text, such as
            // "/v1/setAliasX", from being counted.
            if (request.startsWith("POST " + path + " ")) {
                count++;
            }
        }
        return count;
    }
}
