/*
 * Maps a platform key to a new SharePlatform, records the choice with ShareReporter, stamps the
 * key onto the bean and sends a share pingback. "wechat" and "wechat_pyq" both use WeChatShare,
 * and "qq" and "qqzone" both use QqSharePlatform. Those platforms later tell the variants apart
 * through the platform value set on the bean here.
 */
package com.velreren.share.model.platform;

import android.content.Context;

import com.velreren.share.helper.ShareHelper;
import com.velreren.share.model.ShareReporter;

import org.velreren.share.bean.ShareParams;

public class SharePlatformFactory {
    public static SharePlatform createPlatform(Context context, ShareParams bean, String platform) {
        SharePlatform sharePlatform = null;
        String rseat = "";
        // A null key makes the string switch throw NullPointerException. An unknown key skips
        // reportPlatform, leaves the bean's platform untouched and makes the method return null,
        // so callers must check the result before calling share.
        switch (platform) {
            case "wechat":
                ShareReporter.getInstance().reportPlatform("wechat");
                rseat = "share_wechat_friend";
                sharePlatform = new WeChatShare();
                bean.setPlatfrom("wechat");
                break;
            case "wechat_pyq":
                ShareReporter.getInstance().reportPlatform("wechat_pyq");
                rseat = "share_wechat_circle";
                sharePlatform = new WeChatShare();
                bean.setPlatfrom("wechat_pyq");
                break;
            case "qq":
                ShareReporter.getInstance().reportPlatform("qq");
                rseat = "share_qq_friend";
                sharePlatform = new QqSharePlatform();
                bean.setPlatfrom("qq");
                break;
            case "qqzone":
                ShareReporter.getInstance().reportPlatform("qqzone");
                rseat = "share_qq_zone";
                sharePlatform = new QqSharePlatform();
                bean.setPlatfrom("qqzone");
                break;
            case "sina":
                ShareReporter.getInstance().reportPlatform("sina");
                rseat = "share_weibo";
                sharePlatform = new SinaSharePlatform();
                bean.setPlatfrom("sina");
                break;
            case "copylink":
                ShareReporter.getInstance().reportPlatform("copylink");
                rseat = "share_link";
                sharePlatform = new ClipboardSharePlatform();
                bean.setPlatfrom("copylink");
                break;
            default:
                break;
        }

        // The pingback is sent for every non-null key, including unknown ones, which are reported
        // with an empty rseat.
        ShareHelper.sendSharePingback(bean, 1, rseat);
        return sharePlatform;
    }
}
