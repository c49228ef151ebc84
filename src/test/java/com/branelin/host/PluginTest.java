package com.branelin.host;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.standin.StandInServer;
import com.mopub.MopubUnityPlugin;
import com.mopub.v2.MainUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs a job the way a Unity game does: the game activity, the plugin's static calls and the
 * engine messages that come back, against the backend stand-in (one for the test run).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {

    protected static StandInServer server;
    private static final AtomicInteger ID_CARDS = new AtomicInteger();
    protected Activity activity;
    protected ActivityController<MainUnityPlayerActivity> game;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            Security.addProvider(new BouncyCastleProvider()); // the device's AES/ECB/PKCS7Padding
            server = new StandInServer().start();
            UnityHost.startProviders();
        }
        UnityHost.pointSdkAt(server.url());
        // Robolectric drops the main looper's messages when a test ends, so a task whose reply
        // was still on its way would hold its SingleTask key, and queue its kind, for good.
        List<?> running = ReflectionHelpers.getStaticField(SingleTask.class, "runningClasses");
        synchronized (running) {
            running.clear();
            ReflectionHelpers.<List<?>>getStaticField(SingleTask.class, "pendingTasks").clear();
        }
        game = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup();
        activity = game.get();
        UnityPlayer.MESSAGES.clear();
    }

    /** Waits for the next engine message with one of these method names and returns its text. */
    protected static String await(String... methods) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String[] message : UnityPlayer.MESSAGES) {
                for (String method : methods) {
                    if (message[1].equals(method)) {
                        UnityPlayer.MESSAGES.remove(message);
                        return message[2];
                    }
                }
            }
            UnityHost.runFor(20);
        }
        fail("no engine message " + String.join("/", methods) + "; got " + sent());
        return null;
    }

    /** Lets the main looper and the SDK's threads run until the condition holds (15 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + "; engine got " + sent());
            }
            UnityHost.runFor(20);
        }
    }

    /** The method names sent to the engine so far. */
    protected static String sent() {
        StringBuilder names = new StringBuilder();
        for (String[] message : UnityPlayer.MESSAGES) {
            names.append(message[1]).append(' ');
        }
        return names.toString();
    }

    /** SDK init, as a game runs it first. */
    protected static void initSdk() throws InterruptedException {
        MopubUnityPlugin.init("1.0.0");
        await("sdkInitSuccess");
    }

    /**
     * Sets one sdkinfo.res setting (null removes it) in SdkInfo's cached copy, as another settings
     * file would; returns the old value, for the test to put back.
     */
    protected static Object setting(String key, Object value) throws Exception {
        SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, RuntimeEnvironment.getApplication());
        JSONObject settings = ReflectionHelpers.getStaticField(SdkInfo.class, "configCache");
        Object old = settings.opt(key);
        settings.put(key, value);
        return old;
    }

    /** A valid 18-digit id card number for this birthday, new to the stand-in: area code, birthday, sequence, check digit. */
    protected static String idCard(LocalDate birthday) {
        String body = "110101" + birthday.format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%03d", ID_CARDS.incrementAndGet() % 1000);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** A device login; returns the token JSON. */
    protected static String loginWithDevice() throws InterruptedException {
        initSdk();
        MopubUnityPlugin.loginWithDevice();
        return await("sdkLoginDeviceSuccess");
    }
}
