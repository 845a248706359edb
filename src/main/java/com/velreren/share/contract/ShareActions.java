/*
 * Two contracts for the share panel. ShareCallback supplies the platform list and receives click,
 * share, start, cancel, error, complete and result events, while ShareExecutor runs platform
 * shares through init, prepare, execute and release steps.
 */
package com.velreren.share.contract;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.velreren.share.bean.ShareParams;

public interface ShareActions {

    public interface ShareCallback {
        //初始化平台列表
        List<String> getPlatforms(Context context);

        //执行平台分享逻辑
        boolean onPlatformShare(Context context, ShareParams bean, String platform);

        /**
         * Gets the same arguments as onPlatformShare but returns nothing, so it cannot report
         * whether the share was handled.
         */
        void onPlatformClick(Context context, ShareParams bean, String platform);

        //获取配置参数
        void onShareStart(Activity context, ShareParams bean);

        //分享面板取消
        void onShareCancel(Context context);

        //完整的分享流程结束
        void onShareResult(Context context, ShareParams bean);

        //分享面板内部出错
        void onShareError(Context context, ShareParams bean);

        //分享面板内部成功
        void onShareComplete(Context context, ShareParams bean);
    }

    public interface ShareExecutor {
        //初始化各个分享平台的参数
        void init();

        //执行平台分享
        void executeShare(Activity context, ShareParams bean, String platform);

        //处理分享的通用额外信息
        void prepareShare(Context context, ShareParams bean);

        //释放
        void release();
    }
}
