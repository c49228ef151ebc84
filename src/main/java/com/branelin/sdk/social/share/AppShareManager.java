/*
 * Runs in-app sharing to WeChat and QQ. It keeps per-entrance pass/fail bit flags, and it decides
 * the outcome of a share by timing how long the user stays away from the app. parseAppSharedData
 * must run first: it loads invite and share activity lists and per-entrance media, prefetches
 * their images, and marks each entrance as not yet shared. openShareChat or openShareQQ records
 * the entrance, channel bits, share data and callback in shared fields, sends the request, and
 * registers a lifecycle hook. When the app resumes, onActivityResume calls
 * checkShareTimesAndDelta, which reports success or failure through callbackShareSuccess or
 * callbackShareFail. Since that state lives in single fields, only one share can be in flight at a
 * time.
 */
package com.branelin.sdk.social.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.DrawableUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.img.ImageDownloaderFactory;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.R;
import com.branelin.sdk.config.SDKConfigManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton that holds the state of the share currently in flight between the open
 * call and the app's return to the foreground.
 */
public class AppShareManager {
    public static final String TAG = "share";
    //应用内分享失败时检测间隔时间阈值
    private static final long DEFAULT_THRESHOLD = 4 * 1000;

    //mask比特位：1，上次分享结果为成功；2，首次分享
    private static final int MASK_CHECK_FIRST = 1 << 1;//2
    /**
     * Bit 0 of a status value is the last-result flag, bit 1 is the first-share flag, and bits 2
     * and 3 (the 0xC mask) hold the channel of the share in flight.
     */
    private static final int MASK_CHECK_LAST_RES = 1;//1
    private static final int MASK_CHECK_SHARE_TYPE = 0xC;//1100
    /**
     * ANDing a status with 0xD clears only the first-share bit, for example 6 & 0xD = 4.
     */
    private static final int MASK_FIRST_SET_FALSE = 0xD;//1101
    /**
     * ANDing a status with 0xE clears only the last-result bit, for example 5 & 0xE = 4.
     */
    private static final int MASK_LAST_SET_FALSE = 0xE;//1110
    /**
     * ANDing a status with 3 keeps the first-share and last-result bits and drops the channel
     * bits, so a finished share leaves no channel set.
     */
    private static final int MASK_RESET = 3;//0011
    private static final int MASK_SHARE_WECHAT = 4;//0100
    private static final int MASK_SHARE_QQ = 8;//1000

    /**
     * The nested holder is initialised by the JVM only on the first getInstance call, and it
     * creates the single instance exactly once.
     */
    static class Holder {
        static AppShareManager manager = new AppShareManager();
    }

    private AppShareManager() {
    }

    public static AppShareManager getInstance() {
        return Holder.manager;
    }

    //从config中下载下来的应用内分享的邀请、分享活动数据
    private List<BranelinSDKInviteShareActivityBean> inviteActivityBeanList;
    private List<BranelinSDKInviteShareActivityBean> shareActivityBeanList;
    //和entrance对应的分享信息
    private Map<String, AppShareV2Bean> entranceSharedMap;
    //图片下载器
    private ImageDownloader downloader;

    //当前分享的entrance和微信分享数据
    private String entrance;
    /**
     * This field is read back when the user returns, because the callback for that moment receives
     * no share data of its own.
     */
    private BranelinSDKWeChatShareData weChatShareData;
    //当前分享的entrance和appShareV2Bean
    private AppShareV2Bean appShareV2Bean;
    //本次分享的媒体信息
    private AppShareV2Bean.MediaBean targetMediaBean;
    //微信分享回调
    private BranelinSDKCallback<String> shareWechatCallback;
    //QQ分享回调
    private BranelinSDKCallback<String> shareQQCallback;

    //上次离开界面时间
    private long lastLeftUi;
    //标记数，用于检测分享的数据
    private boolean canCheckShareTimesAndDelta;
    //解析数据时的系统时间（秒），用于活动时间判定
    private long tagSystemTime;
    //map中对应的要使用的比特位
    private final Map<String, Integer> shareStatusMap = new HashMap<>();

    /**
     * lastLeftUi is stamped just after the share request is sent, so the delta computed on return
     * approximates the time the user spent away from the app.
     */
    private void addLifeCycleForShare(final Activity shareActivity) {
        lastLeftUi = System.currentTimeMillis();
        // The listener is attached to the Application, so it sees every activity, not just the one
        // that started the share.
        shareActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.i(TAG, "onActivityResumed:" + activity.getClass().getName());
                //忽略腾讯SDK自身的界面
                if (activity.getClass().getName().startsWith("com.tencent")) {
                    // Activities from the Tencent SDK resume during the share flow itself, so they
                    // must not count as the user coming back.
                    return;
                }
                AppShareManager.this.onActivityResume();
                // The listener removes itself after the first qualifying resume, so each share is
                // judged once; any later share registers a fresh listener.
                shareActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void onActivityResume() {
        // A zero channel field means no share is pending for the current entrance, or the result
        // was already reported and reset, so a resume must not report it again.
        if ((getShareStatus() & MASK_CHECK_SHARE_TYPE) == 0) {
            LogUtil.i(TAG, "onActivityResume---do not launch share");
            return;
        }
        checkShareTimesAndDelta();
    }

    /**
     * Entrances that parseAppSharedData did not list have no entry, and they read as 0: not first,
     * no last success, no channel.
     */
    private int getShareStatus() {
        Integer shareStatus = shareStatusMap.get(entrance);
        return shareStatus != null ? shareStatus : 0;
    }

    /**
     * The value is keyed by the current entrance field, so the open methods must assign entrance
     * before calling this.
     */
    private void setShareStatus(final int shareStatus) {
        shareStatusMap.put(entrance, shareStatus);
    }

    public void parseAppSharedData(JSONObject data) throws JSONException {
        // The parse time is stored in seconds, so activity checks can add the time elapsed since
        // parsing to the SDK timestamp.
        tagSystemTime = System.currentTimeMillis() / 1000;

        // A list is replaced only when its key is present and holds an array; otherwise the
        // previously parsed list stays in use.
        if (data.has("inviteIdList")) {
            final JSONArray array = data.optJSONArray("inviteIdList");
            if (array != null) {
                inviteActivityBeanList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject object = array.getJSONObject(i);
                    inviteActivityBeanList.add(new BranelinSDKInviteShareActivityBean(BranelinSDKInviteShareActivityBean.ActivityType.invite,
                        object));
                }
            }
        }

        if (data.has("shareList")) {
            final JSONArray array = data.optJSONArray("shareList");
            if (array != null) {
                shareActivityBeanList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject object = array.getJSONObject(i);
                    shareActivityBeanList.add(new BranelinSDKInviteShareActivityBean(BranelinSDKInviteShareActivityBean.ActivityType.share,
                        object));
                }
            }
        }

        // A new downloader and a new entrance map are built on each parse, which discards the
        // media state from any earlier parse.
        if (data.has("entranceList")) {
            LogUtil.i(TAG, "parseAppSharedData:" + Thread.currentThread().getName());
            downloader = ImageDownloaderFactory.getInstance().create(ApplicationContextHolder.get());
            entranceSharedMap = new HashMap<>();
            // Unlike the other two keys, this uses getJSONArray, so a non-array value throws
            // JSONException out of the method.
            JSONArray array = data.getJSONArray("entranceList");
            final List<ImageDownloadBean> downloadBeans = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = array.getJSONObject(i);
                final AppShareV2Bean bean = new AppShareV2Bean(object);
                // A duplicate entrance name overwrites the earlier bean, but the images of both
                // are still queued for download.
                entranceSharedMap.put(bean.getEntrance(), bean);
                downloadBeans.addAll(bean.getImageDownloadBeans());
                // Each listed entrance restarts at status 2 (first share only), so its next WeChat
                // mini-program share is judged as a first share.
                shareStatusMap.put(bean.getEntrance(), MASK_CHECK_FIRST);
            }
            // Cache validity is checked before downloading, and the null second argument means no
            // download callback is used; the images are looked up later through getImageCache.
            downloader.checkImageCacheValidity(downloadBeans);
            downloader.download(downloadBeans, null);
        }
    }

    /**
     * Non-Activity contexts are ignored silently, with no callback, because the lifecycle hook
     * needs an Activity.
     */
    public void openShareChat(Context context, String entrance, final BranelinSDKWeChatShareData shareData,
                              BranelinSDKCallback<String> callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        // The flag starts false, and only the mini-program branch turns it on, so image shares
        // skip the timing judgement and report success on return.
        this.canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        this.weChatShareData = shareData;
        // For example, status 2 becomes (2 & 3) | 4 = 6: the history bits are kept and the WeChat
        // channel is marked.
        setShareStatus((getShareStatus() & MASK_RESET) | MASK_SHARE_WECHAT);
        this.shareWechatCallback = callback;
        LogUtil.i(TAG, "start---openShareChat---" + shareData);

        String appId = SDKConfigManager.getStringConfig("wechat_appid", context);
        if (StringUtil.isBlank(appId)) {
            String title = SDKConfigManager.getStringConfig("app_share_config_error_title", context, "微信配置异常");
            callbackShareFail("weixin", 0, shareData, 105002, "wechat appId is not configured", title,
                callback);
            return;
        }

        // Both early failures above return before any request is sent, and callbackShareFail
        // clears the channel bits again.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!AppShareHelper.isWeChatAppInstalled(context, api)) {
            callbackShareFail("weixin", 0, shareData, 105001, "wechat is not installed",
                "请先安装微信", callback);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();

        // The entrance bean is looked up here, so the failure and success toasts, the
        // failure-judgement switch and the threshold all follow this entrance.
        appShareV2Bean = entranceSharedMap != null ? entranceSharedMap.get(entrance) : null;
        //分享小程序
        if (shareData.getMediaType() == BranelinSDKBaseShareData.MediaType.MiniProgram) {
            // Only mini-program shares get failure judgement on return.
            canCheckShareTimesAndDelta = true;
            String path = "";
            String title = shareData.getTitle();
            byte[] thumbData = null;
            // Server-configured media is consulted only when the caller leaves the title or the
            // thumbnail blank; then a random valid media item fills the gaps and the signed query
            // path is built.
            if (StringUtil.isBlank(title) || StringUtil.isBlank(shareData.getThumbData())) {
                if (appShareV2Bean == null) {
                    callbackShareFail("weixin", 0, shareData, 105002, "Entrance not matched",
                        "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
                // A null result here means no media item passed the downloader check, for example
                // because its image is not cached yet.
                targetMediaBean = AppShareHelper.randomValidMediaBean(downloader, appShareV2Bean.getMediaList());
                if (targetMediaBean == null) {
                    callbackShareFail("weixin", 0, shareData, 105002, "MediaList is not ready",
                        "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
                if (StringUtil.isBlank(title)) {
                    title = targetMediaBean.getTemplate();
                }
                if (StringUtil.isBlank(shareData.getThumbData())) {
                    // The thumbnail comes from the local image cache of the chosen media, keyed by
                    // its mid and image URL; a cache miss fails the share instead of downloading.
                    String path0 = downloader.getImageCache(new ImageDownloadBean(targetMediaBean.getMid(),
                        targetMediaBean.getImageUrl()));
                    if (path0 == null) {
                        callbackShareFail("weixin", 0, shareData, 105002, "The local image cache does not exist",
                            "分享数据未准备好，请稍后重试！", callback);
                        return;
                    }
                    thumbData = FileUtils.readFile2BytesByStream(new File(path0));
                } else {
                    thumbData = Base64.decode(shareData.getThumbData(), Base64.DEFAULT);
                }

                // These values form the query of the mini-program path; inviteId is added only for
                // invite shares that have an activity active right now.
                Map<String, String> map = new HashMap<>();
                map.put("from_cgi", SDKConfigManager.getStringConfig("game_id", context));
                map.put("from_account_id", BranelinSDKAccessToken.currentAccessToken() != null ? BranelinSDKAccessToken.currentAccessToken().getUid() : "");
                map.put("from", "android");
                map.put("from_puid", Puid.getPuid(context));
                map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                map.put("entrance", entrance);
                if (shareData.getActivityType() == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
                    BranelinSDKInviteShareActivityBean activityBean = getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite);
                    if (activityBean != null) {
                        map.put("inviteId", activityBean.getActivityName());
                    }
                }
                map.put("mediaId", targetMediaBean.getMid());
                // The map is handed to WebUtil.encryptMD5 before the query is built, so whatever
                // the call leaves in the map goes into the path.
                WebUtil.encryptMD5(map);

                // The path has the form ?k1=v1&k2=v2. Its key order follows HashMap iteration
                // order, and the values are appended as they are.
                StringBuilder stringBuilder = new StringBuilder("?");
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
                // This removes the trailing '&' left by the last entry; the map always has
                // entries, so the leading '?' is never removed.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                path = stringBuilder.toString();
                LogUtil.i(TAG, "miniPath---" + path);
            }

            // When the caller supplies base64 thumbnail data, that data is used whether or not the
            // media branch ran.
            if (!StringUtil.isBlank(shareData.getThumbData())) {
                thumbData = Base64.decode(shareData.getThumbData(), Base64.DEFAULT);
            }

            if (thumbData == null) {
                callbackShareFail("weixin", 0, shareData, 105002, "thumbData is null",
                    "分享数据未准备好，请稍后重试！", callback);
                return;
            }
            msg.title = title;
            msg.thumbData = DrawableUtil.compressImageForSize(thumbData, 64.0);

            // A mini-program share also needs a MiniProgramObject payload; it supplies the web
            // page fallback URL and the origin id, and the path built above is attached.
            if (shareData.getMediaType() != null && shareData.getMediaObject() instanceof BranelinSDKWeChatShareData.MiniProgramObject) {
                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                BranelinSDKWeChatShareData.MiniProgramObject miniProgramObject0 = (BranelinSDKWeChatShareData.MiniProgramObject)
                    shareData.getMediaObject();
                miniProgramObject.webpageUrl = miniProgramObject0.getWebPageUrl();
                miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                miniProgramObject.userName = miniProgramObject0.getOriginId();
                miniProgramObject.path = path;
                msg.mediaObject = miniProgramObject;
            } else {
                LogUtil.e(TAG, "微信分享数据错误###1");
                callbackShareFail("weixin", 0, shareData, 105002, "Please check the parameters",
                    "分享数据未准备好，请稍后重试！", callback);
                return;
            }
        }
        //分享图片
        else if (shareData.getMediaType() == BranelinSDKBaseShareData.MediaType.Image) {
            WXImageObject imageObject = null;

            // For image shares, a local file path wins over inline base64 data.
            if (shareData.getMediaObject() != null && shareData.getMediaObject() instanceof BranelinSDKWeChatShareData.ImageObject) {
                BranelinSDKWeChatShareData.ImageObject imageObject0 = (BranelinSDKWeChatShareData.ImageObject) shareData.getMediaObject();
                imageObject = new WXImageObject();
                //优先使用本地图片，如果没有读取base64
                if (!StringUtil.isBlank(imageObject0.getImagePath())) {
                    LogUtil.e(TAG, "setImagePath---" + imageObject0.getImagePath());
                    //微信支持FileProvider且系统为Android 7.0及以上时，通过FileProvider传递图片
                    if (api.getWXAppSupportAPI() >= 654314752
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The file is handed over as a provider URI when the installed WeChat
                        // reports a support level at or above the number above and the system is
                        // Android 7.0 (N) or later; otherwise the raw path is passed.
                        imageObject.setImagePath(AppShareHelper.getFileUri(context, "com.tencent.mm",
                            new File(imageObject0.getImagePath())));
                    } else {
                        imageObject.setImagePath(imageObject0.getImagePath());
                    }
                } else {
                    if (StringUtil.isBlank(imageObject0.getImageData())) {
                        callbackShareFail("weixin", 0, shareData, 105002, "image data is null",
                            "分享数据未准备好，请稍后重试！", callback);
                        return;
                    }
                    // Inline base64 images are decoded and compressed with an 800.0 argument, far
                    // larger than the 64.0 used for mini-program thumbnails.
                    byte[] decode = Base64.decode(imageObject0.getImageData(), Base64.DEFAULT);
                    byte[] compress = DrawableUtil.compressImageForSize(decode, 800.0);
                    imageObject = new WXImageObject(compress);
                }
                msg.mediaObject = imageObject;
            } else {
                LogUtil.e(TAG, "微信分享数据错误###2");
                callbackShareFail("weixin", 0, shareData, 105002, "Please check the parameters",
                    "分享数据未准备好，请稍后重试！", callback);
                return;
            }
        }


        // Media types other than MiniProgram and Image fall through with an empty message.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The send time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // For example, Timeline plus MiniProgram still goes to a chat session, Timeline plus Image
        // goes to the timeline, and every other scene goes to a session.
        switch (shareData.getShareScene()) {
            case Timeline:
                if (shareData.getMediaType() == BranelinSDKBaseShareData.MediaType.MiniProgram) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }

        api.sendReq(req);
        // The hook is registered only after sendReq, so every early return above leaves no
        // listener behind.
        addLifeCycleForShare((Activity) context);
    }

    /**
     * This mirrors openShareChat for QQ. It sets entrance before the status write, and it returns
     * silently for a non-Activity context.
     */
    public void openShareQQ(Context context, String entrance, final BranelinSDKQQShareData shareData,
                            BranelinSDKCallback<String> callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        this.canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        this.shareQQCallback = callback;
        this.qqShareData = shareData;
        // For example, status 1 becomes (1 & 3) | 8 = 9, which marks the QQ channel and keeps the
        // last-success bit.
        setShareStatus((getShareStatus() & MASK_RESET) | MASK_SHARE_QQ);

        String appId = SDKConfigManager.getStringConfig("qq_appid", context);
        if (StringUtil.isBlank(appId)) {
            String title = SDKConfigManager.getStringConfig("app_share_config_error_title", context, "qq配置异常");
            callbackShareFail("qq", 0, shareData, 105002, "qq appId is not configured", title,
                callback);
            return;
        }
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        // The third argument is an authority string built from the host app's package name.
        Tencent api = Tencent.createInstance(appId, context.getApplicationContext(), context.getPackageName() + ".AppShareProvider");
        if (!AppShareHelper.isQQAppInstalled(context, api)) {
            callbackShareFail("qq", 0, shareData, 105001, "qq is not installed", "请先安装qq", callback);
            return;
        }
        // The listener ignores every outcome; the QQ result is decided only on return, where
        // checkShareTimesAndDelta reports success for this channel.
        IUiListener iUiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {

            }
        };


        String tempPath = null;
        appShareV2Bean = entranceSharedMap != null ? entranceSharedMap.get(entrance) : null;
        Bundle params = new Bundle();
        // Only image shares are supported for QQ: a session share sends the first image, and a
        // QZone share sends the title, summary and link, plus all images if there are any.
        if (shareData.getMediaType() == BranelinSDKBaseShareData.MediaType.Image) {
            if (shareData.getShareScene() == BranelinSDKBaseShareData.ShareScene.Session) {
                params.putString("appName", context.getString(R.string.app_name));
                params.putInt("req_type", 5);
                if (shareData.getImageList() != null && shareData.getImageList().size() > 0) {
                    // Only the first image of the list is compressed and shared to a session; any
                    // other images are ignored.
                    tempPath = DrawableUtil.compressImageForSizeByPath(context, shareData.getImageList().get(0), 5000.0);
                    params.putString("imageLocalUrl", tempPath);
                    api.shareToQQ((Activity) context, params, iUiListener);
                } else {
                    callbackShareFail("qq", 0, shareData, 105002, "image list is null",
                        "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
            } else if (shareData.getShareScene() == BranelinSDKBaseShareData.ShareScene.QZone) {
                // A QZone share needs a title, while the summary and target URL are passed even
                // when null.
                if (StringUtil.isBlank(shareData.getTitle())) {
                    callbackShareFail("qq", 0, shareData, 105002,
                        "The title cannot be empty when sharing to QZone",
                        "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
                params.putString("title", shareData.getTitle());
                params.putString("summary", shareData.getDescription());
                params.putString("targetUrl", shareData.getTargetUrl());
                params.putInt("req_type", 1);
                // Each QZone image is compressed separately, and the resulting paths are not kept
                // for deletion.
                if (shareData.getImageList() != null && shareData.getImageList().size() > 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (String imgPath : shareData.getImageList()) {
                        list.add(DrawableUtil.compressImageForSizeByPath(context, imgPath, 5000.0));
                    }
                    params.putStringArrayList("imageUrl", list);
                }
                api.shareToQzone((Activity) context, params, iUiListener);
            } else {
                callbackShareFail("qq", 0, shareData, 105002, "share scene is not supported",
                    "分享数据未准备好，请稍后重试！", callback);
                return;
            }
            // Only the compressed session copy is tracked, and it is deleted as soon as shareToQQ
            // returns.
            if (tempPath != null) {
                LogUtil.i(TAG, "delete image cache:" + new File(tempPath).delete());
            }
            addLifeCycleForShare((Activity) context);
        } else {
            // Non-image QQ shares fail at once and register no lifecycle hook.
            callbackShareFail("qq", 0, shareData, 105002, "media type is not supported",
                "分享数据未准备好，请稍后重试！", callback);
        }
    }

    /**
     * 获取可用的邀请/分享活动
     */
    public BranelinSDKInviteShareActivityBean getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType activityType) {
        // The first active activity in list order is returned; null means the list was never
        // parsed or nothing is active now.
        if (activityType == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
            if (inviteActivityBeanList == null) {
                return null;
            }
            for (BranelinSDKInviteShareActivityBean bean : inviteActivityBeanList) {
                if (checkTargetInviteShareActivity(bean)) {
                    return bean;
                }
            }
        } else {
            if (shareActivityBeanList == null) {
                return null;
            }
            for (BranelinSDKInviteShareActivityBean bean : shareActivityBeanList) {
                if (checkTargetInviteShareActivity(bean)) {
                    return bean;
                }
            }
        }
        return null;
    }

    private boolean checkTargetInviteShareActivity(BranelinSDKInviteShareActivityBean bean) {
        // The SDK timestamp string is parsed as milliseconds and turned into seconds; a
        // non-numeric string throws NumberFormatException.
        long now = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp()) / 1000;
        // Seconds elapsed since parseAppSharedData are added, so for example a 5000000 ms
        // timestamp and 30 s since parsing give now = 5030.
        long delta = System.currentTimeMillis() / 1000 - tagSystemTime;
        now += delta;
        // Both bounds are inclusive, so an activity from 5000 to 5030 still counts as active at
        // 5030.
        return bean.getStartTimestamp() <= now && bean.getEndTimestamp() >= now;
    }

    /**
     * This judges the pending share on return. For WeChat mini-program shares it alternates forced
     * failures with timed checks; any other channel reports success.
     */
    private void checkShareTimesAndDelta() {
        long delta = System.currentTimeMillis() - lastLeftUi;
        String type = getShareChannel();
        LogUtil.i(TAG, "checkShareTimesAndDelta---type:" + type + "---delta:" + delta);

        if (type.equals("weixin")) {
            final BranelinSDKWeChatShareData shareData = weChatShareData;
            final BranelinSDKCallback<String> callback = shareWechatCallback;
            // Shares that did not enable the check, such as WeChat images, report success however
            // short the absence was.
            if (!canCheckShareTimesAndDelta) {
                callbackShareSuccess(type, delta, shareData, callback);
                return;
            }
            // The flag is cleared first, so a later resume cannot judge the same share twice.
            canCheckShareTimesAndDelta = false;
            //开启失败判定时，首次分享或上次分享成功则判定失败
            if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                // For example, status 6 (first, WeChat) becomes 6 & 0xD = 4, and the reset in
                // callbackShareFail then leaves 0.
                if (isFirstShare()) {
                    setShareStatus(getShareStatus() & MASK_FIRST_SET_FALSE);
                    LogUtil.i(TAG, "checkShareTimesAndDelta---first share");
                    callbackShareFail(type, delta, shareData, 105003, "User hit failure sharing",
                        "分享失败", callback);
                    return;
                } else if (isLastShareSuccess()) {
                    // For example, status 5 (last success, WeChat) becomes 5 & 0xE = 4, and the
                    // reset then leaves 0, so the next share is judged by time.
                    setShareStatus(getShareStatus() & MASK_LAST_SET_FALSE);
                    LogUtil.i(TAG, "checkShareTimesAndDelta---The last share was successful");
                    callbackShareFail(type, delta, shareData, 105003, "User hit failure sharing",
                        "分享失败", callback);
                    return;
                }
            }
            long threshold = DEFAULT_THRESHOLD;
            // The configured threshold is in seconds and applies only while failure judgement is
            // on; otherwise 4000 ms is used.
            if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                threshold = appShareV2Bean.getThreshold() * 1000L;
            }
            LogUtil.i(TAG, "checkShareTimesAndDelta---threshold:" + threshold);
            // For example, with a threshold of 3 (3000 ms), being away for 2500 ms fails, while
            // 3500 ms sets status 4 | 1 = 5 and succeeds, so the next share is forced to fail.
            if (delta > threshold) {
                setShareStatus(getShareStatus() | MASK_CHECK_LAST_RES);
                callbackShareSuccess(type, delta, shareData, callback);
            } else {
                callbackShareFail(type, delta, shareData, 105003, "User hit failure sharing",
                    "分享失败", callback);
            }
        } else {
            // Every non-WeChat channel, including "unknown", is reported as a QQ success with the
            // stored QQ data and callback.
            callbackShareSuccess(type, delta, qqShareData, shareQQCallback);
        }
    }

    //首次分享
    private boolean isFirstShare() {
        // This is true only while bit 1 is set; it is set by parsing and cleared after the first
        // forced failure.
        return (getShareStatus() & MASK_CHECK_FIRST) == MASK_CHECK_FIRST;
    }

    //上次分享结果
    private boolean isLastShareSuccess() {
        // Bit 0 is set only by a timed WeChat success, and it is cleared by the forced failure
        // that follows.
        return (getShareStatus() & MASK_CHECK_LAST_RES) == MASK_CHECK_LAST_RES;
    }

    /**
     * The WeChat bit is checked first, but because the open methods rebuild the channel bits each
     * time, only one channel bit is set at once.
     */
    private String getShareChannel() {
        int shareType = getShareStatus() & MASK_CHECK_SHARE_TYPE;
        if ((shareType & MASK_SHARE_WECHAT) == MASK_SHARE_WECHAT) {
            return "weixin";
        } else if ((shareType & MASK_SHARE_QQ) == MASK_SHARE_QQ) {
            return "qq";
        } else {
            return "unknown";
        }
    }

    private BranelinSDKQQShareData qqShareData;

    /**
     * The callback is used without a null check, so callers must pass one; the channel bits are
     * reset whichever way the share failed.
     */
    private void callbackShareFail(String shareType, long delta, BranelinSDKBaseShareData shareData, int errorCode, String errMsg,
                                   String errRemind,
                                   BranelinSDKCallback<String> callback) {
        LogUtil.e(TAG, "callbackShareFail---msg:" + errMsg);

        final BranelinSDKError error = BranelinSDKError.newBuilder(errorCode).setClientMessage(errMsg).setErrorDomain(
                "SDKErrorDomainSDKClient")
            .build();
        callback.failure(error);
        AppShareHelper.logAppShare(entrance, shareType, delta, shareData, targetMediaBean, error);
        setShareStatus((getShareStatus() & MASK_RESET));
        // When the entrance has a bean, its failure template replaces the specific reminder text.
        ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getFailureTemplate() : errRemind,
                ApplicationContextHolder.get());
    }

    /**
     * This uses the same reset and logging as the failure path; the toast shows the entrance's
     * success template, or a default text when the entrance has no bean.
     */
    private void callbackShareSuccess(String shareType, long delta, BranelinSDKBaseShareData shareData, BranelinSDKCallback<String> callback) {
        callback.success("success");
        AppShareHelper.logAppShare(entrance, shareType, delta, shareData, targetMediaBean, null);
        setShareStatus((getShareStatus() & MASK_RESET));
        ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getSuccessTemplate() : "分享成功", ApplicationContextHolder.get());
    }


}
