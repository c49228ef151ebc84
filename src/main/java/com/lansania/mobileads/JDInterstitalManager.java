/*
 * Keeps one interstitial per ad unit id and routes its shown, click and dismiss events to the game
 * entry that asked to show it. LoadInterstitial creates or reuses the cached interstitial,
 * attaches the shared listener and loads it. showTargetAdunit records the game entry on the
 * interstitial before showing it. The shared listener later reads that entry to find the listener
 * stored by CacheListenerToMap, and it also calls the global listener. On dismiss it updates show
 * counts, drops the closed placement from the loaded set and may start a new interstitial bidding
 * round for its placement group.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.util.Log;

import com.lansania.network.AdResponse;
import com.galvono.JDAdMasterManager;
import com.galvono.ReportManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class JDInterstitalManager {

    /**
     * Interstitials keyed by ad unit id; each is created once and reused on later loads and shows.
     */
    public static HashMap<String, LansaNiaInterstitial> cacheMap = new HashMap<>();

    /**
     * Listeners keyed by game entry; a later registration for the same entry replaces the earlier
     * one.
     */
    public static HashMap<String, LansaNiaInterstitial.InterstitialAdListener> cacheListenerMap = new HashMap<>();

    /**
     * One listener attached to every cached interstitial, so routing depends on each
     * interstitial's current game entry and not on which listener object fired.
     */
    private static LansaNiaInterstitial.InterstitialAdListener sharedListener = createSharedListener();

    /**
     * A cached interstitial keeps the Activity it was created with, so the activity passed on
     * later calls for the same ad unit is not used.
     */
    public static void LoadInterstitial(String adunit, Activity activity) {
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        LansaNiaInterstitial interstitial = null;
        if (cacheMap.containsKey(adunit)) {
            interstitial = cacheMap.get(adunit);
        } else {
            interstitial = new LansaNiaInterstitial(activity, adunit);
            interstitial.setInsideObject(true);
            cacheMap.put(adunit, interstitial);
        }
        // Reattached on every load, so each interstitial reports to sharedListener before it
        // loads.
        interstitial.setInterstitialAdListenerButNotCacheToMap(sharedListener);
        interstitial.loadInManager();
    }

    /**
     * Null listeners and null or empty entries are ignored.
     */
    public static void CacheListenerToMap(String gameEntry, LansaNiaInterstitial.InterstitialAdListener listener) {
        if (cacheListenerMap == null) {
            cacheListenerMap = new HashMap<>();
        }
        if (listener == null || gameEntry == null || gameEntry.length() == 0) {
            return;
        }
        cacheListenerMap.put(gameEntry, listener);
    }

    /**
     * Load and failure events are not forwarded to any listener.
     */
    private static LansaNiaInterstitial.InterstitialAdListener createSharedListener() {
        return new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                // The global listener hears the event whether or not a game entry is set; the
                // per-entry listener hears it only when the entry is set and registered.
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                if (gameEntry != null && gameEntry.length() > 0) {
                    if (LansaNiaInterstitial.globalListener != null) {
                        LansaNiaInterstitial.globalListener.onInterstitialShown(interstitial);
                    }
                    if (cacheListenerMap.containsKey(gameEntry)) {
                        LansaNiaInterstitial.InterstitialAdListener listener = cacheListenerMap.get(gameEntry);
                        listener.onInterstitialShown(interstitial);
                    }
                } else {
                    if (LansaNiaInterstitial.globalListener != null) {
                        LansaNiaInterstitial.globalListener.onInterstitialShown(interstitial);
                    }
                    ReportManager.logError("can't not fing onInterstitialShown null");
                }
                
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                if (gameEntry != null && gameEntry.length() > 0) {
                    if (LansaNiaInterstitial.globalListener != null) {
                        LansaNiaInterstitial.globalListener.onInterstitialClicked(interstitial);
                    }
                    if (cacheListenerMap.containsKey(gameEntry)) {
                        LansaNiaInterstitial.InterstitialAdListener listener = cacheListenerMap.get(gameEntry);
                        listener.onInterstitialClicked(interstitial);
                    }
                } else {
                    if (LansaNiaInterstitial.globalListener != null) {
                        LansaNiaInterstitial.globalListener.onInterstitialClicked(interstitial);
                    }
                    ReportManager.logError("can't not fing onInterstitialClicked null");
                }

            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                // When interval limiting is on, the close time is recorded and the overall count
                // is raised before the count for each network below.
                if (JDAdMasterManager.interstitialIntervalEnabled) {
                    JDAdMasterManager.lastInterstitialCloseTime = System.currentTimeMillis();
                    JDAdMasterManager.addShowCount("ins", null);
                }
                AdViewController mAdViewController = null;
                // The count for each network is raised only when the view's controller and its ad
                // response both exist.
                AdViewController mNewAdView = interstitial.mInterstitialView.mAdViewController;
                if (mNewAdView != null) {
                    mAdViewController = mNewAdView;
                }
                if (mAdViewController != null) {
                    AdResponse mAdResponse = mAdViewController.mAdResponse;
                    if (mAdResponse != null) {
                        String network = mAdResponse.getNetworkType();
                        Log.d("LManager", "JDInterstitialManager---插屏结束:" + network + "次数加1");
                        JDAdMasterManager.addShowCount("ins", network);
                    }
                }

                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                if (gameEntry != null && gameEntry.length() > 0) {
                    if (LansaNiaInterstitial.globalListener != null) {
                        LansaNiaInterstitial.globalListener.onInterstitialDismissed(interstitial);
                    }
                    if (cacheListenerMap.containsKey(gameEntry)) {
                        LansaNiaInterstitial.InterstitialAdListener listener = cacheListenerMap.get(gameEntry);
                        listener.onInterstitialDismissed(interstitial);
                    }
                } else {
                    if (LansaNiaInterstitial.globalListener != null) {
                        LansaNiaInterstitial.globalListener.onInterstitialDismissed(interstitial);
                    }
                    ReportManager.logError("can't not fing onInterstitialDismissed null");
                }

                // The ad unit id of the last response identifies which placement closed.
                String adid = interstitial.getLastAdResponse().getAdUnitId();

                if (adid != null) {
                    // Once removed, the closed placement no longer counts toward the maximum price
                    // in the next bidding comparison.
                    JDAdMasterManager.getLoadedPlacements().remove(adid);
                    Set<Map.Entry<String, Set<String>>> entrySet = JDAdMasterManager.getPlacementGroups().entrySet();
                    for (Map.Entry<String, Set<String>> entry : entrySet) {
                        final String groupName = entry.getKey();
                        Set<String> adidSets = entry.getValue();
                        // Only the first group that contains the id is handled.
                        if (adidSets.contains(adid)) {
                            String biddingPlacementId = "bidding-" + groupName;
                            boolean isBiddingSuccess = biddingPlacementId.equals(adid);
                            // 关闭的是竞价广告位，或竞价广告位已不存在时，重新竞价
                            boolean ret = true;
                            Map<String, JSONArray> biddingGroups = (Map) JDAdMasterManager.getBiddingConfig().get("interstitial");
                            // ret becomes false when the group has interstitial bidding config but
                            // its bidding ad unit request is no longer registered.
                            if (biddingGroups != null && biddingGroups.get(groupName) != null && JDAdMasterManager.getAdUnitRequests().get(biddingPlacementId) == null) {
                                ret = false;
                            }
                            ReportManager.logInfo("插屏广告播放关闭---bidding竞价是胜利：" + ret + "---adUnitId：" + adid + "---curPlacementGroup：" + groupName);
                            // A new auction starts when the closed ad was the bid itself or when
                            // the group's bid request is missing. For example, closing a waterfall
                            // placement in group g while bidding-g is still registered returns
                            // with no auction. Otherwise the old bid request is removed first, so
                            // the group holds no stale bid while the new auction runs.
                            if (!isBiddingSuccess && ret) {
                                return;
                            } else {
                                JDAdMasterManager.getAdUnitRequests().remove(biddingPlacementId);
                                // The group name limits the auction to this group, and no listener
                                // is passed.
                                JDBiddingManager.getInstance().startAuction(interstitial.getActivity().getApplicationContext(), groupName, "interstitial", null);
                            }
                            break;
                        }
                    }
                } else {
                    ReportManager.logError("onInterstitialShown---adUnitId is null");
                }
            }
        };
    }

    /**
     * Returns true only when a cached interstitial exists for adunit and showInManager reports
     * success; a null or empty adunit returns false at once. The game entry is set before showing
     * so that the shared listener can route the later events to that entry's listener.
     */
    public static boolean showTargetAdunit(String gamentry, String adunit) {
        ReportManager.logError("showTargetAdunit:gameEntry:" + gamentry + "--adunitID:" + adunit);
        if (adunit != null && adunit.length() != 0) {
            boolean ret = false;
            if (cacheMap == null) {
                ReportManager.logError("showTargetAdunit:gameEntry:" + gamentry + "--adunitID:" + adunit + "--cacheMap is null return");
                return ret;
            }
            if (cacheMap.containsKey(adunit)) {
                LansaNiaInterstitial interstitial = cacheMap.get(adunit);
                if (interstitial != null) {
                    interstitial.setCurrentTryToShowGameEntry(gamentry);
                    ret = interstitial.showInManager();
                } else {
                    ReportManager.logError("showTargetAdunit:gameEntry:" + gamentry + "--adunitID:" + adunit + "--cacheMap not contain LansaNiaInterstitial adunitId:" + adunit);
                }
            } else {
                ReportManager.logError("showTargetAdunit:gameEntry:" + gamentry + "--adunitID:" + adunit + "--cacheMap not contain adunitId:" + adunit);
            }
            return ret;
        }
        return false;
    }
}
