/*
 * Runs SDK start-up and the device's alias and tag calls. init stores the cgi, the open device id
 * and the callback, then starts notification registration through ProviderRegistry.
 * registerListeners must already have installed the receivers, because a provider's
 * onRegisterSucceed leads to initSdk. On success initSdk stores the auth token and the device id,
 * sets initialized, flushes queued aliases and tags, and starts pass-through registration on the
 * "self" provider. Until initialized is true, setAlias and setTags only queue their input. A 5000
 * ms main-thread timer records a pass-through timeout event unless the pass-through receiver
 * cancels it first.
 */
package com.ralradex.push.core.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.base.log.JMData;
import com.base.log.config.ApplicationContextHolder;
import com.base.util.io.PreferencesUtil;
import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoInitCallback;
import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.JodoPushRegisterType;
import com.ralradex.push.core.api.CommonHeaders;
import com.ralradex.push.core.api.operation.AliasRegistrar;
import com.ralradex.push.core.api.operation.DeviceRegistrar;
import com.ralradex.push.core.api.operation.SdkInitializer;
import com.ralradex.push.core.api.operation.TagRegistrar;
import com.ralradex.push.core.api.operation.model.InitResult;
import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushPassThroughReceiver;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PushManager {

    private JodoInitCallback initCallback;
    private String deviceId;
    private final Handler mainHandler;
    private String openDeviceId;
    private String cgi;
    private final Queue<String> pendingTags;
    /**
     * Static and volatile, and set only by a successful SDK init; it gates both init and the
     * pending queues.
     */
    private static volatile boolean initialized;
    private final Queue<String> pendingAliases;


    private static class InstanceHolder {
        static PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return InstanceHolder.instance;
    }

    private PushManager() {
        pendingTags = new ConcurrentLinkedQueue<>();
        pendingAliases = new ConcurrentLinkedQueue<>();
        mainHandler = new Handler(Looper.getMainLooper());
        // Restores the last saved device id, so getDeviceId has a value before init finishes; it
        // stays null if no application context is held yet.
        loadDeviceId();
    }

    private void loadDeviceId() {
        Context app = ApplicationContextHolder.get();
        if (app != null) {
            deviceId = PreferencesUtil.getString(app, "jodo_push_device_id");
        }
    }

    public void init(final Context context, final String cgi, String openDeviceId, JodoInitCallback callback) {
        // initialized only turns true after the SDK init succeeds, so init can run again until
        // then.
        if (initialized) {
            return;
        }
        this.openDeviceId = openDeviceId;
        this.cgi = cgi;
        this.initCallback = callback;

        ProviderRegistry.getInstance().registerDefault(context.getApplicationContext());
    }

    /**
     * 初始化后执行的任务
     */
    private void flushPending() {
        String alias;
        while ((alias = pendingAliases.poll()) != null) {
            setAlias(alias);
        }
        // Tags are merged into one deduplicated call in arrival order: queued "a", "b", "a" become
        // a single setTags with [a, b]. The aliases above go out one call each.
        Set<String> tags = new LinkedHashSet<>();
        String tag;
        while ((tag = pendingTags.poll()) != null) {
            tags.add(tag);
        }
        if (!tags.isEmpty()) {
            setTags(tags);
        }
    }

    private void initSdk(final Context context, final String platformName, final String regId) {
        JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG,"==cgi4=="+cgi);
        new SdkInitializer().initialize(context, openDeviceId, cgi, platformName, regId, new SdkInitializer.InitCallback() {

            @Override
            public void onSuccess(InitResult result) {

                JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "sdk init platform:" + platformName);
                JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "sdk init success：" + result);
                // Done before initialized is set and the queues are flushed.
                CommonHeaders.getInstance().putHeader("Authorization", "Bearer " + result.getToken());
                initialized = true;
                flushPending();

                // Pass-through registration is skipped for the one excluded platform name; for
                // every other platform, a missing "self" provider fails the init callback with
                // code 1005.
                if (!"fcm".equals(platformName)) {
                    BaseJodoPushProvider provider = ProviderRegistry.getInstance().getProvider("self");

                    if (provider != null) {
                        // If pass-through registration does not report back within 5000 ms, a
                        // timeout event is logged. The pass-through onRegisterSucceed cancels it,
                        // so it is posted first: the xiaomi and fcm channels report at once.
                        mainHandler.postDelayed(passThroughTimeout, 5000);
                        provider.register(context, JodoPushRegisterType.passThrough, new HashMap<String, String>() {{
                            put("keep_alive_url", result.getKeepAliveUrl());
                            put("cur_platform", platformName);
                        }});
                    } else {
                        //不存在pt方式,立即回调失败
                        if (initCallback != null) {
                            JodoPushError pushError = new JodoPushError(1005,
                                    "请检查jodo-push-self库是否集成了");
                            initCallback.onFail(pushError);
                        }
                    }
                }

                JMData.onEvent("push_sdk_init", new HashMap<String, String>() {
                    {
                        put("reg_id", regId);
                        put("push_device_id", result.getDeviceId());
                        put("open_device_id", openDeviceId);
                        put("cgi", cgi);
                    }
                });
                // Saved before onSuccess below, so the callback receives the new id through the
                // deviceId field.
                saveDeviceId(result.getDeviceId());

                if (initCallback != null) {
                    initCallback.onSuccess(deviceId);
                }
            }


            @Override
            public void onFail(final JodoPushError error) {
                // 失败处理（如打印失败信息或记录失败日志等）
                JodoPushHandler.getInstance().getLogger().logError(ProviderRegistry.TAG, "sdk init fail：" + error, null);
                // The failure event is only sent when a callback was given.
                if (initCallback != null) {
                    initCallback.onFail(error);
                    JMData.onEvent("push_configuration_failed", new HashMap<String, String>() {
                        {
                            put("reg_id", regId);
                            put("open_device_id", openDeviceId);
                            put("errMsg", "init failed:" + error.toString());
                        }
                    });
                }
            }
        });
    }

    // PT 初始化等待超时
    private final Runnable passThroughTimeout = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread 5000 ms after it is posted, unless the pass-through receiver
            // removes it first.
            JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "push_passthrough_init_timeout");
            JMData.onEvent("push_passthrough_init_timeout", new HashMap<String, String>() {
                {
                    put("open_device_id", openDeviceId);
                }
            });
        }
    };

    /**
     * Sends the pass-through registration id through DeviceRegistrar; success is only logged,
     * while failure sends a configuration-failed event whose message starts with "passthrough
     * failed".
     */
    private void initPassThrough(String platformName, String regId) {
        // 使用封装好的注册功能
        new DeviceRegistrar().register(platformName, regId, new DeviceRegistrar.RegisterCallback() {
            @Override
            public void onSuccess(String data) {
                JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "sdk pt init success");
            }

            @Override
            public void onFail(final JodoPushError error) {
                // 失败处理（如打印失败信息或记录失败日志等）
                JodoPushHandler.getInstance().getLogger().logError(ProviderRegistry.TAG, "sdk pt init fail：" + error, null);
                JMData.onEvent("push_configuration_failed", new HashMap<String, String>() {
                    {
                        put("reg_id", regId);
                        put("open_device_id", openDeviceId);
                        put("errMsg", "passthrough failed:" + error.toString());
                    }
                });

            }
        });
    }


    /**
     * Keeps the field and the preferences in step; the preferences are not written when no
     * application context is held.
     */
    private void saveDeviceId(String deviceId) {
        this.deviceId = deviceId;
        Context app = ApplicationContextHolder.get();
        if (app != null) {
            PreferencesUtil.putString(app, "jodo_push_device_id", deviceId);
        }
    }


    public void setAlias(final String alias) {
        if (initialized) {
            new AliasRegistrar().setAlias(alias, new AliasCallback(this, alias));
        } else {
            // Checked again after queueing: if init succeeded between the first check and the
            // offer, its flush has already run and would miss this alias, so the queue is flushed
            // here.
            pendingAliases.offer(alias);
            if (initialized) {
                flushPending();
            }
        }
    }

    /**
     * The event name depends on the message kind; the stored device id is null if none was ever
     * saved.
     */
    public void reportHandleSuccess(String taskId, boolean isPassThrough) {
        JMData.onEvent(isPassThrough ? "push_passthrough_handle_success" : "push_notification_handle_success", new HashMap<String, String>() {
            {
                put("push_device_id", deviceId);
                put("task_id", taskId);
            }
        });
    }

    public void setTags(final Set<String> tags) {
        if (initialized) {
            // The whole set is sent as its toString, e.g. "[a, b]".
            new TagRegistrar().setTag(tags.toString(), new TagsCallback(this, tags));
        } else {
            for (String tag : tags) {
                pendingTags.offer(tag);
            }
            // Same second check as in setAlias, so tags queued during a concurrent init success
            // are not left behind.
            if (initialized) {
                flushPending();
            }
        }
    }

    public String getCgi() {
        return cgi;
    }

    public String getDeviceId() {
        return deviceId;
    }


    /**
     * Must run before any provider reports registration, or PushReceiverRelay finds no receiver
     * and logs an error.
     */
    public void registerListeners() {
        ProviderRegistry.getInstance().setPushReceiver(new BasePushReceiver() {
            @Override
            public void onNotificationMessageClicked(Context context, JodoPushMessage jodoPushMessage, String taskId) {
                MessageRouter.getInstance().forwardMessage(context, jodoPushMessage, "ui", taskId);
            }

            @Override
            public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
                JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG,"==cgi=3=="+cgi);
                // Starts the SDK init with the notification platform's name and registration id.
                initSdk(context, platform.getPlatformName(), platform.getRegId());
            }
        });
        ProviderRegistry.getInstance().setPassThroughReceiver(new IPushPassThroughReceiver() {
            @Override
            public void onReceiveMessage(Context context, JodoPushMessage message, String taskId) {
                MessageRouter.getInstance().forwardMessage(context, message, "pt", taskId);
            }

            @Override
            public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
                // Cancels the timeout posted in initSdk before reporting the pass-through id.
                mainHandler.removeCallbacks(passThroughTimeout);
                initPassThrough(platform.getPlatformName(), platform.getRegId());
            }
        });

    }
}
