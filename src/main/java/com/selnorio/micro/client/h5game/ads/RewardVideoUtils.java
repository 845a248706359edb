/*
 * Loads a rewarded video ad for a page in a WebView and shows it later on request, reporting each
 * ad event to a named JavaScript function in that page. loadRewardVideo must come first. It builds
 * a new RewardVideoAD whose listener is bound to this call's params, clears the load flags and
 * starts loading, and the listener sets adLoaded when the load succeeds. showRewardVideo then
 * checks, in order, that an ad loaded, that it has not been shown and that it is not within a
 * second of expiry, and calls a different page function for each failed check. loadSeq tags each
 * load so that late load callbacks from an older ad cannot set the flags.
 */
package com.selnorio.micro.client.h5game.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.falcon.webkit.WebView;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// 激励视频广告
public class RewardVideoUtils {
    private static final String TAG = "RewardVideoUtils";

    /**
     * Created on the first getInstance call; the flags, ad and counter below are shared by load
     * and show calls through it.
     */
    private static RewardVideoUtils instance = null;

    public static RewardVideoUtils getInstance() {
        if (instance == null) {
            instance = new RewardVideoUtils();
        }
        return instance;
    }

    private boolean videoCached;// 视频素材是否下载完成
    /**
     * Set true only by the current load's onADLoad, and reset to false by every loadRewardVideo
     * that gets past parameter checks.
     */
    private boolean adLoaded;// 广告是否加载成功
    private RewardVideoAD rewardVideoAD;
    /**
     * Incremented once per accepted load; each listener keeps its own value and compares it with
     * this one to tell whether it still belongs to the newest ad.
     */
    private int loadSeq;

    private RewardVideoUtils() {

    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Every call builds a fresh RewardVideoAD and drops the previous one. Load events that ad still
     * fires are ignored for the shared flags.
     */
    public void loadRewardVideo(final Activity activity, final WebView webView, final String params) {
        // Null or empty params only call onParamsError; nothing loads and the flags keep their old
        // values.
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl("javascript:onParamsError(\'params is null!\')");
        } else {
            try {
                // Invalid JSON throws here and is only logged in the catch below, so the page gets
                // no callback.
                final JSONObject paramObj = new JSONObject(params);
                String posId = paramObj.optString("posid");
                if (TextUtils.isEmpty(posId)) {
                    webView.loadUrl("javascript:onParamsError(\'posid is null!\')");
                    return;
                }

                // Example: after two loads loadSeq is 2, and if the first ad's onADLoad fires
                // late, its seq is 1, so it returns without touching adLoaded.
                final int seq = ++loadSeq;
                // The field is replaced before loading starts, so showRewardVideo acts on the
                // newest ad.
                rewardVideoAD = new RewardVideoAD(activity, "YOUR_GDT_APP_ID", posId, new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        if (seq != loadSeq) {
                            return;
                        }
                        adLoaded = true;
                        String msg = "load ad success ! expireTime = "
                                + new Date(System.currentTimeMillis() + rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime());
                        LogUtils.debug(TAG, "onADLoad, msg = " + msg);
                        try {
                            // The message goes into the parsed params, and the whole JSON is sent
                            // to onRewardADLoaded, while most other events send the raw params.
                            paramObj.put("msg", msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript:onRewardADLoaded(" + toJsStringLiteral(paramObj.toString()) + ")");
                    }

                    @Override
                    public void onVideoCached() {
                        if (seq != loadSeq) {
                            return;
                        }
                        videoCached = true;
                        LogUtils.debug(TAG, "onVideoCached");

                        webView.loadUrl("javascript:onRewardVideoCached(" + toJsStringLiteral(params) + ")");
                    }

                    // This callback and the ones after it do not check seq, so an older ad that
                    // still fires them forwards its events to the page.
                    @Override
                    public void onADShow() {
                        LogUtils.debug(TAG, "onADShow");
                        webView.loadUrl("javascript:onRewardADShow(" + toJsStringLiteral(params) + ")");
                    }

                    @Override
                    public void onADExpose() {
                        LogUtils.debug(TAG, "onADExpose");
                        webView.loadUrl("javascript:onRewardADExpose(" + toJsStringLiteral(params) + ")");
                    }

                    @Override
                    public void onReward() {
                        LogUtils.debug(TAG, "onReward");
                        webView.loadUrl("javascript:onRewardADReward(" + toJsStringLiteral(params) + ")");
                    }

                    @Override
                    public void onADClick() {
                        LogUtils.debug(TAG, "onADClick");
                        webView.loadUrl("javascript:onRewardADClick(" + toJsStringLiteral(params) + ")");
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.debug(TAG, "onVideoComplete");
                        webView.loadUrl("javascript:onRewardVideoComplete(" + toJsStringLiteral(params) + ")");
                    }

                    @Override
                    public void onADClose() {
                        LogUtils.debug(TAG, "onADClose");
                        webView.loadUrl("javascript:onRewardADClose(" + toJsStringLiteral(params) + ")");
                    }

                    @Override
                    public void onError(AdError adError) {
                        String msg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                                adError.getErrorCode(), adError.getErrorMsg());
                        LogUtils.error(TAG, "onError, msg = " + msg);
                        try {
                            // The error text is stored under "adError" and the full JSON goes to
                            // onRewardADError; adLoaded keeps its value.
                            paramObj.put("adError", adError.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript:onRewardADError(" + toJsStringLiteral(paramObj.toString()) + ")");
                    }
                });

                // The flags are cleared after the new ad is stored and before loadAD, so only this
                // load's callbacks can set them true again.
                adLoaded = false;
                videoCached = false;
                rewardVideoAD.loadAD();// 开始加载激励视频广告
            } catch (JSONException e) {
                LogUtils.error(TAG, "initRewardVideo, JSONException e = " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows only an ad that loaded, has not been shown and has more than one second left;
     * otherwise it calls exactly one matching page function with params. After a show, further
     * calls get onRewardADhasShown until a new load resets adLoaded.
     */
    public void showRewardVideo(Activity activity, WebView webView, String params) {
        if (adLoaded && rewardVideoAD != null) {
            if (!rewardVideoAD.hasShown()) {
                long delta = 1000;//提前 1 秒视为过期
                // Example: with an expire timestamp of 500000 ms, the ad is shown only while
                // elapsedRealtime is below 499000.
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    //展示广告（此调用请务必在成功加载后进行）
                    rewardVideoAD.showAD();
                } else {
                    LogUtils.error(TAG, "This ad has expired!");
                    webView.loadUrl("javascript:onRewardADhasExpired(" + toJsStringLiteral(params) + ")");
                }
            } else {
                LogUtils.error(TAG, "This ad has been shown!");
                webView.loadUrl("javascript:onRewardADhasShown(" + toJsStringLiteral(params) + ")");
            }
        } else {
            LogUtils.error(TAG, "Successfully load the ad before displaying it!");
            // This branch is also taken while a load is pending or after it failed, because
            // adLoaded stays false until onADLoad.
            webView.loadUrl("javascript:onRewardADneedInit(" + toJsStringLiteral(params) + ")");
        }
    }

}
