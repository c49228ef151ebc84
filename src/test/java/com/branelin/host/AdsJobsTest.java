/*
 * Drives the SDK's ad paths end to end through the Unity plugin calls against the local test
 * server: ads init, rewarded video, banner, native, interstitial with bidding, and smart interact
 * ads. Tests check results through engine messages read with await, screens the SDK started from
 * the application context, and the server's record of received requests. Setup keeps a copy of the
 * server's ad catalogue. Teardown puts it back and fetches the config again only if a test changed
 * it, then waits until every queued ad request has finished. The first setup in the process also
 * drops the loaded ads so the class starts from a fresh waterfall.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.base.log.config.ApplicationContextHolder;
import com.branelin.BraneLinSDK;
import com.branelin.core.BranelinSDKCore;
import com.branelin.standin.StandInServer;
import com.galvono.JDAdMasterManager;
import com.lansania.common.interact.JDInteractWebView;
import com.lansania.common.interact.LansaNiaVideoInteract;
import com.lansania.mobileads.JDBiddingManager;
import com.lansania.mobileads.JDInterstitalManager;
import com.lansania.mobileads.LansaNiaInterstitial;
import com.lansania.network.Networking;
import com.mopub.MopubUnityPlugin;
import com.mopub.v2.MainUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.valderia.ads.jmopub.ui.JDVideoPlayActivity;
import com.valderia.ads.jmopub.ui.WebInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsJobsTest extends PluginTest {

    /**
     * Game id whose entry in server.adGames the tests edit and restore; the ads init test expects
     * it as gameId in the POST to /ad/config.
     */
    private static final String GAME = "1001";

    // The stand-in's ad catalogue as it was before a test changed it.
    private JSONObject savedGame;
    /**
     * Copies keyed by unit id, each made by reparsing the object's text, so tests that edit the
     * server's objects in place don't change them.
     */
    private Map<String, JSONObject> savedUnits;
    private List<JSONObject> savedInteracts;
    /**
     * Catalogue text taken at setup; teardown compares against it and skips the restore and
     * refetch when nothing changed.
     */
    private String savedText;
    /**
     * Context the holder had before setup put this test's application in; teardown puts it back.
     */
    private Context heldContext;

    // The ad code's requests in flight. Robolectric drops the main looper's queued messages when a
    // test ends, so each test waits for them: a lost answer would leave a unit loading for ever.
    private static final Set<Request<?>> adRequests = ConcurrentHashMap.newKeySet();
    /**
     * Queue that already carries the listener, so setup adds it once per queue and not once per
     * test; a different queue from Networking gets its own listener.
     */
    private static RequestQueue watchedQueue;
    /**
     * Static, so startFreshWaterfall runs only in the first setup of the process.
     */
    private static boolean freshWaterfall;

    /**
     * Before each test, in this order: holds this test's application, hooks the request listener,
     * sets the media info, inits the SDK, maybe starts a fresh waterfall, then snapshots the
     * catalogue, so the snapshot includes the fresh waterfall's fetch.
     */
    @Before
    public void initAndPlayVideos() throws Exception {
        // The SDK starts its ad screens from the application context it took when the process
        // started. Robolectric gives each test a new application, so the SDK holds this one.
        heldContext = ApplicationContextHolder.get();
        ApplicationContextHolder.holdContext(RuntimeEnvironment.getApplication());
        RequestQueue queue = Networking.getRequestQueue();
        if (queue != watchedQueue) {
            // Tracks each request from queued to finished; a request that never finishes keeps
            // adRequests non-empty, so teardown keeps waiting on it.
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    adRequests.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    adRequests.remove(request);
                }
            });
            watchedQueue = queue;
        }
        // The device plays each ad video in 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        initSdk();
        if (!freshWaterfall) {
            startFreshWaterfall();
            freshWaterfall = true;
        }
        // Reparsing gives a copy apart from the live object that tests edit through game().
        savedGame = new JSONObject(server.adGames.get(GAME).toString());
        savedUnits = new HashMap<>();
        for (Map.Entry<String, JSONObject> unit : server.adUnits.entrySet()) {
            savedUnits.put(unit.getKey(), new JSONObject(unit.getValue().toString()));
        }
        // A list copy of the same element objects; tests in this class only add entries to
        // adInteracts, so removing the additions restores it.
        savedInteracts = new ArrayList<>(server.adInteracts);
        savedText = catalogueText();
    }

    /**
     * Restores the catalogue only when its text differs, putting the saved copies back into the
     * same server maps, then fetchAdConfig makes the SDK apply them.
     */
    @After
    public void restoreAdConfig() throws Exception {
        if (!savedText.equals(catalogueText())) {
            server.adGames.put(GAME, savedGame);
            server.adUnits.clear();
            server.adUnits.putAll(savedUnits);
            server.adInteracts.clear();
            server.adInteracts.addAll(savedInteracts);
            fetchAdConfig();
        }
        // Waits even when nothing was restored, since a test's own loads and rebids may still be
        // in flight.
        waitFor("the ad requests to finish", adRequests::isEmpty);
        // Put back after the waits, so requests that finish above still run while this test's
        // application is held.
        ApplicationContextHolder.holdContext(heldContext);
    }

    // ------------------------------------------------------------------ ads init

    @Test
    public void adsInitTakesTheAdConfigAndOnlineParamsFromTheHostSetByTheGame() throws Exception {
        // Setup's ads init must have posted the config for game 1001, and the catalogue's default
        // rule and its one reward unit must be in effect.
        assertTrue(server.received.stream().anyMatch(r -> r.startsWith("POST /ad/config ") && r.contains("\"gameId\":\"1001\"")));
        assertEquals("default_rule", JDAdMasterManager.ruleName);
        assertEquals(List.of("reward_unit_1"), JDAdMasterManager.getAdUnits("reward"));

        // The live onlineParams map, read by reflection; a copy is kept so the finally block can
        // restore it in place.
        Map<String, String> online = ReflectionHelpers.getStaticField(BraneLinSDK.class, "onlineParams");
        Map<String, String> params = new HashMap<>(online);
        List<String> hosts = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda call the route it replaces: server.route returns the
        // previous route, stored in config[0] before any request arrives, so the wrapper records
        // the Host header and then delegates.
        StandInServer.Route[] config = new StandInServer.Route[1];
        config[0] = server.route("/ad/config", request -> {
            hosts.add(request.header("host"));
            return config[0].handle(request);
        });
        try {
            // Edits the live game entry; teardown sees the changed text and restores it.
            game().put("ruleName", "rule_b").put("onlineParams", new JSONObject().put("ad_cap", "3"));
            String host = server.url().replace("127.0.0.1", "localhost");
            BranelinSDKCore.getInstance().setAdsUrl(host);
            fetchAdConfig();
            // Exactly one config request, whose Host header is the URL without its scheme, for
            // example localhost followed by the port.
            assertEquals(List.of(host.substring("http://".length())), hosts);
            assertEquals("rule_b", JDAdMasterManager.ruleName);
            // The answer comes back as an engine message whose JSON carries the online params of
            // the config just fetched, here ad_cap 3.
            MopubUnityPlugin.getInGameOnlineParams();
            assertEquals("3", new JSONObject(await("inGameOnlineParams")).getString("ad_cap"));
        } finally {
            server.route("/ad/config", config[0]);
            BranelinSDKCore.getInstance().setAdsUrl(server.url());
            online.clear();
            online.putAll(params);
        }
    }

    // ------------------------------------------------------------------ rewarded video

    @Test
    public void rewardedVideoPlaysRewardsOnlyAtItsEndAndCloses() throws Exception {
        // Waits for setup's waterfall to have a rewarded ad for the main placement before showing
        // it.
        waitFor("a rewarded video", () -> MopubUnityPlugin.hasRewardedVideo("main"));
        MopubUnityPlugin.showVideoAd("main");
        // Builds the player screen from the intent the SDK sent, so its views exist to be clicked.
        JDVideoPlayActivity player = started(JDVideoPlayActivity.class);
        JSONObject started = new JSONObject(await("onRewardedVideoStarted"));
        assertEquals("main", started.getString("placementId"));
        // The top-level placementId is the game's placement; the one in adInfo is the network
        // placement that serves it.
        assertEquals("jm_reward_1", started.getJSONObject("adInfo").getString("placementId"));

        // A click on the video opens the ad's landing page as a WebInfoActivity while the video
        // keeps playing.
        player.findViewById(com.branelin.R.id.videoView).performClick();
        await("onRewardedVideoClicked");
        Intent landing = nextStarted();
        assertEquals(WebInfoActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("webUrl").startsWith(server.url() + "/ad/page?title=Reward"));

        // 2000 ms of the 3000 ms video: no completion may have been sent yet.
        playFor(2000);
        assertFalse(sent().contains("onRewardedVideoCompleted"));
        // 2000 + 1500 = 3500 ms passes the 3000 ms end, so completion, and with it the reward, is
        // sent.
        playFor(1500);
        await("onRewardedVideoCompleted");
        // Drops earlier load-success messages, so the await below sees only the load that follows
        // the close.
        UnityPlayer.MESSAGES.removeIf(m -> m[1].equals("onRewardedVideoLoadSuccess"));
        player.findViewById(com.branelin.R.id.rew_iv_close).performClick();
        assertEquals("main", new JSONObject(await("onRewardedVideoClosed")).getString("placementId"));
        assertTrue(player.isFinishing());
        // The unit loads its next ad.
        assertEquals("reward_unit_1", new JSONObject(await("onRewardedVideoLoadSuccess")).getString("placementId"));
        assertTrue(MopubUnityPlugin.hasRewardedVideo("main"));
    }

    @Test
    public void rewardedVideoThatFailsToPlayGivesNoReward() throws Exception {
        // Schedules an error at 1000 ms of the 3000 ms video, so playback never reaches its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
            info.scheduleErrorAtOffset(1000, 1, 0);
            return info;
        });
        waitFor("a rewarded video", () -> MopubUnityPlugin.hasRewardedVideo("main"));
        MopubUnityPlugin.showVideoAd("main");
        JDVideoPlayActivity player = started(JDVideoPlayActivity.class);
        await("onRewardedVideoStarted");
        // Clears earlier load messages, so the await below matches the reload after the failure.
        UnityPlayer.MESSAGES.removeIf(m -> m[1].equals("onRewardedVideoLoadSuccess"));
        // 3500 ms runs past the error at 1000 ms and the 3000 ms end.
        playFor(3500);
        assertEquals("main", new JSONObject(await("onRewardedVideoPlaybackError")).getString("placementId"));
        assertTrue(player.isFinishing());
        // The unit loads its next ad; the failed one gave no reward.
        await("onRewardedVideoLoadSuccess");
        assertFalse(sent().contains("onRewardedVideoCompleted"));
    }

    @Test
    public void unitsTheAdHostCannotFillReportTheFailureAndOfferNoAd() throws Exception {
        // Leaves only units with empty placement lists, so each load has nothing to try and fails.
        server.adUnits.remove("reward_unit_1");
        server.adUnits.put("reward_unit_empty", emptyUnit("reward_unit_empty", "reward"));
        server.adUnits.put("interstitial_unit_empty", emptyUnit("interstitial_unit_empty", "interstitial"));
        fetchAdConfig();
        // Each unit reports its own failure, under the unit id as placementId.
        assertEquals("reward_unit_empty", new JSONObject(await("onRewardedVideoLoadFailure")).getString("placementId"));
        assertEquals("interstitial_unit_empty", new JSONObject(await("onInterstitialFailed")).getString("placementId"));

        assertFalse(MopubUnityPlugin.hasRewardedVideo("main"));
        MopubUnityPlugin.showVideoAd("main");
        // With no ad, showing reports a playback error for the game's placement and starts no
        // screen.
        assertEquals("main", new JSONObject(await("onRewardedVideoPlaybackError")).getString("placementId"));
        assertNull(nextStarted());
    }

    @Test
    public void aRewardedVideoWhoseVastDoesNotParseReportsTheFailure() throws Exception {
        // Copies jm_reward_1's placement under a new id; the unit below points only at it.
        server.adPlacements.put("jm_reward_broken", new JSONObject(server.adPlacements.get("jm_reward_1").toString()).put("placementId", "jm_reward_broken"));
        // Every /ad/load now answers with VAST XML whose elements are left open, so parsing fails
        // and the load reports a failure.
        StandInServer.Route load = server.route("/ad/load", request -> new JSONObject().put("adId", "ad-broken").put("appName", "Broken")
                .put("vastXml", "<VAST version=\"3.0\"><Ad id=\"ad-broken\">").put("actions", new JSONObject()));
        try {
            server.adUnits.remove("reward_unit_1");
            server.adUnits.put("reward_unit_broken", emptyUnit("reward_unit_broken", "reward").put("placements", new JSONArray().put("jm_reward_broken")));
            fetchAdConfig();
            assertEquals("reward_unit_broken", new JSONObject(await("onRewardedVideoLoadFailure")).getString("placementId"));
        } finally {
            server.route("/ad/load", load);
            server.adPlacements.remove("jm_reward_broken");
        }
    }

    // ------------------------------------------------------------------ banner and native

    @Test
    public void bannerShowsAtTheBottomAndDismissRemovesIt() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added as one more child of the content view, so the count before is the
        // baseline.
        int before = content.getChildCount();
        MopubUnityPlugin.showBanner(100);
        waitFor("the banner", () -> content.getChildCount() == before + 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(before).getLayoutParams();
        // The height is the argument of showBanner, and bottom gravity pins the banner to the
        // screen's foot.
        assertEquals(100, params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);

        MopubUnityPlugin.dismissBanner();
        // Gives the dismissal 50 ms of host time before the child count is checked.
        UnityHost.runFor(50);
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void nativeAdShowsWhereAskedAndCloseRemovesIt() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // Setup's waterfall has already loaded the native ad, so no wait is needed.
        assertTrue(MopubUnityPlugin.hasNativeAd("main"));
        // showNativeAdFixed(placement, 100, 200): 100 becomes the top margin and 200 the height.
        MopubUnityPlugin.showNativeAdFixed("main", 100, 200);
        assertEquals("main", new JSONObject(await("onNativeAdDidShown")).getString("placementId"));
        // The ad is the first child added after the baseline count.
        View ad = content.getChildAt(before);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(100, params.topMargin);
        assertEquals(200, params.height);

        ad.performClick();
        await("onNativeAdClicked");
        // The click opens the ad's page as a JDInteractWebView screen.
        assertEquals(JDInteractWebView.class.getName(), nextStarted().getComponent().getClassName());

        MopubUnityPlugin.closeNativeAd("main");
        await("onNativeAdDismissed");
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void aDestroyedGameScreenTakesItsBannerAlong() throws Exception {
        // A second game screen, apart from the base activity; the banner is expected in this
        // screen's content.
        ActivityController<MainUnityPlayerActivity> game = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        int before = content.getChildCount();
        MopubUnityPlugin.showBanner(100);
        waitFor("the banner", () -> content.getChildCount() == before + 1);
        // Destroying the screen must remove the banner with no dismiss call.
        game.pause().stop().destroy();
        assertEquals(before, content.getChildCount());

        // The game's next screen gets the next banner.
        ActivityController<MainUnityPlayerActivity> next = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup();
        ViewGroup nextContent = next.get().findViewById(android.R.id.content);
        int nextBefore = nextContent.getChildCount();
        MopubUnityPlugin.showBanner(100);
        waitFor("the next banner", () -> nextContent.getChildCount() == nextBefore + 1);
        MopubUnityPlugin.dismissBanner();
        UnityHost.runFor(50);
        assertEquals(nextBefore, nextContent.getChildCount());
    }

    // ------------------------------------------------------------------ interstitial and bidding

    @Test
    public void interstitialShowsClicksAndDismissesThenCountsAndRebids() throws Exception {
        // Both the bid and the waterfall interstitials must be ready, so the show takes the bid
        // one.
        waitForBidInterstitial();
        // The live showCounts map, read by reflection; the count for ins_jmopub is checked again
        // after the dismiss.
        Map<String, Integer> counts = ReflectionHelpers.getStaticField(JDAdMasterManager.class, "showCounts");
        // 0 when no interstitial has been counted yet.
        int shown = counts.getOrDefault("ins_jmopub", 0);
        long bids = bidRequests();

        MopubUnityPlugin.showInterstitialAd("main");
        JSONObject info = new JSONObject(await("onInterstitialShown"));
        assertEquals("main", info.getString("placementId"));
        assertEquals("jm_interstitial_bid", info.getJSONObject("adInfo").getString("placementId"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.lansania.ads.R.id.interstitial_image).performClick();
        await("onInterstitialClicked");

        dialog.findViewById(com.lansania.ads.R.id.interstitial_close).performClick();
        await("onInterstitialDismissed");
        assertFalse(dialog.isShowing());
        // One more show counted once the interstitial is dismissed.
        assertEquals(shown + 1, (int) counts.get("ins_jmopub"));
        // The bid's unit is gone with its show: a new auction replaces it.
        waitFor("the rebid", () -> bidRequests() == bids + 1);
        // Waits for the new bid ad, so the next test starts with both interstitials loaded again.
        waitForBidInterstitial();
    }

    @Test
    public void withNoBidTheWaterfallServesAndItsDismissBidsAgain() throws Exception {
        waitForBidInterstitial();
        // Every /bidding now answers error 1005, so the rebid finds no bid.
        StandInServer.Route bidding = server.route("/bidding", request -> StandInServer.fail(1005, "no bid"));
        try {
            long bids = bidRequests();
            MopubUnityPlugin.showInterstitialAd("main");
            // The bid ad loaded before the route change still serves the first show.
            assertEquals("jm_interstitial_bid", new JSONObject(await("onInterstitialShown")).getJSONObject("adInfo").getString("placementId"));
            ShadowDialog.getLatestDialog().findViewById(com.lansania.ads.R.id.interstitial_close).performClick();
            await("onInterstitialDismissed");
            // Waits for the rebid and for its failed answer, leaving the group with only the
            // waterfall ad.
            waitFor("the rebid", () -> bidRequests() == bids + 1);
            waitFor("its answer", adRequests::isEmpty);

            assertTrue(MopubUnityPlugin.hasInterstitial("main"));
            MopubUnityPlugin.showInterstitialAd("main");
            // The waterfall's jm_interstitial_1 now serves.
            assertEquals("jm_interstitial_1", new JSONObject(await("onInterstitialShown")).getJSONObject("adInfo").getString("placementId"));
            ShadowDialog.getLatestDialog().findViewById(com.lansania.ads.R.id.interstitial_close).performClick();
            await("onInterstitialDismissed");
            // The group has no bid unit now, so the waterfall's close bids again.
            waitFor("the next auction", () -> bidRequests() == bids + 2);
        } finally {
            // Puts the bidding route back before the fetch below.
            server.route("/bidding", bidding);
            // The next auction (here the one of the ad config) brings the bid back.
            fetchAdConfig();
        }
    }

    @Test
    public void anAdTypeWithNoBiddingConfigStillBidsOnceItHasOne() throws Exception {
        // An empty reward bidding object gives the reward type nothing to auction.
        game().getJSONObject("bidding").put("reward", new JSONObject());
        fetchAdConfig();
        // Counted after that fetch, so only the next fetch's bids are compared.
        long before = rewardBidRequests();
        // One entry whose placement doesn't exist: the auction request is still sent even though
        // nothing can win it.
        game().getJSONObject("bidding").put("reward", new JSONObject().put("rw", new JSONArray().put(new JSONObject()
                .put("network", "jmopub").put("networkData", new JSONObject().put("placementId", "no_such_placement")))));
        fetchAdConfig();
        // Exactly one more reward bid, found by REWARDED_VIDEO in the request text.
        assertEquals(before + 1, rewardBidRequests());
    }

    @Test
    public void disabledEntriesAndTheInterstitialIntervalHoldAdsBack() throws Exception {
        // shop is disabled for every ad type, and an interval of 60 holds interstitials back after
        // a show.
        game().put("disabledEntries", new JSONArray().put("shop")).put("interstitialInterval", 60);
        fetchAdConfig();
        waitForBidInterstitial();
        assertFalse(MopubUnityPlugin.hasRewardedVideo("shop"));
        assertFalse(MopubUnityPlugin.hasInterstitial("shop"));
        assertFalse(MopubUnityPlugin.hasNativeAd("shop"));
        assertFalse(MopubUnityPlugin.hasSmartAd("shop"));
        // Other placements keep their ads.
        assertTrue(MopubUnityPlugin.hasSmartAd("main"));

        MopubUnityPlugin.showInterstitialAd("main");
        await("onInterstitialShown");
        ShadowDialog.getLatestDialog().findViewById(com.lansania.ads.R.id.interstitial_close).performClick();
        await("onInterstitialDismissed");
        // The waterfall's interstitial is still loaded, but the interval holds it back.
        assertTrue(JDInterstitalManager.cacheMap.get("interstitial_unit_1").isReady());
        assertFalse(MopubUnityPlugin.hasInterstitial("main"));
        MopubUnityPlugin.showInterstitialAd("main");
        // Showing while the interval holds the ad back reports a failure for the placement.
        assertEquals("main", new JSONObject(await("onInterstitialFailed")).getString("placementId"));
    }

    // ------------------------------------------------------------------ smart (interact) ads

    @Test
    public void smartImageAdShowsAndItsTapOpensThePage() throws Exception {
        assertTrue(MopubUnityPlugin.hasSmartAd("main"));
        MopubUnityPlugin.showSmartAd("main");
        JSONObject loaded = new JSONObject(await("imageInteractDidLoad"));
        assertEquals(300, loaded.getInt("width"));
        // adInfo names the interact unit that served the image.
        assertEquals("interact_1", loaded.getJSONObject("adInfo").getString("adUnitId"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The image is the last child added to the content view.
        View image = content.getChildAt(content.getChildCount() - 1);

        image.performClick();
        await("imageInteractDidTap");
        // The tap takes the image off the screen before the page opens.
        assertNull(image.getParent());
        JDInteractWebView page = started(JDInteractWebView.class);
        String url = shadowOf((WebView) page.findViewById(com.lansania.ads.R.id.interactWebView)).getLastLoadedUrl();
        // The page URL carries the title, the unit id and a puid query parameter.
        assertTrue(url, url.startsWith(server.url() + "/ad/page?title=Play&id=interact_1&puid="));
        await("interactAdDidAppear");
    }

    @Test
    public void smartWebPageAndVideoFollowTheAdConfig() throws Exception {
        // Maps locations to ad kinds: page shows the web interact, clip the video interact, others
        // the image.
        game().put("smartAd", new JSONObject().put("default", "imageInteract").put("page", "interact").put("clip", "videoInteract"));
        server.adInteracts.add(new JSONObject().put("adunitId", "interact_web").put("adType", "interact").put("title", "Web")
                .put("colour", "3366CC").put("width", 300).put("height", 250));
        server.adInteracts.add(new JSONObject().put("adunitId", "interact_video").put("adType", "videoInteract").put("title", "Clip")
                .put("colour", "33CC66").put("width", 300).put("height", 250));
        fetchAdConfig();

        MopubUnityPlugin.showSmartAd("page");
        // The controller is kept so the page can be paused, stopped and destroyed; the close event
        // is awaited after destroy.
        ActivityController<JDInteractWebView> page = startedController(JDInteractWebView.class);
        assertEquals("page", new JSONObject(await("interactAdDidAppear")).getString("location"));
        WebView web = page.get().findViewById(com.lansania.ads.R.id.interactWebView);
        // The device's web view: the page loads to its end.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        await("interactAdStartLoading");
        await("interactAdDidShow");
        page.get().findViewById(com.lansania.ads.R.id.iv_close).performClick();
        // The close button finishes the page.
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        await("interactAdDidClose");

        waitFor("the cached interact video", () -> MopubUnityPlugin.hasSmartAd("clip"));
        MopubUnityPlugin.showSmartAd("clip");
        started(LansaNiaVideoInteract.class);
        assertEquals("clip", new JSONObject(await("videoInteractAdDidStartPlayingVideo")).getString("location"));
        // 3500 ms passes the 3000 ms end of the clip.
        playFor(3500);
        await("videoInteractAdDidEndPlayingVideo");
        // At the clip's end the SDK opens the interact page.
        started(JDInteractWebView.class);

        // A video the device cannot play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
            // The error falls at 500 ms of the 3000 ms clip.
            info.scheduleErrorAtOffset(500, 1, 0);
            return info;
        });
        // Waits for a cached clip again before the second show.
        waitFor("the cached interact video", () -> MopubUnityPlugin.hasSmartAd("clip"));
        MopubUnityPlugin.showSmartAd("clip");
        LansaNiaVideoInteract video = started(LansaNiaVideoInteract.class);
        await("videoInteractAdDidStartPlayingVideo");
        // 1000 ms passes the error at 500 ms, so the play error is reported and the screen
        // finishes.
        playFor(1000);
        assertEquals("clip", new JSONObject(await("videoInteractDidPlayError")).getString("location"));
        assertTrue(video.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static String catalogueText() {
        // TreeMap orders units by id, so equal catalogues give equal text whatever the map's own
        // order.
        return server.adGames.get(GAME) + " " + new java.util.TreeMap<>(server.adUnits) + " " + server.adInteracts;
    }

    /**
     * The live object held by the server; edits through it change what the next fetch returns.
     */
    private static JSONObject game() {
        return server.adGames.get(GAME);
    }

    /**
     * A unit with no placements at priority 20, so any load of it has nothing to fill from.
     */
    private static JSONObject emptyUnit(String id, String adType) throws Exception {
        return new JSONObject().put("adunitId", id).put("adType", adType).put("priority", 20).put("placements", new JSONArray());
    }

    /**
     * The ad loads that earlier test classes started may have lost their answers (a unit left
     * loading for ever), as Robolectric drops the main looper's queued messages when a test ends.
     * This class starts from a fresh waterfall: the loaded ads are dropped and loaded again.
     */
    private void startFreshWaterfall() throws Exception {
        // Drops the loaded reward ads and their loading marks, the cached interstitials, the
        // bidding unit requests and the bidding manager instance, so the fetch below builds them
        // all anew.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JDAdMasterManager.class, "rewardAds").clear();
        ReflectionHelpers.<Set<?>>getStaticField(JDAdMasterManager.class, "rewardLoading").clear();
        JDInterstitalManager.cacheMap.clear();
        JDAdMasterManager.getAdUnitRequests().keySet().removeIf(unit -> unit.startsWith("bidding-"));
        ReflectionHelpers.setStaticField(JDBiddingManager.class, "instance", null);
        fetchAdConfig();
        // Waits until the reward unit has loaded again.
        await("onRewardedVideoLoadSuccess");
    }

    /** Fetches the ad config again, as ads init does, and waits until it is applied. */
    private void fetchAdConfig() throws Exception {
        // Clearing the rule name first makes the wait below end only when this fetch's config is
        // applied, not an earlier one.
        JDAdMasterManager.ruleName = null;
        JDAdMasterManager.init(activity);
        waitFor("the ad config", () -> JDAdMasterManager.ruleName != null);
        // The config starts unit loads and bids; waiting for them keeps their answers from being
        // lost when the test ends.
        waitFor("the ad requests to finish", adRequests::isEmpty);
    }

    /** Waits until the auction's interstitial (the best price) and the waterfall's are both loaded. */
    private static void waitForBidInterstitial() throws InterruptedException {
        waitFor("the bid interstitial", () -> {
            // The result is ignored; readiness is judged from the two cached interstitials alone.
            MopubUnityPlugin.hasInterstitial("main");
            LansaNiaInterstitial bid = JDInterstitalManager.cacheMap.get("bidding-main");
            LansaNiaInterstitial unit = JDInterstitalManager.cacheMap.get("interstitial_unit_1");
            return bid != null && bid.isReady() && unit != null && unit.isReady();
        });
        // Clears load messages, so later awaits see only new ones.
        UnityPlayer.MESSAGES.removeIf(m -> m[1].equals("onInterstitialLoaded"));
    }

    private static long bidRequests() {
        // Counts every recorded POST to /bidding, whatever its ad type.
        return server.received.stream().filter(r -> r.startsWith("POST /bidding ")).count();
    }

    private static long rewardBidRequests() {
        return server.received.stream().filter(r -> r.startsWith("POST /bidding ") && r.contains("REWARDED_VIDEO")).count();
    }

    /** Moves the device's clock on, as the video plays. */
    private static void playFor(long millis) {
        // Idles only the main looper for the given time, running what falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent nextStarted() {
        // Pops the next recorded started intent, or null when none is left; each call takes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T started(Class<T> screen) throws InterruptedException {
        return startedController(screen).get();
    }

    /** Builds the next screen of this class that the SDK started (from the application context). */
    private static <T extends Activity> ActivityController<T> startedController(Class<T> screen) throws InterruptedException {
        // Polls for up to 10 s of wall-clock time, draining recorded intents and skipping other
        // screens' ones; each miss runs the host for 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    // setup takes the screen through create, start and resume, so its views exist.
                    return Robolectric.buildActivity(screen, intent).setup();
                }
            }
            UnityHost.runFor(20);
        }
        // fail throws, so the return after it is never reached.
        fail("no " + screen.getSimpleName() + " started; engine got " + sent());
        return null;
    }
}
