package com.velreren.share;

import com.velreren.share.delegate.DebugLogger;
import com.velreren.share.delegate.ImageLoader;
import com.velreren.share.delegate.ShareDelegate;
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

    private String appId;
    private String appSecret;
    private String accessKey;
    private String redirectUrl;
    private String scope;
    // 配置生效的分享代理
    private ShareDelegate shareDelegate;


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
        shareDelegate = builder.shareDelegate;
    }

    public ShareDelegate getShareDelegate() {
        return shareDelegate;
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
        private ShareDelegate shareDelegate;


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

        public Builder shareAdapter(DebugLogger value) {
            return setDebugLog(value);
        }

        public Builder shareDelegate(ShareDelegate value) {
            shareDelegate = value;
            return this;
        }

        public Builder shareHandler(ShareItemListener value) {
            return setToast(value);
        }

        public Builder shareProvider(ImageLoader value) {
            return setImageLoader(value);
        }

        // The QQ id travels as the app id and the WeChat id as the app secret, as in WeiboConfig.
        public Builder qqAppId(String value) {
            return setAppId(value);
        }

        public Builder weChatAppId(String value) {
            return setAppSecret(value);
        }

        public Builder weiboAppKey(String value) {
            return setAccessKey(value);
        }

        public Builder weiboRedirectUrl(String value) {
            return setRedirectUrl(value);
        }

        public Builder weiboScope(String value) {
            return setScope(value);
        }

        public ShareConfig build() {
            return new ShareConfig(this);
        }
    }
}
