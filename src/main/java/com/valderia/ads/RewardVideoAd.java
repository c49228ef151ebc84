/*
 * Loads one rewarded video ad for a placement and plays it in JDVideoPlayActivity. loadAD gets an
 * AdInfo from the shared AdLoader, parses its VAST XML for a video and an image URL, starts
 * caching the video and, after a bounded wait on a background thread, marks the ad ready and calls
 * onADLoad. show launches the player and routes its events through a static VideoPlayCallback to
 * the listener and to tracking. A click may open a web page, open a scheme link, or enqueue an APK
 * download after a storage permission request.
 */
package com.valderia.ads;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.valderia.ads.adserver.loader.AdInfo;
import com.valderia.ads.adserver.loader.AdLoader;
import com.valderia.ads.cache.VideoCache;
import com.valderia.ads.common.LManager;
import com.valderia.ads.jmopub.info.VASTHelper;
import com.valderia.ads.jmopub.info.VastDocument;
import com.valderia.ads.jmopub.info.VideoPlayCallback;
import com.valderia.ads.jmopub.ui.JDVideoPlayActivity;
import com.valderia.ads.jmopub.ui.WebInfoActivity;
import com.base.log.config.ApplicationContextHolder;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.util.PackageUtil;
import com.base.util.ThreadUtil;
import com.base.util.StringUtil;
import com.base.util.ui.ToastUtil;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RewardVideoAd {
    private final String TAG = RewardVideoAd.class.getSimpleName() + "--";

    /**
     * When null, loadAD and show return at once, so no listener callback ever fires.
     */
    private RewardVideoAdListener listener = null;
    private VideoCache preloadManager;
    private String imageUrl;
    private String videoUrl;
    private String appName;
    /**
     * Set before the first enqueue and never cleared here, so one instance enqueues at most one
     * APK download however often the ad is clicked.
     */
    private boolean hasDownLoad = false;
    /**
     * True from the end of the cache wait in loadAD until show launches the player; read by
     * isValid.
     */
    private boolean loadStatus;

    /**
     * Refreshed on every player event and used by clickAction as the Context for the permission
     * request; held weakly, so it does not keep the player activity from being collected.
     */
    private WeakReference<Context> videoActivity;
    /**
     * Static copies of the last enqueued download (id, manager, ad, placement), written by
     * downloadFile so they stay readable after this instance is gone; each new download overwrites
     * them.
     */
    public static long enqueueId;
    public static DownloadManager mDownloadManager;
    public static AdInfo info;
    public static String placementId;
    private String mPlacementId;
    private AdInfo mInfo;

    public RewardVideoAd(Context context, String placementId, RewardVideoAdListener listener) {
        this.listener = listener;
        this.mPlacementId = placementId;

    }

    public boolean isValid() {
        return loadStatus;
    }

    public void loadAD() {
        if (listener == null) {
            return;
        }
        MobileAdSdk.getLoader().loadAd(mPlacementId, new BranelinSDKCallback<AdInfo>() {
            @Override
            public void success(final AdInfo bean) {
                // Registered as the current ad before the VAST is parsed; show clears it again
                // before launching the player.
                MobileAdSdk.getLoader().setCurrentAd(bean);
                mInfo = bean;
                String vast = bean.getVastXml();
                if (!StringUtil.isBlank(vast)) {
                    VASTHelper.getInstance().parseAsync(new ByteArrayInputStream(vast.getBytes()), new VASTHelper.VastRepListener() {
                        @Override
                        public void data(VastDocument rep) {
                            if (rep != null) {
                                VASTHelper helper = VASTHelper.getInstance();
                                String url = helper.getMediaFileUrl(rep);
                                imageUrl = helper.getStaticResourceUrl(rep);
                                // A VAST document without a media file URL fails the load with
                                // code 100011; the image URL read above is kept either way.
                                if (StringUtil.isBlank(url)) {
                                    listener.onError(BranelinSDKError.newBuilder(100011).setDomainMessage("视频链接为空").setErrorDomain("SDKErrorDomainSDKServer").build());
                                } else {
                                    // The trimmed URL is the one preloaded, polled in isCached and
                                    // passed to the player, so all three use the same key.
                                    videoUrl = url.trim();
                                    preloadManager = VideoCache.getInstance(ApplicationContextHolder.get());
                                    preloadManager.preload(videoUrl);
                                    ThreadUtil.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            // wait up to 5 seconds for the video to be cached
                                            long s = System.currentTimeMillis();
                                            boolean b;
                                            // Elapsed time is tested before each one-second sleep,
                                            // so for a video that never caches the checks fall at
                                            // about 0, 1, 2, 3, 4, 5 and 6 seconds and the loop
                                            // ends after roughly six seconds.
                                            while (true) {
                                                b = preloadManager.isCached(videoUrl);
                                                if (b) {
                                                    break;
                                                }
                                                if (System.currentTimeMillis() - s > 5000) {
                                                    break;
                                                }
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            LManager.ilog(TAG + "isPre:" + b);
                                            // Only a cached video puts the ad into the loader's
                                            // cache, but loadStatus and onADLoad follow in both
                                            // cases, so a cache wait that timed out still reports
                                            // the ad as loaded.
                                            if (b) {
                                                MobileAdSdk.getLoader().cacheAd(bean);
                                            }
                                            loadStatus = true;
                                            listener.onADLoad();
                                        }
                                    });
                                }
                            } else {
                                listener.onError(BranelinSDKError.newBuilder(100011).setDomainMessage("vast解析失败").setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    });
                } else {
                    // Three failure paths in this callback share code 100011 and the server error
                    // domain: empty VAST here, a null parse result, and a missing media URL.
                    listener.onError(BranelinSDKError.newBuilder(100011).setDomainMessage("vast数据为空").setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }


            @Override
            public void failure(BranelinSDKError error) {

                listener.onError(error);
            }


        });
    }

    /**
     * Plays the videoUrl and imageUrl left by the last load; loadStatus is not checked here.
     */
    public void show() {
        if (listener == null) {
            return;
        }

        MobileAdSdk.getLoader().setCurrentAd(null);
        // 调用视频播放器进行播放
        Intent intent = new Intent(ApplicationContextHolder.get(), JDVideoPlayActivity.class);
        // Android requires this flag when an Activity is started from a context that is not itself
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_video_url", videoUrl);
        intent.putExtra("extra_image_url", imageUrl);
        // The callback is a static field of the player, so only the callback from the most recent
        // show call receives events.
        JDVideoPlayActivity.callback = new VideoPlayCallback(new VideoPlayCallback.VideoEventHandler() {
            @Override
            public void onEvent(String eventString, Context context) {
                videoActivity = new WeakReference<Context>(context);
                switch (eventString) {
                    case "onVideoStart":
                        listener.onADShow();
                        AdLoader.trackEvent("JdAdapterShow", mPlacementId, mInfo);
                        break;
                    case "onVideoClick":
                        clickAction();
                        AdLoader.trackEvent("JdAdapterClick", mPlacementId, mInfo);
                        break;
                    // The reward is granted with an empty map right after onVideoComplete; a close
                    // without completion gives no reward.
                    case "onVideoComplete":
                        listener.onVideoComplete();
                        listener.onReward(new HashMap());
                        break;
                    case "onVideoClose":
                        listener.onADClose();
                        // On close the ad goes back into the loader cache only if its video is
                        // still cached; preloadManager stays null when loadAD never reached the
                        // preload step.
                        if (preloadManager != null && preloadManager.isCached(videoUrl)) {
                            MobileAdSdk.getLoader().cacheAd(mInfo);
                        }
                        break;

                }
            }

            @Override
            public void onError(int code, String msg) {
                // Player errors use code 107002 in the client domain, unlike the 100011 server
                // errors of loadAD.
                listener.onError(BranelinSDKError.newBuilder(107002).setClientMessage(msg).setErrorDomain("SDKErrorDomainSDKClient").build());

            }
        });
        ApplicationContextHolder.get().startActivity(intent);
        // Cleared after launching, so isValid returns false until the next loadAD finishes its
        // wait.
        loadStatus = false;
    }

    /**
     * Reports the click first, then acts on the ad's actions: an AdAction wins over a WebAction,
     * and nothing beyond the report happens when mInfo or its actions are null.
     */
    private void clickAction() {
        listener.onADClick();
        MobileAdSdk.getLoader().reportClick(mPlacementId, mInfo);
        if (mInfo != null && mInfo.getActions() != null) {
            AdInfo.AdAction action = mInfo.getActions().getAdAction();
            AdInfo.WebAction webAction = mInfo.getActions().getWebAction();
            if (action != null) {
                String type = action.getType();
                final String url = action.getDownloadUrl();
                final String scheme = action.getScheme();
                appName = mInfo.getAppName();
                // Only the types download and shop act; any other AdAction type does nothing, and
                // the WebAction is not tried.
                if ("download".equals(type)) {
                    // ask type 32: storage for a downloaded APK, as ApkUpdateManager asks it
                    PermissionFactory.create(videoActivity.get(), 32, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).askPermission(videoActivity.get(), new IPermRequestCallBackExt() {
                        @Override
                        public void onFinishPermissionAsk() {
                            // Runs once the permission request finishes; hasDownLoad keeps
                            // repeated clicks from starting a second download.
                            if (!hasDownLoad) {
                                downloadFile(url);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if ("shop".equals(type)) {
                    PackageUtil.startAppWithUrl(ApplicationContextHolder.get(), scheme, null);
                }
            } else if (webAction != null) {
                String url = webAction.getUrl();
                String title = webAction.getTitle();
                WebInfoActivity.start(ApplicationContextHolder.get(), url, title);
            }
        }
    }

    private void downloadFile(String url) {
        LManager.ilog("apk下载地址：" + url);
        hasDownLoad = true;
        // The current time in milliseconds names the file, so ct = 123456 is saved as 123456.apk
        // in the public Downloads directory.
        long ct = System.currentTimeMillis();
        mDownloadManager = (DownloadManager) ApplicationContextHolder.get().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ct + ".apk");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(appName);
        enqueueId = mDownloadManager.enqueue(request);
        placementId = mPlacementId;
        info = mInfo;
        ToastUtil.center("安装包下载中，可以在通知栏查看下载进度", ApplicationContextHolder.get());
        // The toast and tracking event run only after enqueue returns; if enqueue throws, neither
        // runs but hasDownLoad is already true.
        AdLoader.trackEvent("JdAdapterStartDownload", mPlacementId, mInfo);

    }


}
