package com.lansania.mobileads;

import com.base.util.JsonUtil;
import com.galvono.AdUnitRequest;
import com.galvono.JDAdMasterManager;
import com.galvono.ReportManager;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.network.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Walks one ad unit's waterfall: gets the unit's placements (from the ad host, or the auction's
 * mock unit), and hands its listener one placement after another, as mAdResponse, until the
 * listener's creative loads or none is left. Only the SDK's own network ("jmopub") has an adapter
 * in this build; other placements are reported as adapter errors and skipped.
 */
public class AdViewController {
    public AdResponse mAdResponse;

    private final String adUnitId;
    private final String adType;
    private String gameEntry;
    private List<AdResponse> waterfall = Collections.emptyList();
    private int index;
    private Listener listener;

    public AdViewController(String adUnitId, String adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    // The entry a banner or native ad is loaded for; it goes into each AdResponse.
    public void setGameEntry(String gameEntry) {
        this.gameEntry = gameEntry;
    }

    public void loadAd(Listener listener) {
        this.listener = listener;
        AdUnitRequest mock = JDAdMasterManager.getAdUnitRequests().get(adUnitId);
        if (mock != null && adUnitId.startsWith("bidding-")) {
            start(mock);
            return;
        }
        JDAdMasterManager.fetchAdUnit(adUnitId, adType, new JDAdMasterManager.AdUnitCallback() {
            @Override
            public void onAdUnit(AdUnitRequest request) {
                start(request);
            }

            @Override
            public void onError(String reason) {
                ReportManager.logError("AdViewController " + adUnitId + " no ad unit: " + reason);
                AdViewController.this.listener.onAdFailed(AdViewController.this, LansaNiaErrorCode.SERVER_ERROR);
            }
        });
    }

    /**
     * Moves to the next placement; called by the listener when a creative failed to load.
     */
    public void loadNext() {
        while (index < waterfall.size()) {
            mAdResponse = waterfall.get(index++);
            ReportManager.reportDeliverResponse(mAdResponse);
            if ("jmopub".equals(mAdResponse.getNetworkType())) {
                listener.onAdResponse(this, mAdResponse);
                return;
            }
            JSONObject failure = new JSONObject();
            try {
                failure.put("network", mAdResponse.getNetworkType());
                failure.put("className", mAdResponse.getCustomEventClassName());
                failure.put("reason", "no adapter for this network");
            } catch (Exception e) {
                ReportManager.logError("AdViewController " + e);
            }
            ReportManager.deliverAdapterError(adUnitId, failure);
        }
        mAdResponse = null;
        listener.onAdFailed(this, LansaNiaErrorCode.NO_FILL);
    }

    private void start(AdUnitRequest request) {
        List<AdResponse> responses = new ArrayList<>();
        JSONArray placements = request.getPlacements();
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.optJSONObject(i);
            if (placement != null) {
                responses.add(toAdResponse(placement));
            }
        }
        waterfall = responses;
        index = 0;
        loadNext();
    }

    // Placement shape: {network, price, placement, placementData{x-custom-event-class-name,
    // x-custom-event-class-data, x-networktype, x-width, x-height, x-clicktrackingurl}}. The class
    // data of an own placement holds placementId (reward), imageUrl and clickUrl.
    private AdResponse toAdResponse(JSONObject placement) {
        JSONObject data = placement.optJSONObject("placementData");
        if (data == null) {
            data = new JSONObject();
        }
        String network = placement.optString("network", data.optString("x-networktype"));
        Map<String, String> extras = JsonUtil.parseKeyAndValueToMap(data.optString("x-custom-event-class-data", "{}"));
        List<String> images = new ArrayList<>();
        if (extras.get("imageUrl") != null && !extras.get("imageUrl").isEmpty()) {
            images.add(extras.get("imageUrl"));
        }
        return new AdResponse.Builder()
                .setNetworkType(network)
                .setAdType(adType)
                .setAdUnitId(adUnitId)
                .setCustomEventClassName(data.optString("x-custom-event-class-name", DefaultAdapterClasses.getClassNameByNetwork(network, adType)))
                .setServerExtras(extras)
                .setWebUrl(extras.get("clickUrl"))
                .setImageUrls(images)
                .setClickTrackingUrl(data.optString("x-clicktrackingurl", null))
                .setPlacementPrice(String.valueOf(placement.optDouble("price", 0)))
                .setDimensions(data.optInt("x-width"), data.optInt("x-height"))
                .setGameEntry(gameEntry)
                .build();
    }

    public interface Listener {
        // Load the creative of this placement; call loadNext() if it fails.
        void onAdResponse(AdViewController controller, AdResponse response);

        void onAdFailed(AdViewController controller, LansaNiaErrorCode errorCode);
    }
}
