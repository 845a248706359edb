/*
 * Sets up and launches a third-party share sheet and maps its callbacks onto stats codes.
 * initShareConfig hands the ShareDelegate singleton a config carrying the two app ids and the
 * app's logger, toast and image loader hooks. share builds webpage ShareParams whose listeners
 * send each channel click and each result to StatsReporter through toSharePlatformCode and
 * toShareEventCode. Which channels appear depends on which of QQ_APP_ID and WX_APP_ID differ from
 * "default".
 */
package com.selnorio.micro.client.h5game.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnorio.micro.client.h5game.share.ShareDebugLogger;
import com.selnorio.micro.client.h5game.share.ShareImageLoader;
import com.selnorio.micro.client.h5game.share.ShareToast;
import com.selnorio.micro.client.h5game.report.StatsReporter;
import com.velreren.share.ShareConfig;
import com.velreren.share.ShareLauncher;
import com.velreren.share.delegate.ShareDelegate;

import org.velreren.share.bean.ShareParams;

public class ShareUtils {
    /**
     * QQ开放平台appid，"default"表示未配置
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * 微信开放平台appid，"default"表示未配置
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 是否开启分享功能
     *
     * @return true：开启，false: 关闭
     */
    public static boolean isShareEnabled() {
        // False only when both ids equal "default"; one configured id is enough to enable sharing.
        return !(QQ_APP_ID.equals("default") && WX_APP_ID.equals("default"));
    }

    /**
     * 初始化第三方分享SDK配置
     */
    public static void initShareConfig() {

        ShareConfig shareConfig = new ShareConfig.Builder()
                .setDebugLog(new ShareDebugLogger())
                .setToast(new ShareToast())
                .setImageLoader(new ShareImageLoader())
                .setAppId(QQ_APP_ID)
                .setAppSecret(WX_APP_ID)
                .build();

        ShareDelegate.getInstance().init(shareConfig);
    }

    public static void share(final @NonNull Context context, @NonNull String title, @NonNull String des, @NonNull String imgUrl, @NonNull String url) {
        ShareParams.Builder builder = new ShareParams.Builder()
                .title(title)
                .description(des)
                .shareResultListener(new ShareParams.IOnShareResultListener() {
                    @Override
                    public void onShareResult(String s, String s1) {
                        // s is the channel type and s1 the result string; for example ("wechat",
                        // "success") is reported as platform "4" with event 10.
                        StatsReporter.getInstance().reportShare(context, toSharePlatformCode(s), toShareEventCode(s1));
                    }
                })
                .shareItemClickListener(new ShareParams.IOnShareItemClickListener() {
                    @Override
                    public void onShareItemClick(String s) {
                        // A channel tap is reported with the fixed event code 9 rather than a
                        // value from toShareEventCode.
                        StatsReporter.getInstance().reportShare(context, toSharePlatformCode(s), 9);
                    }
                })
                .imgUrl(imgUrl)
                .url(url)
                .shareType("webpage");
        // 只展示已配置appid的分享渠道
        ShareParams params = null;
        // With both ids set, all four channels are listed with the QQ ones first; with one set,
        // only that id's pair is listed; with neither, params stays null and no share sheet is
        // launched.
        if (!WX_APP_ID.equals("default") &&
                !QQ_APP_ID.equals("default")) {

            params = builder.orderPlatfroms("qq", "qqzone", "wechat", "wechat_pyq").build();
        } else if (!WX_APP_ID.equals("default")) {
            params = builder.orderPlatfroms("wechat", "wechat_pyq").build();
        } else if (!QQ_APP_ID.equals("default")) {
            params = builder.orderPlatfroms("qq", "qqzone").build();
        }

        if (null != params)
            ShareLauncher.launch(context, params);
    }

    /**
     * 回调的分享渠道type，转换为QD数据统计平台code
     *
     * @param platformType 回调分享渠道字符串
     * @return QD数据统计平台code
     */
    public static String toSharePlatformCode(String platformType) {
        // The code is a String, unlike the int from toShareEventCode; null, empty or unrecognised
        // types stay "-1", while "qqzone" gives "2".
        String code = "-1";
        if (!TextUtils.isEmpty(platformType)) {
            switch (platformType) {
                case "qqzone":
                    code = "2";
                    break;
                case "qq":
                    code = "3";
                    break;
                case "wechat":
                    code = "4";
                    break;
                case "wechat_pyq":
                    code = "5";
                    break;
            }
        }
        return code;
    }

    /**
     * 回调的分享结果，转换为QD数据统计平台code
     *
     * @param shareEvent 回调的分享结果
     * @return QD数据统计平台code
     */
    public static int toShareEventCode(String shareEvent) {
        // Null, empty or unrecognised results stay -1; for example "cancel" gives 12.
        int code = -1;
        if (!TextUtils.isEmpty(shareEvent)) {
            switch (shareEvent) {
                case "success":
                    code = 10;
                    break;
                case "failed":
                    code = 11;
                    break;
                case "cancel":
                    code = 12;
                    break;
            }
        }
        return code;
    }
}
