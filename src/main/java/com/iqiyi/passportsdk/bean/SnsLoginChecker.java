package com.iqiyi.passportsdk.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * Which third-party sign-ins this build offers and whether one can run on this device: an SDK
 * sign-in needs the third party's app, a web sign-in needs the network. A check that fails shows
 * its tip.
 */
public class SnsLoginChecker {

    /**
     * Package names of the third parties' apps. checkInstalled looks them up to decide whether an
     * SDK sign-in can run.
     */
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WEIBO = "com.sina.weibo";

    /* The sign-ins of this build: WeChat through its open SDK, QQ through its SDK and its web page,
       Weibo through its web page (the Weibo SDK here serves sharing only). */

    public static boolean isWxSupported() {
        return true;
    }

    public static boolean isQqSdkSupported() {
        return true;
    }

    public static boolean isQqWebSupported() {
        return true;
    }

    public static boolean isWeiboSdkSupported() {
        return false;
    }

    public static boolean isWeiboWebSupported() {
        return true;
    }

    public static boolean checkWx(Context context, String tip) {
        return checkInstalled(context, WECHAT, tip);
    }

    public static boolean checkQqSdk(Context context, String tip) {
        return checkInstalled(context, QQ, tip);
    }

    public static boolean checkWeiboSdk(Context context, String tip) {
        return checkInstalled(context, WEIBO, tip);
    }

    /** A web sign-in needs the network; loginTip is shown without it. */
    public static boolean checkQqWeb(Context context, String loginTip, String sharePluginTip, String pluginTip) {
        return checkNetwork(context, loginTip);
    }

    /**
     * As with QQ, only the network counts here, and only loginTip can be shown. The two plugin
     * tips are taken but never used.
     */
    public static boolean checkWeiboWeb(Context context, String loginTip, String sharePluginTip, String pluginTip) {
        return checkNetwork(context, loginTip);
    }

    /**
     * Flags 0 ask for no extra package details, because only the lookup's success matters. A
     * missing package shows the tip as a short toast.
     */
    private static boolean checkInstalled(Context context, String packageName, String tip) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static boolean checkNetwork(Context context, String tip) {
        // Any network info PassportUtils returns counts as a network. Null means there is none.
        if (PassportUtils.getNetworkInfo(context) != null) {
            return true;
        }
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        return false;
    }
}
