/*
 * Shared constants for the share module: platform keys, text length and thumbnail size limits,
 * per-platform limits for WeChat, QQ and Weibo, pingback seat names and a default logo. Most
 * values are final, but wechatWebsite, wechatStoreUrl, wechatAppSign and defaultLogo are plain
 * statics that code can reassign at runtime.
 */
package com.velreren.share.config;

import android.support.annotation.DrawableRes;

import com.velreren.share.ShareResource;

public class ShareConstants {

    /**
     * 平台
     */
    public static final String PLATFORM_WECHAT_FRIEND = "wechat_friend";
    public static final String PLATFORM_WECHAT_CIRCLE = "wechat_circle";
    public static final String PLATFORM_QQ_FRIEND = "qq_friend";
    public static final String PLATFORM_QQ_ZONE = "qq_zone";
    public static final String PLATFORM_WEIBO = "weibo";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_LINE = "line";
    public static final String PLATFORM_LINK = "link";
    public static final String PLATFORM_PAOPAO = "paopao";
    public static final String PLATFORM_ZHIFUBAO_FRIEND = "";

    /**
     * 分享参数统一设置
     */
    public static final int TITLE_MAX_LENTH = 40;
    /**
     * Titles and descriptions share the same limit of 40.
     */
    public static final int DESC_MAX_LENTH = 40;

    /**
     * Thumbnails are bounded to 150 by 150.
     */
    public static final int THUMB_MAX_WIDTH_WIDTH = 150;    //缩略图
    public static final int THUMB_MAX_WIDTH_HEIGHT = 150;

    /**
     * Wechat分享参数统一设置
     */
    public static final String IQIYI_ANDROID_APP_SIGN = "";
    public static String wechatWebsite = "http://weixin.qq.com";
    public static String wechatStoreUrl = "https://play.google.com/store/apps/details?id=com.tencent.mm";
    /**
     * Initialised from the sign constant above when the class loads; reassigning it later leaves
     * that constant unchanged.
     */
    public static String wechatAppSign = IQIYI_ANDROID_APP_SIGN;
    public static final int WECHAT_TEXT_MAX_LENTH = 512;

    /**
     * 新版分享面板 pingback
     */
    public static final String RSEAT_SHARE_WECHAT_FEIEND = "share_wechat_friend";
    /**
     * Seat names used for pingback, one each for WeChat friend and circle, QQ friend and zone,
     * Weibo and link.
     */
    public static final String RSEAT_SHARE_WECHAT_CIRCLE = "share_wechat_circle";
    public static final String RSEAT_SHARE_QQ = "share_qq_friend";
    public static final String RSEAT_SHARE_QQZONE = "share_qq_zone";
    public static final String RSEAT_SHARE_SINA = "share_weibo";
    public static final String RSEAT_SHARE_LINK = "share_link";

    /***
     * QQ分享参数统一设置
     */
    public static final int QQ_TITLE_LENGTH = 30;
    public static final int QQ_DES_LENGTH = 40;

    public static final int QQZONE_TITLE_LENGTH = 200;
    public static final int QQZONE_DES_LENGTH = 600;


    /**
     * 新浪微博大小限制
     */
    public static final int SINA_TITLE_MAX_LENGTH = 140;
    /**
     * Weibo has separate limits for the title, a default case and two description variants.
     */
    public static final int SINA_DEFAULT_MAX_LENGTH = 120;  //默认
    public static final int SINA_DES_MAX_LENGTH = 1024;
    public static final int SINA_DES_MAX2_LENGTH = 100;

    public static final double SINA_SHARE_IMAGE_MAX_LENGTH = 300;

    /**
     * 10 * 1024 evaluates to 10240, far above the 300 allowed for still images and bitmaps.
     */
    public static final double SINA_SHARE_GIF_MAX_LENGTH = 10 * 1024;

    public static final double SINA_SHARE_BITMAP_MAX_LENGTH = 300;

    /**
     * 默认空白图片
     */
    @DrawableRes
    public static int defaultLogo = ShareResource.Drawable2.share_default_logo;
}
