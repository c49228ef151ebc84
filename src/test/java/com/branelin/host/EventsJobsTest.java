/*
 * Checks that analytics calls reach the log host and the vendor SDKs under the expected names and
 * params. Most tests record the current size of server.logEvents, make plugin calls, then use
 * logged to wait for a named event posted after that index and read its params. Vendor routing is
 * checked in the EVENTS lists of AppsFlyerLib, FirebaseAnalytics and AppEventsLogger. A per-test
 * mark string keeps entries from other tests from matching. Tests that edit SDK config, headers or
 * static caches through reflection restore them in finally blocks.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.appsflyer.AppsFlyerLib;
import com.base.log.JMData;
import com.base.log.config.ApplicationContextHolder;
import com.base.network.HeaderManager;
import com.branelin.BranelinAnalysisSDK;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.market.InnerUtil;
import com.branelin.sdk.info.SdkInfo;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.MopubUnityPlugin;
import com.valderia.core.config.SDKConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventsJobsTest extends PluginTest {

    @Test
    public void gameEventsReachTheLogHost() throws Exception {
        initSdk();
        // Lookups start at this index, so events left by earlier tests are skipped.
        int from = server.logEvents.size();
        MopubUnityPlugin.logStartLevel("L7");
        MopubUnityPlugin.logFinishLevel("L7");
        MopubUnityPlugin.logSkipLevel("L8");
        MopubUnityPlugin.logUnlockLevel("L9");
        MopubUnityPlugin.logSkinUsed("gold");
        MopubUnityPlugin.logAdEntrancePresent("shop");
        MopubUnityPlugin.logCustomEvent("boss_killed", Map.of("boss", "dragon"));

        assertEquals("L7", logged(from, "ingame_startLevel").getString("levelName"));
        // The finish comes right after the start, and the logged finishTime is expected to be 0.
        assertEquals("0", logged(from, "ingame_finishLevel").getString("finishTime"));
        assertEquals("L8", logged(from, "ingame_skipLevel").getString("levelName"));
        assertEquals("L9", logged(from, "ingame_unlockLevel").getString("levelName"));
        assertEquals("gold", logged(from, "ingame_skinUsed").getString("skinName"));
        assertEquals("shop", logged(from, "ingame_adEntrancePresent").getString("entranceName"));
        assertEquals("dragon", logged(from, "boss_killed").getString("boss"));
    }

    @Test
    public void playerInfoReachesTheLogHostUnderItsOwnNames() throws Exception {
        initSdk();
        int from = server.logEvents.size();
        // The five-argument form logs the server as server_id. The form with extra data below logs
        // serverID instead, and carries its map as a JSON string in extraData. The int level 12 is
        // logged as the string "12".
        MopubUnityPlugin.logPlayerInfo("role-7", "Hero", 12, "srv-1", "Server One");
        JSONObject info = logged(from, "playerInfoUpload");
        assertEquals("Hero", info.getString("characterName"));
        assertEquals("role-7", info.getString("characterID"));
        assertEquals("12", info.getString("characterLevel"));
        assertEquals("Server One", info.getString("serverName"));
        assertEquals("srv-1", info.getString("server_id"));

        from = server.logEvents.size();
        MopubUnityPlugin.logPlayerInfo("role-8", "Mage", 3, "srv-2", "Server Two", Map.of("vip", "2"));
        info = logged(from, "playerInfoUpload");
        assertEquals("Mage", info.getString("characterName"));
        assertEquals("srv-2", info.getString("serverID"));
        assertEquals("2", new JSONObject(info.getString("extraData")).getString("vip"));
    }

    @Test
    public void onlyTheListedEventsGoToTheVendorsUnderTheirNames() throws Exception {
        initSdk();
        SDKConfigManager.getInstance().enableAF(activity);
        // The vendor switches are set on both the SdkInfo config cache and the SDKConfigManager
        // config, and are taken off both in finally.
        List<JSONObject> configs = List.of(ReflectionHelpers.getStaticField(SdkInfo.class, "configCache"),
                ReflectionHelpers.getField(SDKConfigManager.getInstance(), "jsonConfig"));
        // A nanoTime mark goes into every param map, so sent matches only this test's entries in
        // the shared vendor lists.
        String mark = String.valueOf(System.nanoTime());
        try {
            for (JSONObject config : configs) {
                config.put("enable_firebase", true).put("facebook_appid", "fb-1001");
            }
            MopubUnityPlugin.logCustomEvent("purchase", Map.of("value", "0.99", "currency", "USD", "mark", mark));
            MopubUnityPlugin.logCustomEvent("roleLevel", Map.of("level", "30", "mark", mark));
            MopubUnityPlugin.logCustomEvent("roleLevel", Map.of("level", "31", "mark", mark));
            MopubUnityPlugin.logStartLevel(mark);
        } finally {
            for (JSONObject config : configs) {
                config.remove("enable_firebase");
                config.remove("facebook_appid");
            }
        }

        // The purchase goes to one vendor as af_purchase with af_revenue and af_currency, and to
        // the other as purchase with _valueToSum and fb_currency.
        assertTrue(sent(AppsFlyerLib.EVENTS, "af_purchase", mark, "af_revenue=0.99", "af_currency=USD"));
        assertTrue(sent(AppEventsLogger.EVENTS, "purchase", mark, "_valueToSum=0.99", "fb_currency=USD"));
        // For all three vendors, only roleLevel at level 30 is forwarded, renamed roleLevel30.
        // Level 31 and startLevel are not sent to any of them.
        for (List<String> vendor : List.of(AppsFlyerLib.EVENTS, FirebaseAnalytics.EVENTS, AppEventsLogger.EVENTS)) {
            assertTrue(sent(vendor, "roleLevel30", mark));
            assertFalse(sent(vendor, "roleLevel31", mark));
            assertFalse(sent(vendor, "ingame_startLevel", mark));
        }
    }

    @Test
    public void customAFEventGoesToAppsFlyer() throws Exception {
        initSdk();
        String name = "af_custom_" + System.nanoTime();
        MopubUnityPlugin.logCustomAFEvent(name, Map.of("score", 5));
        assertTrue(sent(AppsFlyerLib.EVENTS, name, "score=5"));
    }

    @Test
    public void installConversionDataReachesTheEngine() throws Exception {
        initSdk();
        MopubUnityPlugin.getAFInstallConversionData();
        JSONObject data = new JSONObject(await("aFInstallConversionData"));
        assertEquals("Organic", data.getString("af_status"));
        assertEquals("af-dev-key-1001", data.getString("dev_key"));
    }

    @Test
    public void aNullConversionListenerIsTakenAfterTheDataArrived() throws Exception {
        initSdk();
        MopubUnityPlugin.getAFInstallConversionData();
        await("aFInstallConversionData");
        // The test passes when setting a null listener after the conversion data has arrived does
        // not throw.
        BranelinSDKCore.setListener(null);
    }

    @Test
    public void sdkEventsAreSentWhenListedOrSwitchedOn() throws Exception {
        initSdk();
        BranelinSDKModuleInfo module = new BranelinSDKModuleInfo("sdk", "test");
        String mark = String.valueOf(System.nanoTime());
        int from = server.logEvents.size();
        // Without log_sdk_event, the unlisted event is dropped while the listed AFInit still
        // reaches the log host.
        BranelinSDKEvents.logSDKInfo("SDK_unlisted", new HashMap<>(Map.of("mark", mark)), module);
        BranelinSDKEvents.logSDKInfo("AFInit", new HashMap<>(Map.of("mark", mark)), module);
        assertEquals(mark, logged(from, "AFInit").getString("mark"));
        assertFalse(server.logEvents.subList(from, server.logEvents.size()).toString().contains("SDK_unlisted"));

        JSONObject config = ReflectionHelpers.getStaticField(SdkInfo.class, "configCache");
        // Turning log_sdk_event on in the cached config lets the unlisted event through. It is
        // removed again in finally.
        config.put("log_sdk_event", true);
        try {
            BranelinSDKEvents.logSDKInfo("SDK_unlisted", new HashMap<>(Map.of("mark", mark)), module);
            JSONObject sent = logged(from, "SDK_unlisted");
            // The event carries the module's sub-module name and the type info.
            assertEquals("test", sent.getString("subModule"));
            assertEquals("info", sent.getString("type"));
        } finally {
            config.remove("log_sdk_event");
        }
    }

    @Test
    public void analysisSdkPostsWithItsOwnAppId() throws Exception {
        initSdk();
        // Saves the JMData configuration, a copy of the headers and the held context, so finally
        // can put back whatever the analysis SDK's init replaces.
        Object sdkConfig = ReflectionHelpers.getStaticField(JMData.class, "configuration");
        // A copy is taken, because the live map is cleared and refilled on restore.
        Map<String, String> headers = new LinkedHashMap<>(HeaderManager.getInstance().getHeadersMap());
        android.content.Context holder = ApplicationContextHolder.get();
        String event = "analysis_" + System.nanoTime();
        int from = server.logEvents.size();
        try {
            BranelinAnalysisSDK.initSDK(activity, "GOOGLE_PLAY", "sub-1", "analysis-app", "analysis-key",
                    server.url(), "clientlog/light_client_log", null);
            BranelinAnalysisSDK.logCustomEvent(event, new HashMap<>(Map.of("k", "v")));

            assertEquals("GOOGLE_PLAY", logged(from, "sdk_init").getString("distributor"));
            assertEquals("sub-1", logged(from, event).getString("subChannel"));
            // Finds the raw request holding the event. Its JSON body, read from the first brace,
            // must carry the analysis SDK's own app id.
            String post = server.received.stream().filter(r -> r.contains(event)).findFirst().get();
            assertEquals("analysis-app", new JSONObject(post.substring(post.indexOf('{'))).getString("app_id"));
        } finally {
            ReflectionHelpers.setStaticField(JMData.class, "configuration", sdkConfig);
            HeaderManager.getInstance().getHeadersMap().clear();
            HeaderManager.getInstance().getHeadersMap().putAll(headers);
            ApplicationContextHolder.holdContext(holder);
        }
    }

    @Test
    public void toutiaoDistributorIsTheMarketSdksChannel() throws Exception {
        initSdk();
        JSONObject config = ReflectionHelpers.getStaticField(SdkInfo.class, "configCache");
        String distributor = config.getString("distributor");
        String cached = ReflectionHelpers.getStaticField(SdkInfo.class, "distributorCache");
        String channel = ReflectionHelpers.getStaticField(InnerUtil.class, "channelName");
        // The distributor cache and channel name are cleared so the next read recomputes them. The
        // config now says TOUTIAOMUBAO_CN, yet the expected distributor is GOOGLE_PLAY, the
        // package's channel.
        config.put("distributor", "TOUTIAOMUBAO_CN");
        ReflectionHelpers.setStaticField(SdkInfo.class, "distributorCache", null);
        ReflectionHelpers.setStaticField(InnerUtil.class, "channelName", null);
        try {
            // The market SDK reads the package's channel (HumeSDK, else the packaged sdkinfo.res).
            assertEquals("GOOGLE_PLAY", MopubUnityPlugin.getAppDistributor());
        } finally {
            config.put("distributor", distributor);
            ReflectionHelpers.setStaticField(SdkInfo.class, "distributorCache", cached);
            ReflectionHelpers.setStaticField(InnerUtil.class, "channelName", channel);
        }
    }

    /** Waits for an event of this name posted to the log host after index from; returns its params. */
    static JSONObject logged(int from, String event) throws Exception {
        // Scans from index from to the current end every 50 ms for up to 10 s. The first match
        // wins, and its params object is returned.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = from; i < server.logEvents.size(); i++) {
                if (event.equals(server.logEvents.get(i).optString("event"))) {
                    return server.logEvents.get(i).getJSONObject("params");
                }
            }
            UnityHost.runFor(50);
        }
        fail("the log host got no " + event);
        return null;
    }

    private static boolean sent(List<String> vendor, String name, String... texts) {
        synchronized (vendor) {
            // An entry matches when it starts with the name plus a space and contains every given
            // text. The space keeps roleLevel3 from matching an entry for roleLevel30. The scan
            // runs while holding the list's monitor.
            return vendor.stream().anyMatch(e -> e.startsWith(name + " ") && Arrays.stream(texts).allMatch(e::contains));
        }
    }
}
