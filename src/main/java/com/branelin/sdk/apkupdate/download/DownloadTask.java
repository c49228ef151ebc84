package com.branelin.sdk.apkupdate.download;

/**
 * What to download and where: the file goes into the folder dirName of the app's files, and its
 * path is known once the Downloader starts.
 */
public class DownloadTask {

    private String dirName;
    private DownloadCallback callback;
    private String url;
    private String md5;
    private String filePath;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFilePath() {
        return filePath;
    }

    void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
