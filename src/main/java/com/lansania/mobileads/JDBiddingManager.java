/*
 * Runs a server-side bidding round for one ad type, stores the winning bid and places it in the
 * waterfall alongside the placements that are already loaded. startAuction builds a signed JSON
 * request from each group's bidding config and bidder tokens, then sends it through the Volley
 * queue. On success the BiddingResult is cached in winnerBiddingMap, keyed by ad type and then by
 * a "bidding-<group>" id. For interstitial and reward the bid is compared with the best loaded
 * placement of the group, and a winning bid becomes an ad unit request in JDAdMasterManager. A
 * flag for each ad type blocks overlapping auctions until notifyAuctionCompleted clears it on the
 * main thread.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.base.device.FingerInfo;
import com.base.util.ThreadUtil;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.LansaNia;
import com.lansania.network.Networking;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.galvono.AdStatus;
import com.galvono.AdUnitRequest;
import com.galvono.BiddingResult;
import com.galvono.JDAdMasterManager;
import com.galvono.PlacementInfo;
import com.galvono.ReportManager;
import com.galvono.SignUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 竞价
 */

public class JDBiddingManager {
    /**
     * Created on the first getInstance call and reused after that, so the cached bids and running
     * flags are shared by every caller.
     */
    private static JDBiddingManager instance;

    // 保存竞价结果的内存缓存
    private Map<String, Map<String, BiddingResult>> winnerBiddingMap;

    // 每种广告类型的 auction 是否正在执行
    private SparseBooleanArray auctionRunning = new SparseBooleanArray(3);

    /**
     * The outer map starts empty; the map for each ad type is created on the first successful
     * response for that type.
     */
    private JDBiddingManager() {
        winnerBiddingMap = new HashMap<>(3);
    }

    public static JDBiddingManager getInstance() {
        if (instance == null) {
            instance = new JDBiddingManager();
        }
        return instance;
    }

    /**
     * Returns at once when an auction for fmtStr is already flagged as running, so a second call
     * for the same type is dropped, not queued. A null groupName sends one request for every group
     * in the type's config; otherwise only the matching group is sent. Each response, error or
     * processing failure reaches the listener, which may be null, through notifyAuctionCompleted,
     * with null for failures.
     */
    public void startAuction(Context context, String groupName, String fmtStr, final AuctionListener auctionListener) {
        if (isAuctionRunning(fmtStr)) {
            return;
        }

        try {
            ReportManager.logInfo("JDBiddingManager---startAuction");
            String requestUrl = JDAdMasterManager.getServerUrl() + "/bidding";
            // A missing config for this type sends no request and leaves the running flag clear.
            Map<String, JSONArray> bidding = (Map) JDAdMasterManager.getBiddingConfig().get(fmtStr);
            if (bidding != null) {
                for (Map.Entry<String, JSONArray> entry : bidding.entrySet()) {
                    final String biddingKey = entry.getKey();
                    // For example, groupName "g1" against config entries g1 and g2 sends a single
                    // request, for g1.
                    if (groupName != null && !groupName.equals(biddingKey)) {
                        continue;
                    }

                    ReportManager.logError("requestUrl:" + requestUrl);
                    ReportManager.logInfo("当前入口：" + biddingKey + "正在竞价" + "---adType:" + fmtStr + "---bidding:" + entry.getValue().toString());

                    // Final copy so the anonymous callbacks can capture the ad type.
                    final String adType = fmtStr;
                    JSONObject params = buildBiddingRequest(context, fmtStr, entry.getValue());
                    JsonObjectRequest request = new JsonObjectRequest(requestUrl, params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A null body or a state.code other than 0 counts as a
                                        // failed auction. A missing state object throws instead
                                        // and is caught below, which also reports null.
                                        if (response == null || response.getJSONObject("state").getInt("code") != 0) {
                                            ReportManager.logError("request fail:" + (response != null ? response.toString() : "response is null"));
                                            notifyAuctionCompleted(adType, null, auctionListener);
                                            return;
                                        }

                                        ReportManager.logLongMessage("bidding response:" + response.toString());
                                        // Synthetic placement id under which the bid is cached,
                                        // grouped and registered; group "main" gives
                                        // "bidding-main". JDInterstitalManager builds the same id
                                        // when an interstitial closes.
                                        String winner_network_placement_id = "bidding-" + biddingKey;
                                        // 储存竞价结果
                                        BiddingResult winnerResult = new BiddingResult(response.getJSONObject("data"));
                                        // Reuses the map already held for this ad type, so bids
                                        // for different groups of one type sit side by side. A
                                        // later result for the same group replaces the earlier
                                        // one.
                                        Map<String, BiddingResult> biddingMap = winnerBiddingMap.get(adType) == null ? new HashMap<String, BiddingResult>() : winnerBiddingMap.get(adType);
                                        if (biddingMap != null) {
                                            biddingMap.put(winner_network_placement_id, winnerResult);
                                            winnerBiddingMap.put(adType, biddingMap);
                                        }

                                        ReportManager.logInfo("winnerBiddingMap:" + winnerBiddingMap);
                                        ReportManager.logInfo("第一轮竞价完成---已加载版位：" + JDAdMasterManager.getLoadedPlacements());
                                        // 假瀑布流逻辑---不同广告类型的处理
                                        Set<String> placeIds = (Set) JDAdMasterManager.getPlacementGroups().get(biddingKey);
                                        if (!fmtStr.equals("banner")) { // 插屏 激励 参与第二轮竞价
                                            if (placeIds != null) {
                                                // 获取假瀑布流中的最大价格
                                                double maxPrice = 0;
                                                String network = winnerResult.getNetwork();
                                                for (String str : placeIds) {
                                                    PlacementInfo placement = (PlacementInfo) JDAdMasterManager.getLoadedPlacements().get(str);
                                                    if (placement != null) {
                                                        if (placement.getPrice() > maxPrice) {
                                                            maxPrice = placement.getPrice();
                                                            network = placement.getNetwork();
                                                        }
                                                    }
                                                }
                                                ReportManager.logInfo("第二轮竞价完成---bidding价格：" + winnerResult.getPrice() + "---maxPrice:" + maxPrice);
                                                // 本轮竞价胜利
                                                if (winnerResult.getPrice() >= maxPrice) {
                                                    placeIds.add(winner_network_placement_id);
                                                    // 创建假的广告位ID
                                                    mockWaterfallForBidding(winner_network_placement_id, fmtStr, winnerResult);
                                                    // 上报竞价结果
                                                    notifyDisplayResult(winner_network_placement_id, fmtStr, winnerResult.getNetwork(), winnerResult.getPrice());
                                                } else {
                                                    notifyDisplayResult(winner_network_placement_id, fmtStr, network, maxPrice);
                                                }
                                            } else {
                                                // With no group yet the bid wins unopposed, and a
                                                // new set holding only the bidding id is stored as
                                                // the group.
                                                Set<String> strings = new HashSet<>();
                                                strings.add(winner_network_placement_id);
                                                JDAdMasterManager.getPlacementGroups().put(biddingKey, strings);
                                                // 创建假的广告位ID
                                                mockWaterfallForBidding(winner_network_placement_id, fmtStr, winnerResult);
                                                // 上报竞价结果
                                                notifyDisplayResult(winner_network_placement_id, fmtStr, winnerResult.getNetwork(), winnerResult.getPrice());
                                            }
                                        } else {
                                            // banner 不参与第二轮竞价
                                            if (placeIds != null) {
                                                // Banner adds the id to an existing group but
                                                // creates no mock ad unit request and reports no
                                                // display result. When the group is missing, nothing
                                                // is registered.
                                                ReportManager.logInfo("banner不参与第二轮竞价");
                                                placeIds.add(winner_network_placement_id);
                                            }
                                        }
                                        // Reached on every successful path, banner included, and
                                        // passes along the stored result.
                                        notifyAuctionCompleted(adType, winnerResult, auctionListener);
                                    } catch (Exception e) {
                                        ReportManager.logError("JDBiddingManager----startAuction---exception---" + e.toString());
                                        notifyAuctionCompleted(adType, null, auctionListener);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ReportManager.logError("JDBiddingManager----startAuction---onErrorResponse---" + error.getMessage());
                                    notifyAuctionCompleted(adType, null, auctionListener);
                                }
                            });
                    // The request goes out asynchronously. The flag is set before any callback
                    // can run on the main thread.
                    setAuctionRunning(fmtStr, true);
                    // Each queued request carries its own callbacks. With several groups, the
                    // first completion to run clears the flag for the whole type.
                    Networking.getRequestQueue(context).add(request);
                }
            }
        } catch (Exception e) {
            // Failures while reading the config or building and signing the request, such as
            // malformed config or token JSON, report null to the listener and clear the flag.
            ReportManager.logError("JDBiddingManager----startAuction---exception---" + e.toString());
            notifyAuctionCompleted(fmtStr, null, auctionListener);
        }
    }

    /**
     * Both the listener and the flag change run on the main thread. The flag is cleared only after
     * the listener returns, so a startAuction call for the same type made inside
     * onAuctionCompleted is still dropped.
     */
    private void notifyAuctionCompleted(final String adType, final BiddingResult biddingResult, final AuctionListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuctionCompleted(biddingResult);
                }
                setAuctionRunning(adType, false);
            }
        });
    }

    /**
     * 判断竞价是否正在进行
     */
    private boolean isAuctionRunning(String fmtStr) {
        // reward maps to slot 0, interstitial to 1 and banner to 2. Any other string uses -1, so
        // all other formats share one flag. SparseBooleanArray.get returns false for a slot that
        // was never set.
        int auctionIndex = -1;
        switch (fmtStr) {
            case "reward":
                auctionIndex = 0;
                break;
            case "interstitial":
                auctionIndex = 1;
                break;
            case "banner":
                auctionIndex = 2;
                break;
            default:
                break;
        }
        return auctionRunning.get(auctionIndex);
    }

    /**
     * Must use the same mapping as isAuctionRunning, or the flag set here would not be the one
     * that is checked.
     */
    private void setAuctionRunning(String fmtStr, boolean running) {
        int auctionIndex = -1;
        switch (fmtStr) {
            case "reward":
                auctionIndex = 0;
                break;
            case "interstitial":
                auctionIndex = 1;
                break;
            case "banner":
                auctionIndex = 2;
                break;
            default:
                break;
        }
        auctionRunning.put(auctionIndex, running);
    }

    /**
     * Receives the stored BiddingResult, or null when the request, the response or its handling
     * failed.
     */
    public interface AuctionListener {
        void onAuctionCompleted(BiddingResult winner);
    }

    /* ************************* private method ************************* */
    private JSONObject buildBiddingRequest(Context context, String fmtStr, JSONArray biddings) throws Exception {
        // Each network's bidder token and the device ad id are written into the networkData of the
        // matching bidding entry. org.json returns the contained objects, so the config's own
        // JSONArray is changed in place.
        final JSONObject request = new JSONObject();
        String bidderTokens = LansaNia.getAdvancedBiddingTokensJson(context);
        // With a null biddings array or no token JSON, no tokens are added.
        if (biddings != null && bidderTokens != null) {
            final int tokenCount = biddings.length();
            JSONObject tokenJson = new JSONObject(bidderTokens);
            for (int i = 0; i < tokenCount; i++) {
                JSONObject singleBidding = biddings.getJSONObject(i);
                String adapter = singleBidding.getString("network");
                // Entries whose network has no token are sent unchanged. A listed network without
                // a "token" field throws, which fails the whole auction.
                if (tokenJson.has(adapter)) {
                    String bidderToken = tokenJson.getJSONObject(adapter).getString("token");
                    String idfa = FingerInfo.getFinger(context).getIdfa();
                    JSONObject networkData = singleBidding.getJSONObject("networkData");
                    networkData.put("ifa", idfa);
                    networkData.put("bidder_token", bidderToken);
                }
            }
        }

        JSONObject biddingConfig = new JSONObject();
        biddingConfig.put("biddings", biddings);
        request.put("bidding_config", biddingConfig);
        // reward is sent as REWARDED_VIDEO; other formats are upper-cased, so interstitial becomes
        // INTERSTITIAL.
        request.put("ad_type", fmtStr.equals("reward") ? "REWARDED_VIDEO" : fmtStr.toUpperCase());

        JSONObject adSize = new JSONObject();
        // Banner asks for 320x50; every other format asks for 360x640.
        adSize.put("w", fmtStr.equals("banner") ? 320 : 360);
        adSize.put("h", fmtStr.equals("banner") ? 50 : 640);

        request.put("ad_size", adSize);
        SignUtils.signJson(request);

        return request;
    }

    /**
     * Swallows any error, so a failed registration does not stop the display result report or the
     * listener call that follow it in startAuction.
     */
    private void mockWaterfallForBidding(String placementId, String adType, BiddingResult winnerBidding) {
        try {
            createMockPlacement(placementId, adType, winnerBidding.getNetwork(), winnerBidding.getAdData(), winnerBidding.getPrice());
        } catch (Exception e) {
            e.printStackTrace();
            ReportManager.logError("JDBiddingManager---mockAdWaterFallForBidding---error");
        }
    }

    /**
     * Builds a description of an ad unit with a single placement around the winning bid. The bid's
     * ad data and the adapter class chosen for its network and type go into placementData, and the
     * price is the bid's cpm. The resulting AdUnitRequest is stored under placementKey, replacing
     * any earlier one for that group. JDInterstitalManager checks this key to decide whether to
     * bid again.
     */
    private void createMockPlacement(String placementKey, String adType, String network, String data, double cpm) throws Exception {
        String className = DefaultAdapterClasses.getClassNameByNetwork(network, adType);
        JSONObject mockJson = new JSONObject();
        mockJson.put("adunitId", placementKey);
        mockJson.put("priority", 100);
        JSONArray placements = new JSONArray();
        JSONObject placement = new JSONObject();
        placement.put("network", network);
        placement.put("versin", 0);
        placement.put("content", "custom selector");
        JSONObject placementData = new JSONObject();
        placementData.put("content-type", "text/html; charset=UTF-8");
        placementData.put("x-ad-timeout-ms", 30000);
        placementData.put("x-adtype", "custom");
        placementData.put("x-browser-agent", 0);
        placementData.put("x-custom-event-class-data", data);
        placementData.put("x-custom-event-class-name", className);
        placementData.put("x-height", 640);
        placementData.put("x-networktype", network);
        placementData.put("x-refreshtime", 60);
        placementData.put("x-width", 360);

        placement.put("placementData", placementData);
        placement.put("placement", ReportManager.parsePlacementId(network, className, data));
        placement.put("price", cpm);

        placements.put(placement);

        mockJson.put("placements", placements);

        // Registered as idle, with priority 100 and the current time.
        AdUnitRequest mockRequest = new AdUnitRequest(mockJson, adType, 100, JDAdMasterManager.DEFAULT_AD_UNIT_OPTION, AdStatus.AD_STATUS_IDLE, System.currentTimeMillis());
        JDAdMasterManager.getAdUnitRequests().put(placementKey, mockRequest);
    }

    /**
     * 上报竞价结果: 记录竞价成功/失败事件, facebook 竞价时请求 nurl 或 lurl
     *
     * @param biddingKey 竞价广告位ID
     * @param coast      价格
     */
    void notifyDisplayResult(final String biddingKey, final String adType, final String network, final double coast) {
        ReportManager.logInfo("JDBiddingManager---notifyDisplayResult---adUnitId:" + biddingKey
                + "---adType:" + adType + "---network:" + network + winnerBiddingMap);
        // Nothing is reported unless a bid is cached for this ad type and id.
        Map<String, BiddingResult> detailMap = winnerBiddingMap.get(adType);
        if (detailMap == null) {
            return;
        }
        final BiddingResult biddingDetail = detailMap.get(biddingKey);
        if (biddingDetail == null) {
            return;
        }

        // Success means the final network equals the bid's network. For example, a bid from
        // network A that lost to a placement of network B is reported as a failure with B and that
        // placement's price.
        boolean auctionSuccess = biddingDetail.getNetwork().equals(network);
        ReportManager.logInfo("JDBiddingManager---notifyDisplayResult---最终竞价结果是bidding胜出：" + auctionSuccess);
        ReportManager.sendEvent(auctionSuccess ? "MopubAuctionSuccess" : "MopubAuctionFailed",
                new HashMap<String, Object>() {
                    {
                        put("adtype", adType);
                        put("network", network);
                        put("price", coast);
                    }
                });

        // Only facebook bids trigger a call to a win or loss URL.
        if (biddingDetail.getNetwork().equals("facebook")) {
            // 上报lurl, nurl
            String lurl = "";
            String nurl = "";
            try {
                JSONObject extras = biddingDetail.getExtras();
                // The placeholders take the final price, and the loss URL also gets the fixed
                // value 102.
                lurl = extras.getString("lurl").replace("${AUCTION_PRICE}", String.valueOf(coast)).replace("${AUCTION_LOSS}", "102");
                nurl = extras.getString("nurl").replace("${AUCTION_PRICE}", String.valueOf(coast));
            } catch (Exception e) {
                lurl = "";
            }

            // A win posts the nurl and a loss posts the lurl; the reply is only logged.
            String requestUrl = auctionSuccess ? nurl : lurl;
            ReportManager.logError("requestUrl: " + requestUrl);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ReportManager.logInfo("JDBiddingManager------onResponse:" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ReportManager.logError("JDBiddingManager---onErrorResponse: " + error);
                }
            });
            Networking.getRequestQueue().add(stringRequest);
        }
    }
}
