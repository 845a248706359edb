/*
 * Single process-wide holder of the host's ShareConfig, from which the debug logger, image loader,
 * item-click listener and deliver listener are fetched. init stores the config and copies its app
 * id, secret and access key into the static fields of WeiboConfig. The redirect URL and scope are
 * copied only when they are non-empty; otherwise WeiboConfig keeps its current values.
 */
package com.velreren.share.delegate;

import android.text.TextUtils;

import com.velreren.share.ShareConfig;
import com.velreren.share.config.WeiboConfig;
import com.velreren.share.deliver.ShareDeliverListener;

public class ShareDelegate {

    private ShareConfig config;
    private static final ShareDelegate instance = new ShareDelegate();

    public static ShareDelegate getInstance() {
        return instance;
    }

    private ShareDelegate() {
    }

    public void init(ShareConfig configure) {
        config = configure;
        WeiboConfig.sinaAppKey = configure.getAppId();
        WeiboConfig.sinaAppSecret = configure.getAppSecret();
        WeiboConfig.sinaAccessToken = configure.getAccessKey();
        if (!TextUtils.isEmpty(configure.getRedirectUrl())) {
            WeiboConfig.redirectUrl = configure.getRedirectUrl();
        }
        if (!TextUtils.isEmpty(configure.getScope())) {
            WeiboConfig.scopes = configure.getScope();
        }
    }

    /**
     * Every getter reads config, so init must be called first.
     */
    public DebugLogger getDebugLogger() {
        return config.getDebugLog();
    }

    public ImageLoader getImageLoader() {
        return config.getImageLoader();
    }

    public ShareItemListener getShareItemListener() {
        return config.getToast();
    }

    public ShareDeliverListener getDeliverListener() {
        return config.getPingback();
    }
}
