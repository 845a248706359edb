/*
 * Mutable static Weibo settings: the app key, secret and access token start null until code
 * assigns them, while the redirect page and the comma-separated scope list carry defaults.
 */
package com.velreren.share.config;

public class WeiboConfig {
    //新浪微博应用的 APPKEY、APPSECRET 及 token
    public static String sinaAppKey;
    public static String sinaAppSecret;
    /**
     * Nothing here assigns these three values.
     */
    public static String sinaAccessToken;

    /**
     * 应用回调页
     */
    public static String redirectUrl = "https://api.weibo.com/oauth2/default.html";

    /**
     * 应用申请的高级权限
     */
    public static String scopes = "email" + "," +
            "direct_messages_read," +
            "direct_messages_write," +
            "friendships_groups_read," +
            "friendships_groups_write," +
            "statuses_to_me_read," +
            "follow_app_official_microblog," +  //关注应用官方微博
            "invitation_write";                 //发送或回复邀请
}
