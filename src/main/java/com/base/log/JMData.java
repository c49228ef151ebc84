/*
 * Events reach the server through one single-thread executor, so flushes run one after another and
 * never overlap. init stores the context and configuration, then flushes anything queued before
 * it. Until a configuration with a post URL exists, flush tasks return at once and events only
 * pile up. Each flush copies the queue under its lock, posts the copy without the lock, and on a
 * 2xx answer drops that many entries from the front.
 */
package com.base.log;

import android.content.Context;

import com.base.id.Puid;
import com.base.log.config.JMConfiguration;
import com.base.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Analytics events. Each one is queued and the queue is posted to the configured post URL as one
// JSON body {"app_id", "app_key", "puid", "events": [{"event", "params", "time", global params}]},
// after every onEvent and on onPause. Events stay queued when a post fails and go with the next.
public class JMData {
    /**
     * Guarded by locking on the list itself; callers append, and only the sender thread removes.
     */
    private static final List<JSONObject> queue = new ArrayList<>();
    /**
     * Iterating a synchronized map needs the map's own lock, which onEvent takes.
     */
    private static final Map<String, String> globalParams = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * With one thread, the front of the queue is still the posted batch when it is cleared.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static volatile JMConfiguration configuration;
    private static volatile Context appContext;

    public static void init(Context context, JMConfiguration config) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        configuration = config;
        flush();
    }

    public static void setGlobalParam(String key, String value) {
        globalParams.put(key, value);
    }

    public static void onEvent(String event, Map<String, ?> params) {
        try {
            JSONObject item = new JSONObject();
            item.put("event", event);
            item.put("params", params == null ? new JSONObject() : new JSONObject(params));
            item.put("time", System.currentTimeMillis());
            // Global params go at the top level of each event, so a global key such as "time"
            // would replace that field.
            synchronized (globalParams) {
                for (Map.Entry<String, String> entry : globalParams.entrySet()) {
                    item.put(entry.getKey(), entry.getValue());
                }
            }
            synchronized (queue) {
                queue.add(item);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Flushes even when building the event failed.
        flush();
    }

    public static void onResume() {
    }

    public static void onPause() {
        flush();
    }

    private static void flush() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                JMConfiguration config = configuration;
                // Returns without posting; queued events wait for a later flush.
                if (config == null || config.getPostUrl() == null) {
                    return;
                }
                List<JSONObject> batch;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    batch = new ArrayList<>(queue);
                }
                try {
                    JSONObject body = new JSONObject();
                    body.put("app_id", config.getAppId());
                    body.put("app_key", config.getAppKey());
                    // A configuration PUID wins; otherwise the device id is used. appContext is
                    // already set, because configuration is only assigned after it in init.
                    body.put("puid", config.getPUID() != null ? config.getPUID() : Puid.getPuid(appContext));
                    body.put("events", new JSONArray(batch));
                    if (post(config.getPostUrl(), body.toString())) {
                        synchronized (queue) {
                            // Events added during the post sit after the batch and stay queued.
                            queue.subList(0, batch.size()).clear();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    private static boolean post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Only 2xx counts as sent; for example, 500 leaves the batch queued.
            return code >= 200 && code < 300;
        } finally {
            conn.disconnect();
        }
    }
}
