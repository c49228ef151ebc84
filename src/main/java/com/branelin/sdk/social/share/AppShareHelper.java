/*
 * Static helpers for the app's own sharing flow. They expose a local file as a content URI for
 * another package, detect whether the two target chat clients are installed, pick a random share
 * image that has already been downloaded, and report a share's outcome as an analytics event. The
 * methods keep no state of their own: randomValidMediaBean reads the downloader's cache set, and
 * logAppShare reads the invite activity from the AppShareManager singleton.
 */
package com.branelin.sdk.social.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import branelin.androidx.core.content.FileProvider;

/**
 * 自有分享工具类
 */
public class AppShareHelper {
    /**
     * Returns null when the file is null or does not exist. Otherwise the URI comes from the
     * provider whose authority is this app's package name plus ".AppShareProvider", and read
     * access to that URI is granted to the package named by auth.
     */
    public static String getFileUri(Context context, String auth, File file) {
        String uri = null;
        if (file != null && file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".AppShareProvider", file);

            context.grantUriPermission(auth, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = fileUri.toString();
        }
        return uri;
    }

    /**
     * 判断微信客户端是否存在于终端设备
     */
    public static boolean isWeChatAppInstalled(Context context, final IWXAPI mWXApi) {
        // The SDK check runs first, and the package scan below is reached only when it reports
        // false.
        if (mWXApi.isWXAppInstalled()) {
            return true;
        }

        // 回退到遍历已安装应用的包名
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                // Package names are compared ignoring case, so any casing of com.tencent.mm
                // matches.
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断 qq 是否可用
     */
    public static boolean isQQAppInstalled(Context context, Tencent tencent) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share"));
        PackageManager pm = context.getPackageManager();
        boolean result = !pm.queryIntentActivities(intent, 0).isEmpty();
        if (result) {
            return true;
        }

        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    result = true;
                }
            }
        }

        if (result) {
            return true;
        }

        return tencent.isQQInstalled(context);
    }

    public static AppShareV2Bean.MediaBean randomValidMediaBean(ImageDownloader imageDownloader, List<AppShareV2Bean.MediaBean> mediaBeanList) {
        Set<ImageDownloadBean> existImageSet = imageDownloader.getImageCacheSet();
        int size = existImageSet.size();
        // Returns null at once when nothing has been downloaded, since no media item could then
        // match.
        if (size == 0) {
            return null;
        }
        List<AppShareV2Bean.MediaBean> validMediaList = new ArrayList<>(size);
        for (AppShareV2Bean.MediaBean media : mediaBeanList) {
            // Each media item becomes a download key built from its mid and image URL, and whether
            // it counts as cached depends on how ImageDownloadBean defines equality for this set
            // lookup.
            ImageDownloadBean downloadBean = new ImageDownloadBean(media.getMid(), media.getImageUrl());
            if (existImageSet.contains(downloadBean)) {
                validMediaList.add(media);
            }
        }
        size = validMediaList.size();
        // Returns null when none of the given media items are cached.
        if (size == 0) {
            return null;
        }
        Random random = new Random();
        // The pick is uniform over the cached items: with five media items of which two are
        // cached, size is 2 and nextInt(2) yields index 0 or 1 with equal chance.
        int index = random.nextInt(size);
        return validMediaList.get(index);
    }

    /**
     * Sends one "app_share" event whose properties are filled in an anonymous HashMap subclass.
     * shareData, and the activity type, media type and scene it returns, must be non-null because
     * each is dereferenced, while mediaBean and error are optional and add their keys only when
     * present.
     */
    public static void logAppShare(final String shareEntrance, final String shareChannel, final long shareTime,
                                   final BranelinSDKBaseShareData shareData,
                                   final AppShareV2Bean.MediaBean mediaBean, final BranelinSDKError error) {
        JMData.onEvent("app_share", new HashMap<String, Object>() {
            {
                if (mediaBean != null) {
                    put("mid", mediaBean.getMid());
                    put("imageUrl", mediaBean.getImageUrl());
                    put("title", mediaBean.getTemplate());
                }
                put("share_channel", shareChannel);
                put("share_entry", shareEntrance);
                put("text", shareData.getDescription());
                put("title", shareData.getTitle());
                // A null error marks success with "1"; otherwise the value is "0" and the error's
                // client code and message are added below.
                put("is_success", error == null ? "1" : "0");
                put("activity_type", shareData.getActivityType().getValue());
                put("share_type", shareData.getMediaType().getName());
                put("scene", shareData.getShareScene().getName());
                if (error != null) {
                    put("error_code", String.valueOf(error.getClientCode()));
                    put("error_msg", error.getClientMessage());
                }
                // Only invite shares look up the current invite activity, and inviteId is added
                // only when that activity exists.
                if (shareData.getActivityType() == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
                    BranelinSDKInviteShareActivityBean inviteShareActivity = AppShareManager.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite);
                    if (inviteShareActivity != null) {
                        put("inviteId", inviteShareActivity.getActivityName());
                    }
                }
                // Uses integer division by 1000, so a shareTime of 61999 is logged as 61.
                put("real_share_time", shareTime / 1000);
            }
        });
    }
}
