package com.branelin.sdk.customer;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.WebUtil;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.TicketsUncompleteApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.ResultCallback;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the CRM host for the account's unread customer-service messages (/api/tickets/uncomplete,
 * reply data {"<name>":<count>,..}) at once and then every INTERVAL_MILLIS, and hands each reply
 * to the unread callbacks. A failed request is only logged; the next one comes on time.
 */
final class CustomerUnreadPoller {

    static final long INTERVAL_MILLIS = 30000L;

    private static boolean running;

    private static final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            request();
            ThreadUtil.runOnMainThread(this, INTERVAL_MILLIS);
        }
    };

    private CustomerUnreadPoller() {
    }

    static synchronized void start() {
        if (!running) {
            running = true;
            ThreadUtil.runOnMainThread(poll);
        }
    }

    static synchronized void stop() {
        running = false;
        ThreadUtil.removeCallbackOnMain(poll);
    }

    private static void request() {
        JSONObject body = new JSONObject();
        try {
            body.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(body);
        ApiHostManager.crmService().create(TicketsUncompleteApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), body.toString())
                .enqueue(new ResultCallback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        if (!response.isSuccessful() || !RequestParams.isSuccess(response.body().getStatus())) {
                            LogUtil.e("customer unread query failed: " + response.code() + " " + (response.isSuccessful() ? response.body() : response.errorBody()));
                            return;
                        }
                        final Map<String, Integer> unread = new LinkedHashMap<>();
                        try {
                            JSONObject data = new JSONObject(response.body().getData());
                            Iterator<String> keys = data.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                unread.put(key, data.getInt(key));
                            }
                        } catch (JSONException e) {
                            LogUtil.e("customer unread reply not understood", e);
                            return;
                        }
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (running) {
                                    BranelinSDKCustomerManager.deliverUnreadMessage(unread);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        LogUtil.e("customer unread query failed", t);
                    }
                });
    }
}
