/*
 * Handles a download-complete broadcast for the download whose id is kept in
 * RewardVideoAd.enqueueId. It looks that download up through RewardVideoAd.mDownloadManager. If
 * the download succeeded, it opens the system package installer for the downloaded file and
 * records a JdAdapterStartInstall event.
 */
package com.valderia.ads.jmopub.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.valderia.ads.RewardVideoAd;
import com.valderia.ads.adserver.loader.AdLoader;
import com.valderia.ads.common.LManager;

import java.io.File;

import androidx.core.content.FileProvider;

public class DownloadReceiver extends BroadcastReceiver {
    private final String logTag = DownloadReceiver.class.getSimpleName() + "--";

    @Override
    public void onReceive(Context context, Intent intent) {
        LManager.ilog(logTag + "接收广播");

        // A broadcast without the id extra yields 0, which passes the check only if enqueueId is
        // also 0.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        // 鉴定是否为此下载，以免响应其他下载
        if (RewardVideoAd.enqueueId != downloadId) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        // 通过ID获取下载信息来判定是否下载成功，如下文
        query.setFilterById(RewardVideoAd.enqueueId);
        // 查询下载信息
        Cursor c = RewardVideoAd.mDownloadManager.query(query);
        // No row means the manager no longer knows this download; nothing is installed, and the
        // cursor is still closed below.
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            LManager.ilog(logTag + "安装包下载状态：" + columnIndex);
            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                LManager.ilog(logTag + "安装包下载成功");
                String filePathUri =
                        c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The local URI column holds a URI string; getPath keeps only its path, which is
                // used to build the File.
                String downloadPath = Uri.parse(filePathUri).getPath();

                String downloadTitle =
                        c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                LManager.ilog(logTag + "DownloadPath:" + downloadPath);
                LManager.ilog(logTag + "DownloadTitle:" + downloadTitle);

                // 安装应用
                installApk(context, downloadPath);
            }
        }
        c.close();
    }

    /* 安装应用的页面 */
    private void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context comes from a broadcast receiver, not an activity, so starting an activity
        // from it needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".FileProvider", new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        //统计
        AdLoader.trackEvent("JdAdapterStartInstall", RewardVideoAd.placementId, RewardVideoAd.info);
    }
}
