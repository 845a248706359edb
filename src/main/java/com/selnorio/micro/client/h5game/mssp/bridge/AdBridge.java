/*
 * Receives ad requests from a web game in the given WebView and hands each one to an ad singleton,
 * together with the activity, the banner container and the WebView the bridge was built with.
 * Requests carry a JSON string, and parsePosId pulls only the position id out of it; the callback
 * is passed on unchanged. The plain methods route to AdResultBuilder, while the methods annotated
 * for JavaScript route to MsspManager. The three fields are set once in the constructor and are
 * shared by every call, so one bridge serves one screen and one container.
 */
package com.selnorio.micro.client.h5game.mssp.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.ads2.AdResultBuilder;
import com.selnorio.micro.client.h5game.mssp.MsspManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBridge {
    /**
     * Keys and a message for reading or answering bridge calls; PARAMS and POS_ID together give
     * the path params.pos_id that parsePosId reads.
     */
    public static final String MSG = "msg";
    public static final String PARAMS_ERR = "params is error!";
    public static final String PARAMS = "params";
    public static final String POS_ID = "pos_id";
    public static final String METHOD_CODE = "method_code";
    /**
     * Bridge method names; the ones without the tt_ prefix match the JavaScript-annotated methods
     * of this class.
     */
    public static final String METHOD_TT_INIT_REWARD_VIDEO_AD = "tt_initRewardVideoAD";
    public static final String METHOD_INIT_REWARD_VIDEO_AD = "initRewardVideoAD";
    public static final String METHOD_SHOW_REWARD_VIDEO_AD = "showRewardVideoAD";
    public static final String METHOD_TT_SHOW_REWARD_VIDEO_AD = "tt_showRewardVideoAD";
    public static final String METHOD_SHOW_BANNER_AD = "showBannerAd";
    public static final String METHOD_TT_SHOW_BANNEREXP_AD = "tt_showBannerExpAd";
    public static final String METHOD_TT_SHOW_BANNER_AD = "tt_showBannerAd";
    public static final String METHOD_DISMISS_BANNER_AD = "dismissBannerAd";
    public static final String METHOD_TT_DISMISS_BANNEREXP_AD = "tt_dismissBannerExpAd";
    public static final String METHOD_TT_DISMISS_BANNER_AD = "tt_dismissBannerAd";

    /**
     * Numeric event codes; reward-video ad events begin at 9, banner ad events begin at 20,
     * reward-video download states sit in the thirties and banner download states in the forties.
     */
    public static final int METHOD_CODE_REWARD_AD_LOADED = 9;
    public static final int METHOD_CODE_REWARD_PARAMS_ERROR = 10;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_FAILE = 11;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_SUC = 12;
    public static final int METHOD_CODE_REWARD_AD_ERROR = 13;
    public static final int METHOD_CODE_REWARD_AD_SHOW = 14;
    public static final int METHOD_CODE_REWARD_AD_CLICK = 15;
    public static final int METHOD_CODE_REWARD_AD_CLOSE = 16;
    public static final int METHOD_CODE_REWARD_PLAY_COMPLETE = 17;
    public static final int METHOD_CODE_REWARD_VIDEO_CACHED = 18;
    public static final int METHOD_CODE_REWARD_VIDEO_VERIFY = 19;
    public static final int METHOD_CODE_BANNER_PARAMS_ERROR = 20;
    public static final int METHOD_CODE_BANNER_AD_ERROR = 21;
    public static final int METHOD_CODE_BANNER_AD_READY = 22;
    public static final int METHOD_CODE_BANNER_AD_SHOW = 23;
    public static final int METHOD_CODE_BANNER_AD_CLICK = 24;
    public static final int METHOD_CODE_BANNER_AD_SWITCH = 25;
    public static final int METHOD_CODE_BANNER_AD_CLOSE = 26;
    public static final int METHOD_CODE_BANNER_AD_SELECTED = 27;
    public static final int METHOD_CODE_BANNER_AD_CANCEL = 28;
    public static final int METHOD_CODE_BANNER_AD_RENDERFAIL = 29;
    public static final int METHOD_CODE_BANNER_AD_RENDERSUC = 30;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_ACTIVE = 31;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_IDLE = 30;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_FAILED = 33;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_INSTALLED = 35;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_PAUSED = 32;
    public static final int METHOD_CODE_REWARD_DOWNLOAD_FINISHED = 34;
    public static final int METHOD_CODE_BANNER_DOWNLOAD_ACTIVE = 41;
    public static final int METHOD_CODE_BANNER_DOWNLOAD_IDLE = 40;
    public static final int METHOD_CODE_BANNER_DOWNLOAD_FAILED = 43;
    public static final int METHOD_CODE_BANNER_DOWNLOAD_INSTALLED = 45;
    public static final int METHOD_CODE_BANNER_DOWNLOAD_PAUSED = 42;
    public static final int METHOD_CODE_BANNER_DOWNLOAD_FINISHED = 44;

    /**
     * Fixed for the bridge's lifetime; every banner call places into or clears this container, and
     * webView is forwarded to every ad request.
     */
    private Activity activity;
    private RelativeLayout container;
    private WebView webView;

    public AdBridge(Activity activity, RelativeLayout container, WebView webView) {
        this.activity = activity;
        this.container = container;
        this.webView = webView;
    }

    /**
     * Reads the position id from params and asks AdResultBuilder to load a reward video for this
     * activity, reporting through cb.
     */
    public void requestRewardVideo(String params, ResultCallback cb) {
        AdResultBuilder.getInstance().initRewardVideoAd(activity, parsePosId(params), webView, cb);
    }

    /**
     * Passes only the bridge's activity to AdResultBuilder to show the reward video.
     */
    public void playRewardVideo(String pos) {
        AdResultBuilder.getInstance().showRewardVideoAd(activity);
    }

    /**
     * Places a banner in the shared container under the parsed position id; dismissBanner clears
     * the same container.
     */
    public void requestBanner(String params, ResultCallback cb) {
        AdResultBuilder.getInstance().showBannerAd(activity, container, parsePosId(params), webView, cb);
    }

    public void dismissBanner(String pos) {
        AdResultBuilder.getInstance().dismissBannerAd(container);
    }

    /**
     * The BannerExp counterpart of requestBanner, paired with dismissBannerExp on the same
     * container.
     */
    public void requestBannerExp(String params, ResultCallback cb) {
        AdResultBuilder.getInstance().showBannerExpAd(activity, container, parsePosId(params), webView, cb);
    }

    public void dismissBannerExp(String pos) {
        AdResultBuilder.getInstance().dismissBannerExpAd(container);
    }

    /**
     * Callable from page script; loads the reward video through MsspManager under the parsed
     * position id and reports through cb.
     */
    @JavascriptInterface
    public void initRewardVideoAD(String params, ResultCallback cb) {
        MsspManager.getInstance().showRewardVideoAd(activity, parsePosId(params), webView, cb);
    }

    /**
     * Callable from page script; hands the activity to MsspManager's releaseRewardVideoAd.
     */
    @JavascriptInterface
    public void showRewardVideoAD(String pos) {
        MsspManager.getInstance().releaseRewardVideoAd(activity);
    }

    @JavascriptInterface
    public void showInterstitialAD(String pos) {
    }

    @JavascriptInterface
    public void showInterstitialADAsPop(String pos) {
    }

    @JavascriptInterface
    public void closeInterstitialADAsPop() {
    }

    /**
     * Callable from page script; MsspManager places the banner into the one container this bridge
     * holds.
     */
    @JavascriptInterface
    public void showBannerAd(String params, ResultCallback cb) {
        MsspManager.getInstance().showBannerAd(container, parsePosId(params), webView, cb);
    }

    /**
     * Clears through MsspManager whatever banner it placed in the shared container.
     */
    @JavascriptInterface
    public void dismissBannerAd(String pos) {
        MsspManager.getInstance().clearBannerAd(container);
    }

    /**
     * Reads params.pos_id from the JSON text, so {"params":{"pos_id":"123"}} gives 123. Malformed
     * JSON, a missing params object or a missing pos_id raises JSONException. That exception is
     * printed, and the method returns the initial empty string.
     */
    private String parsePosId(String params) {
        String pos = "";
        try {
            JSONObject jBridgeParam = new JSONObject(params);
            pos = jBridgeParam.getJSONObject(PARAMS).getString(POS_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pos;
    }
}
