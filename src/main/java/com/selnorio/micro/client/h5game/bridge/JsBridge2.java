/*
 * Exposes native app features to the H5 game page in the WebView as a script bridge: exit dialogs,
 * login state, sharing, device and channel values, screen orientation, analytics reports, loading
 * overlays, APK downloads and update checks, screen navigation, and several kinds of ads. Each
 * public method carries @JavascriptInterface, so the page calls it by name. The method then
 * forwards to a singleton helper along with the stored Activity, and for ads also the WebView. The
 * ad calls take a raw params string that this class passes on unread. Calls that touch UI objects
 * are posted with runOnUiThread, whichever thread the script call came in on.
 */
package com.selnorio.micro.client.h5game.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iqiyi.falcon.webkit.CookieManager;
import com.iqiyi.falcon.webkit.CookieSyncManager;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.passportsdk.PassportManager;
import com.selnorio.micro.client.h5game.GameActivity;
import com.selnorio.micro.client.h5game.HomeActivity;
import com.selnorio.micro.client.h5game.ads.BannerAdUtils;
import com.selnorio.micro.client.h5game.ads.InterstitialAdUtils;
import com.selnorio.micro.client.h5game.ads.RewardVideoUtils;
import com.selnorio.micro.client.h5game.ads.UnifiedBannerAdUtils;
import com.selnorio.micro.client.h5game.ads2.FullScreenVideoAd;
import com.selnorio.micro.client.h5game.ads2.NativeInterstitialAd;
import com.selnorio.micro.client.h5game.bean.DownloadRequestBean;
import com.selnorio.micro.client.h5game.gameload.GameLoadManager;
import com.selnorio.micro.client.h5game.report.ChannelInfo;
import com.selnorio.micro.client.h5game.report.DeviceIds;
import com.selnorio.micro.client.h5game.report.DeviceInfo;
import com.selnorio.micro.client.h5game.report.UserSession;
import com.selnorio.micro.client.h5game.startup.StartupHelper;
import com.selnorio.micro.client.h5game.update.UpdateAppManager;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.selnorio.micro.client.h5game.utils.ShareUtils;
import com.selnorio.micro.client.h5game.utils.Utils;
import com.sylaro.adplus.ADP;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge2 {
    /**
     * Also serves as the log tag for every debug and error message written by this bridge.
     */
    public static final String JAVA_BRIDGE = "JavaExecutor";//与H5交互的桥梁
    /**
     * The KEY_ constants are the only keys getNativeValue recognizes; the page must send these
     * exact strings, and any other key yields an empty string.
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_SHARE_SUPPORT = "isShareSupport";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_VENDOR = "vendor";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_MODEL = "model";
    public static final String KEY_SCREEN_SIZE = "screen_size";
    public static final String KEY_UDID = "udid";
    public static final String KEY_NETWORK = "network";
    public static final String KEY_GPS = "gps";
    public static final String KEY_INFO_FOR_AD_SDK = "info_for_ad_sdk";
    public static final String KEY_VERSION_NAME = "version_name";
    /**
     * Held for the bridge's lifetime and used as the Context, UI-thread runner and navigation
     * source by every call; nothing here checks it for null, apart from setOrientation.
     */
    Activity activity;
    /**
     * Not used directly; it is handed to the ad helpers together with the page's params.
     */
    WebView webView;
    public JsBridge2(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
    /**
     * 该接口用来退出程序
     */
    @JavascriptInterface
    public void finish() {
        try {
            // Exceptions from building the dialog are caught and printed, so a failure never
            // propagates back into the script call.
            Utils.showExitDialogSimple(activity, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Behaves exactly like finish(): both show the same exit dialog with the same false argument.
     */
    @JavascriptInterface
    public void back() {
        try {
            Utils.showExitDialogSimple(activity, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void syncCookie() {
        LogUtils.debug(JAVA_BRIDGE, "syncCookie");
        // Below API 21 the sync manager is created with the Activity before its instance is
        // fetched and synced; on 21 and above the cookie store is flushed directly instead.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(activity);//在这里要初始化activity！
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }
    /**
     * 登录完成后，设置uid值
     */
    @JavascriptInterface
    public void setUid(final String uid, final String mCookies) {
        // The uid is stored on the UI thread, then the cookies are synced, so the stored uid and
        // the persisted cookies are updated in that order within one UI-thread task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(JAVA_BRIDGE, uid + ";\n  mCookies = [hidden]");
                UserSession.getInstance().setUid(uid);
                syncCookie();
            }
        });
    }
    @JavascriptInterface
    public void login(String title) {
        LogUtils.debug(JAVA_BRIDGE, "login, params title = " + title);
        // H5游戏限定的参数，参数的作用暂时未定，待以后扩展
        try {
            // A null title is replaced by "{}", so parsing itself succeeds, but getString("type")
            // then throws JSONException because the key is missing. Malformed JSON throws the same
            // exception, and both cases are only printed.
            JSONObject jsonParams = new JSONObject(title != null ? title : "{}");
            String type = jsonParams.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (title == null) {
            LogUtils.debug(JAVA_BRIDGE, "login, params are null!!!!!");
        }
        // Reached on every path, whatever the parse result, so the login screen always opens.
        HomeActivity.openLogin(activity);
    }
    @JavascriptInterface
    public void logout() {
        LogUtils.debug(JAVA_BRIDGE, "logout was called!");
        // The toast is shown before the passport logout and the broadcast run, so it appears even
        // if those later calls fail.
        Toast.makeText(activity, "退出成功", Toast.LENGTH_SHORT).show();
        PassportManager.logout();
        // Any receiver registered for this action is notified after the passport session is
        // cleared.
        activity.sendBroadcast(new Intent("com.clear.game"));
    }
    @JavascriptInterface
    public void share(String title, String des, String imgUrl, String url) {

        // All four arguments must be non-null; if any is null, nothing is shared and only an error
        // is logged.
        if (title == null || des == null || imgUrl == null || url == null) {
            LogUtils.error("share", "params are null!!!!!");
        } else {
            ShareUtils.share(activity, title, des, imgUrl, url);
        }
    }

    @JavascriptInterface
    public String getNativeValue(String key) {
        LogUtils.debug(JAVA_BRIDGE, "key = " + key);
        String value = "";
        switch (key) {
            case JsBridge2.KEY_DEVICE_ID:
                value = DeviceIds.getDeviceId(activity);
                break;
            case JsBridge2.KEY_CHANNEL_ID:
                value = ChannelInfo.getChannel(activity);
                break;
            case JsBridge2.KEY_SHARE_SUPPORT:
                value = ShareUtils.isShareEnabled() ? "1" : "0";
                break;
            case JsBridge2.KEY_OS_VERSION:
                value = DeviceInfo.getOsVersion();
                break;
            case JsBridge2.KEY_VENDOR:
                value = DeviceInfo.getVendor();
                break;
            case JsBridge2.KEY_MANUFACTURER:
                value = DeviceInfo.getManufacturer();
                break;
            case JsBridge2.KEY_MODEL:
                value = DeviceInfo.getModel();
                break;
            case JsBridge2.KEY_SCREEN_SIZE:
                value = DeviceInfo.getScreenSize(activity);
                break;
            case JsBridge2.KEY_UDID:
                value = DeviceInfo.getUdid(activity);
                break;
            case JsBridge2.KEY_NETWORK:
                value = DeviceInfo.getNetwork(activity);
                break;
            case JsBridge2.KEY_GPS:
                value = DeviceInfo.getGps(activity);
                break;
            case JsBridge2.KEY_INFO_FOR_AD_SDK:
                value = DeviceInfo.getInfoForAdSdk(activity);
                break;
            case JsBridge2.KEY_VERSION_NAME:
                // A fixed string rather than a value read from package info.
                value = "2.13.1";
                break;
            default:
                LogUtils.error(JAVA_BRIDGE, key + " is not valid key, please check the version of the app!");
                break;
        }
        LogUtils.debug(JAVA_BRIDGE, "value = " + value);
        return value;
    }
    @JavascriptInterface
    public void setOrientation(String orientation) {
        LogUtils.debug(JAVA_BRIDGE, "oriention = " + orientation);
        if (!TextUtils.isEmpty(orientation)) {
            // Only "1" and "2" are mapped. For example, "2" gives oriInt 2 and is applied, while
            // "3" leaves oriInt at -1 and falls through to the error log.
            int oriInt = -1;
            if ("1".equals(orientation)) {
                oriInt = 1;
            } else if ("2".equals(orientation)) {
                oriInt = 2;
            }
            // The request is applied only when the host is a HomeActivity; from any other
            // Activity, a valid value is just logged as an error.
            if (oriInt != -1
                    && activity != null && activity instanceof HomeActivity) {
                ((HomeActivity) activity).setOrientationFromJs(oriInt);
            } else {
                LogUtils.error(JAVA_BRIDGE, "oriention is " + orientation);
            }
        } else {
            LogUtils.error(JAVA_BRIDGE, "oriention is null!!!!!");
        }
    }
    //ADP相关接口

    /**
     * @param userID     用户id
     * @param userName   用户昵称
     */
    @JavascriptInterface
    public void sdkActive(String userID, String userName, String roleID) {
        LogUtils.debug(JAVA_BRIDGE, "userID = " + userID + ", userName = " + userName + ", roleID = " + roleID);
        // Each sdk* method logs its arguments and passes them unchanged to the ADP singleton; no
        // argument is validated or converted here.
        ADP.getInstance().active(userID, userName, roleID);
    }

    /**
     * @param userID   用户id
     * @param userName 用户昵称
     */
    @JavascriptInterface
    public void sdkAccount(String userID, String userName) {
        LogUtils.debug(JAVA_BRIDGE, "userID = " + userID + ", userName = " + userName);
        ADP.getInstance().account(userID, userName);
    }

    @JavascriptInterface
    public void sdkRole(String userID, String userName, String roleID, String roleName, String roleServer, String roleLevel, String roleVip, String roleBanlance) {
        LogUtils.debug(JAVA_BRIDGE, "userID = " + userID + ", userName = " + userName + ", roleID = " + roleID + ", roleName = " + roleName + ", roleServer = " + roleServer + ", roleLevel = " + roleLevel + ", roleVip = " + roleVip + ", roleBanlance = " + roleBanlance);
        ADP.getInstance().role(userID, userName, roleID, roleName, roleServer, roleLevel, roleVip, roleBanlance);
    }

    @JavascriptInterface
    public void sdkPay(String userID, String userName, String roleID, String orderID, String goodsID, String goodsName, float amount, String currency) {
        LogUtils.debug(JAVA_BRIDGE, "userID = " + userID + ", userName = " + userName + ", roleID = " + roleID + ", orderID = " + orderID + ", goodsID = " + goodsID + ", goodsName = " + goodsName + ", amount = " + amount + ", currency = " + currency);
        ADP.getInstance().pay(userID, userName, roleID, orderID, goodsID, goodsName, amount, currency);
    }

    @JavascriptInterface
    public void sdkSetEvent(String userID, String userName, String roleID, String eventCode, String eventParams) {
        LogUtils.debug(JAVA_BRIDGE, "userID = " + userID + ", userName = " + userName + ", roleID = " + roleID + ", eventCode = " + eventCode + ", eventParams = " + eventParams);
        ADP.getInstance().setEvent(userID, userName, roleID, eventCode, eventParams);
    }

    @JavascriptInterface
    public void showLoadingImg(boolean isShow) {
        // true shows the game loading image and false dismisses it; both go through the same
        // GameLoadManager singleton for this Activity.
        if (isShow) {
            GameLoadManager.getInstance().showLoadingImg(activity);
        } else {
            LogUtils.debug(JAVA_BRIDGE, "------dismiss LoadingImg------");
            GameLoadManager.getInstance().dismissLoadingImg(activity);
        }
    }

    @JavascriptInterface
    public void dismissAppLoadingImg(){
        // The dismiss is attempted only while StartupHelper reports the startup loading image as
        // shown, so repeated calls after it is gone do nothing.
        if (StartupHelper.loadingShown){
            StartupHelper.dismissLoadingImg(activity);
        }
    }
    /// ------------------------------------------------------- 以下为广告相关接口 ----------------------------------------
    /**
     * 加载激励视频广告
     */
    @JavascriptInterface
    public void initRewardVideoAD(String params) {
        // Loading and showing are separate calls, so the page is expected to call
        // initRewardVideoAD before showRewardVideoAD; that ordering is enforced inside
        // RewardVideoUtils, if at all.
        RewardVideoUtils.getInstance().loadRewardVideo(activity, webView, params);
    }
    /**
     * 展示激励视频广告
     */
    @JavascriptInterface
    public void showRewardVideoAD(String params) {
        RewardVideoUtils.getInstance().showRewardVideo(activity, webView, params);
    }
    /**
     * 展示横幅广告
     */
    @JavascriptInterface
    public void showBannerAd(String params) {
        BannerAdUtils.getInstance().showBanner(activity, webView, params);
    }

    /**
     * 关闭banner广告
     */
    @JavascriptInterface
    public void dismissBannerAd() {
        // Closing needs only the Activity, because the banner helper keeps whatever it showed.
        BannerAdUtils.getInstance().closeBanner(activity);
    }

    /**
     * 展示统一联盟横幅广告
     */
    @JavascriptInterface
    public void showUnifiedBannerAd(String params) {
        UnifiedBannerAdUtils.getInstance().showBanner(activity, webView, params);
    }

    /**
     * 关闭统一联盟横幅广告
     */
    @JavascriptInterface
    public void dismissUnifiedBannerAd() {
        UnifiedBannerAdUtils.getInstance().closeBanner(activity);
    }

    /**
     * 播放插屏广告
     */
    @JavascriptInterface
    public void showInterstitialAD(String params) {
        InterstitialAdUtils.getInstance().showInterstitial(activity, webView, params);
    }

    /**
     * 作为弹窗形式的插屏广告
     */
    @JavascriptInterface
    public void showInterstitialADAsPop(String params) {
        InterstitialAdUtils.getInstance().showInterstitialAsPopup(activity, webView, params);
    }

    /**
     * 关闭弹窗形式的插屏广告
     */
    @JavascriptInterface
    public void closeInterstitialADAsPop() {
        // Takes no Activity or params, so it acts on whatever popup InterstitialAdUtils currently
        // tracks.
        InterstitialAdUtils.getInstance().closePopup();
    }

    @JavascriptInterface
    public void downloadApk(String params) {
        LogUtils.debug(JAVA_BRIDGE, "downloadApk: params = " + params);
        // Null or empty params are ignored silently; nothing is logged beyond the debug line
        // above.
        if (!TextUtils.isEmpty(params)) {
            try {
                Gson gson = new Gson();
                // Gson maps the JSON fields onto DownloadRequestBean. Malformed JSON, or a null
                // bean that makes the getters throw, is caught by the broad catch below and
                // reported only as a log error.
                DownloadRequestBean jsonBean = gson.fromJson(params, DownloadRequestBean.class);
                String url = jsonBean.getUrl();
                String des = jsonBean.getDes();
                String appName = jsonBean.getTitle();
                LogUtils.debug(JAVA_BRIDGE, "downloadApk: url = " + url + ", appName = " + appName + ", des = " + des);
                // The bean's title is passed twice, once as the title argument and again as
                // appName, so the download name and title always match.
                UpdateAppManager.getInstance().downloadApkNamed(activity, url, jsonBean.getTitle(), jsonBean.getDes(), appName);
            } catch (Exception e) {
                LogUtils.error(JAVA_BRIDGE, "downloadApk failed, params maybe is not json!");
            }
        }
    }

    @JavascriptInterface
    public void checkUpdate() {
        // The true flag is passed on every call; this bridge never calls checkUpdate with any
        // other value.
        UpdateAppManager.getInstance().checkUpdate(activity, true);
    }

    @JavascriptInterface
    public void jumpToGameWithUrl(String url) {
        LogUtils.debug(JAVA_BRIDGE, "JsInterface, jumpToGameWithUrl url = " + url);
        // The URL becomes the Intent's data Uri for GameActivity. A new Activity is pushed on each
        // call, so repeated calls stack screens.
        Intent it = new Intent(activity, GameActivity.class);
        it.setData(Uri.parse(url));
        activity.startActivity(it);
    }

    @JavascriptInterface
    public void jumpToCommonWithUrl(String url) {
        LogUtils.debug(JAVA_BRIDGE, "JsInterface, jumpToCommonWithUrl url = " + url);
        // Same as jumpToGameWithUrl, but the target is HomeActivity, so a fresh home page opens
        // with the given URL as its data.
        Intent it = new Intent(activity, HomeActivity.class);
        it.setData(Uri.parse(url));
        activity.startActivity(it);
    }
    @JavascriptInterface
    public void loadTTInterAd(final String params) {
        // Load and show are both posted to the UI thread, so a load followed by a show from script
        // runs in that order on the main queue.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeInterstitialAd.getInstance().loadAd(activity, webView, params);
            }
        });
    }
    @JavascriptInterface
    public void showTTInterAd(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeInterstitialAd.getInstance().showAd(activity, webView, params);
            }
        });
    }

    @JavascriptInterface
    public void loadTTFullScreenAd(final String params){
        // As with the native interstitial above, loading is expected before showing, and both
        // calls run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenVideoAd.getInstance().loadAd(activity, webView, params);
            }
        });
    }
    @JavascriptInterface
    public void showTTFullScreenAd(final String params){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenVideoAd.getInstance().showAd(activity, webView, params);
            }
        });
    }

}
