/*
 * Fetches a task's URL with HttpURLConnection into a file under the app's files and reports
 * progress and outcome to the task's callback. start picks the target path and records it on the
 * task, then hands download to a background thread. download sends every callback event through
 * post, so the callback sees them on the main thread, and a task without a callback runs silently.
 * cancel only sets a volatile flag, which the copy loop checks before each read.
 */
package com.branelin.sdk.apkupdate.download;

import android.content.Context;
import android.net.Uri;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a task's URL into its file on a background thread and reports to the task's callback
 * on the main thread. A cancelled download deletes its file and reports only STATE_CANCELED.
 */
public class Downloader {

    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CANCELED = 4;

    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;

    private final DownloadTask task;
    private final Context context;
    private volatile boolean canceled;

    public Downloader(DownloadTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    public void start() {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used then.
        File dir = context.getExternalFilesDir(task.getDirName());
        if (dir == null) {
            dir = new File(context.getFilesDir(), task.getDirName());
        }
        String name = Uri.parse(task.getUrl()).getLastPathSegment();
        // The file is named after the URL's last path segment, so .../v2/game.apk gives game.apk;
        // a blank or missing segment falls back to update.apk.
        final File file = new File(dir, StringUtil.isBlank(name) ? "update.apk" : name);
        // Set before the thread starts, so getFilePath is usable as soon as start returns.
        task.setFilePath(file.getAbsolutePath());
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                download(file);
            }
        });
    }

    public void cancel() {
        canceled = true;
    }

    private void download(File file) {
        final DownloadCallback callback = task.getCallback();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStateChanged(STATE_DOWNLOADING);
                callback.onStart();
            }
        });
        // Every failure reports ERROR_IO unless the status check below switched it to ERROR_HTTP
        // before throwing.
        int error = ERROR_IO;
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200, including 206, takes the failure path with ERROR_HTTP.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_HTTP;
                throw new Exception("http " + connection.getResponseCode());
            }
            // Is -1 when the server sends no length, and then no progress is posted at all.
            final int total = connection.getContentLength();
            int done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!canceled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is posted only when the whole percent changes; with total 2,000,000
                    // the first chunk gives 0 (posted, since lastPercent starts at -1) and the
                    // next post comes at 20,000 bytes. The long multiply keeps done * 100 from
                    // overflowing int past about 21 MB.
                    int percent = total > 0 ? (int) (done * 100L / total) : -1;
                    if (total > 0 && percent != lastPercent) {
                        lastPercent = percent;
                        final int current = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(total, current);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancel leaves a partial file, so it is deleted, and only STATE_CANCELED is sent,
            // with neither onSuccess nor onDownloadFinished.
            if (canceled) {
                file.delete();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStateChanged(STATE_CANCELED);
                    }
                });
                return;
            }
            final String path = file.getAbsolutePath();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStateChanged(STATE_SUCCESS);
                    callback.onSuccess(path);
                    callback.onDownloadFinished(0);
                }
            });
        } catch (Exception e) {
            LogUtil.e("Downloader---" + e);
            // The partial file is removed on failure so no truncated download is left at the
            // task's path.
            file.delete();
            final int code = error;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStateChanged(STATE_FAILED);
                    callback.onDownloadFinished(code);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        // Events are dropped when the task has no callback.
        if (task.getCallback() != null) {
            ThreadUtil.runOnMainThread(runnable);
        }
    }
}
