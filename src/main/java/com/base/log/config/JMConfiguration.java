/*
 * App id and key are fixed when init creates the object; the other values are set through setters
 * that return this for chaining. JMData reads the post URL, ids and PUID on every flush, so later
 * setter calls take effect on the next post.
 */
package com.base.log.config;

// Settings for JMData, built as JMConfiguration.init(appId, appKey).setPostUrl(..)...
public class JMConfiguration {
    private final String appId;
    private final String appKey;
    private String postUrl;
    private String timeUrl;
    private String postMaskKey;
    /**
     * When left null, JMData uses the stored device id instead.
     */
    private String puid;

    private JMConfiguration(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public static JMConfiguration init(String appId, String appKey) {
        return new JMConfiguration(appId, appKey);
    }

    public JMConfiguration setPostUrl(String postUrl) {
        this.postUrl = postUrl;
        return this;
    }

    public JMConfiguration setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

    public JMConfiguration setPostMaskKey(String postMaskKey) {
        this.postMaskKey = postMaskKey;
        return this;
    }

    public JMConfiguration setPUID(String puid) {
        this.puid = puid;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getPUID() {
        return puid;
    }
}
