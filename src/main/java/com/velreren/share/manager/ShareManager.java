package com.velreren.share.manager;

import com.velreren.share.ShareConfig;

/**
 * 分享组件入口：把配置交给配置里指定的分享代理
 */
public class ShareManager {

    private static final ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        return instance;
    }

    private ShareManager() {
    }

    public void setConfig(ShareConfig config) {
        config.getShareDelegate().init(config);
    }
}
