/*
 * Holds the share module's settings: four delegates (debug logger, image loader, item listener,
 * deliver listener) plus five app credential strings. Values are collected on the nested Builder
 * through chained setters and copied into a ShareConfig by build(). The config has only getters,
 * so its fields do not change after construction. Any value never set stays null, and nothing here
 * checks for that, so readers of the getters must handle null.
 */
package com.velreren.share;

import com.velreren.share.delegate.DebugLogger;
import com.velreren.share.delegate.ImageLoader;
import com.velreren.share.delegate.ShareItemListener;
import com.velreren.share.deliver.ShareDeliverListener;

/**
 * 分享配置参数
 */

public class ShareConfig {

    // 调试日志
    private DebugLogger debugLog;
    // 图片加载
    private ImageLoader imageLoader;
    // 结果提示
    private ShareItemListener toast;
    // 分享pingback站点收集
    private ShareDeliverListener pingback;

    /**
     * Credential and OAuth strings are passed through unchanged; nothing here checks their format
     * or whether they are present.
     */
    private String appId;
    private String appSecret;
    private String accessKey;
    private String redirectUrl;
    private String scope;


    /**
     * Copies every field from the builder at this moment, so setting values on the builder
     * afterwards does not alter this config, and the same builder can produce further configs.
     */
    public ShareConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        debugLog = builder.debugLog;
        toast = builder.toast;
        pingback = builder.pingback;

        appId = builder.appId;
        appSecret = builder.appSecret;
        accessKey = builder.accessKey;
        redirectUrl = builder.redirectUrl;
        scope = builder.scope;
    }

    public DebugLogger getDebugLog() {
        return debugLog;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public  ShareItemListener getToast() {
        return toast;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    public ShareDeliverListener getPingback() {
        return pingback;
    }


    /**
     * Each setter stores its argument and returns the same builder so calls can be chained;
     * calling a setter twice keeps the last value.
     */
    public static class Builder {
        private DebugLogger debugLog;
        private ImageLoader imageLoader;
        private ShareItemListener toast;
        private ShareDeliverListener pingback;

        private String appId;
        private String appSecret;
        private String accessKey;
        private String redirectUrl;
        private String scope;


        public Builder setAppId(String value) {
            appId = value;
            return this;
        }

        public Builder setAppSecret(String value) {
            appSecret = value;
            return this;
        }

        public Builder setAccessKey(String value) {
            accessKey = value;
            return this;
        }

        public Builder setRedirectUrl(String value) {
            redirectUrl = value;
            return this;
        }

        public Builder setScope(String value) {
            scope = value;
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder setToast(ShareItemListener toast) {
            this.toast = toast;
            return this;
        }

        public Builder setPingback(ShareDeliverListener pingback) {
            this.pingback = pingback;
            return this;
        }

        public Builder setDebugLog(DebugLogger debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        /**
         * Each call returns a new ShareConfig carrying the builder's current values.
         */
        public ShareConfig build() {
            return new ShareConfig(this);
        }
    }
}
