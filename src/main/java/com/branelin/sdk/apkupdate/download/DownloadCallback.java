package com.branelin.sdk.apkupdate.download;

/**
 * Told on the main thread how a Downloader goes: onStart, onProgress(total, done), then
 * onSuccess(path) and onDownloadFinished(0), or onDownloadFinished with an error code.
 */
public interface DownloadCallback {

    void onStateChanged(int state);

    void onSuccess(String path);

    void onDownloadFinished(int code);

    void onProgress(int total, int done);

    void onStart();
}
