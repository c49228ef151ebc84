/*
 * Downloads ad videos on a background thread into cacheDir/ad_video, naming each file by the MD5
 * of its url. preload runs at most one download per url at a time. It writes to a .part file that
 * is renamed into place only after the whole body is read. isCached and getProxyUrl only look for
 * that final file. getInstance stores the application context's cache folder, so the first caller
 * fixes the folder.
 */
package com.valderia.ads.cache;

import android.content.Context;
import android.net.Uri;

import com.base.util.ThreadUtil;
import com.base.util.encrypt.MD5Util;
import com.valderia.ads.common.LManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad videos downloaded ahead of playing into the app's cache folder, one file per url. The player
 * gets the local file once it is complete, the url itself before that.
 */
public class VideoCache {
    private static VideoCache instance;
    private final File dir;
    /**
     * Urls with a download in progress. Guarded by its own lock, because preload runs on the
     * caller's thread and the cleanup runs on the background one.
     */
    private final Set<String> loading = new HashSet<>();

    private VideoCache(Context context) {
        dir = new File(context.getCacheDir(), "ad_video");
        dir.mkdirs();
    }

    public static synchronized VideoCache getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCache(context.getApplicationContext());
        }
        return instance;
    }

    public void preload(final String url) {
        if (url == null || url.isEmpty() || isCached(url)) {
            return;
        }
        synchronized (loading) {
            // add returns false when the url is already present, so a second preload during a
            // download returns here instead of writing the same .part file twice.
            if (!loading.add(url)) {
                return;
            }
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                File part = new File(dir, MD5Util.getMD5String(url) + ".part");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Anything but 200, including redirects, returns without a file. The finally
                    // block still disconnects and clears the url from loading.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        LManager.elog("VideoCache http " + connection.getResponseCode() + " for " + url);
                        return;
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Renamed only when complete, so isCached never sees half a file.
                    if (!part.renameTo(fileFor(url))) {
                        LManager.elog("VideoCache could not keep " + url);
                    }
                } catch (Exception e) {
                    LManager.elog("VideoCache " + e + " for " + url);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // After a successful rename the .part file no longer exists, so this only
                    // removes a partial or unrenamed download after a failure.
                    part.delete();
                    synchronized (loading) {
                        // Cleared on every outcome, so a later preload of a url that failed starts
                        // a fresh attempt.
                        loading.remove(url);
                    }
                }
            }
        });
    }

    public boolean isCached(String url) {
        return url != null && fileFor(url).exists();
    }

    public String getProxyUrl(String url) {
        return isCached(url) ? Uri.fromFile(fileFor(url)).toString() : url;
    }

    private File fileFor(String url) {
        return new File(dir, MD5Util.getMD5String(url));
    }
}
