package com.branelin.sdk.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.base.IPublic;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.branelin.sdk.gameterm.WebViewActivity;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.net.ApiHostManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Customer service: its page on the CRM host (ApiHostManager.crmUrl()) shown in the SDK's web
 * view, for the game and the account logged in, and the unread counts polled while logged in
 * (CustomerManager).
 */
public class BranelinSDKCustomerManager implements IPublic {

    /**
     * One callback per place that sets one (each caller has its own callback class), so the
     * SDK's login views and the game's engine plugin both keep theirs.
     */
    private static final Map<Class<?>, BranelinSDKCustomerUnreadMessageCallback> callbacks = new LinkedHashMap<>();

    public static void launchCustomer(Context context) {
        open(context, "/customer", null);
    }

    /**
     * Opens the customer service through its transit page, filled in with the problem.
     *
     * @param extraParams more query parameters for the page, or null
     */
    public static void launchCustomerWithTransitPage(Context context, String problemId, String problemDescription, Map<String, String> extraParams) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("problem_id", problemId);
        params.put("problem_description", problemDescription);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        open(context, "/customer/transit", params);
    }

    public static void setCustomerUnreadMessageCallback(BranelinSDKCustomerUnreadMessageCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.put(callback.getClass(), callback);
        }
    }

    /**
     * Called on the main thread with each polled unread count.
     */
    static void deliverUnreadMessage(Map<String, Integer> unreadMessage) {
        BranelinSDKCustomerUnreadMessageCallback[] targets;
        synchronized (callbacks) {
            targets = callbacks.values().toArray(new BranelinSDKCustomerUnreadMessageCallback[0]);
        }
        for (BranelinSDKCustomerUnreadMessageCallback callback : targets) {
            callback.onUnreadMessageUpdate(unreadMessage);
        }
    }

    private static void open(Context context, String path, Map<String, String> params) {
        if (context == null) {
            LogUtil.e("customer service: no context");
            return;
        }
        if (!CSerManager.isCustomerSystemEnabled()) {
            LogUtil.e("customer service is disabled");
            return;
        }
        Map<String, String> headers = HeaderManager.getInstance().getHeadersMap();
        Uri.Builder builder = Uri.parse(ApiHostManager.crmUrl() + path).buildUpon()
                .appendQueryParameter("game_id", SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, context));
        appendIfSet(builder, "game_account_id", headers.get("game-account-id"));
        appendIfSet(builder, "session_token", headers.get("session-token"));
        appendIfSet(builder, "device_id", headers.get("device-id"));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                appendIfSet(builder, param.getKey(), param.getValue());
            }
        }
        // gameterm.WebViewActivity reads the page address from its "url" extra.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", builder.build().toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
