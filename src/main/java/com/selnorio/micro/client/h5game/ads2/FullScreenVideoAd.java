/*
 * Runs a two-step full-screen video. loadAd parses the page's JSON params, requests a video for
 * its posid and keeps the loaded ad in fullScreenVideoAd. showAd later attaches the interaction
 * listener, plays that ad and clears it. Load results and playback events go back to the page as
 * JavaScript calls through callJs, each with one single-quoted string argument. showAd has an
 * effect only after a load has succeeded, and each loaded video plays at most once.
 */
package com.selnorio.micro.client.h5game.ads2;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.iqiyi.falcon.webkit.WebView;
import com.selnorio.micro.client.h5game.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that loads one full-screen video through the ad SDK and shows it, as
 * NativeInterstitialAd does for the native ad, reporting its events to the page through global
 * JavaScript functions named onTTFullScreen... in the WebView.
 */
public class FullScreenVideoAd {
    private static final String TAG = "FullScreenVideoAd";

    private static FullScreenVideoAd instance;

    /**
     * Replaced by a new loader on each loadAd that passes the params checks.
     */
    private TTAdNative adNative;
    private TTFullScreenVideoAd fullScreenVideoAd;

    private FullScreenVideoAd() {
    }

    public static FullScreenVideoAd getInstance() {
        if (instance == null)
            instance = new FullScreenVideoAd();
        return instance;
    }

    /**
     * Parses params as JSON and requests a full-screen video for its "posid"; an empty params or
     * posid is reported to the page and no request is made.
     */
    public void loadAd(Activity activity, final WebView webView, final String params) {
        // Empty params and an empty posid are reported with different messages, so the page can
        // tell which was missing.
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl("javascript:onParamsError('params is null!')");
            return;
        }
        try {
            // obj is kept for the error callback, which adds fields to it; the success callbacks
            // send the original params text instead.
            final JSONObject obj = new JSONObject(params);
            String codeId = obj.optString("posid");
            LogUtils.debug(TAG, "loadAd: codeId = " + codeId);
            if (TextUtils.isEmpty(codeId)) {
                webView.loadUrl("javascript:onParamsError('posid is null!')");
                return;
            }
            adNative = AdSdkManager.getInstance().createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtils.debug(TAG, "load error : " + code + ", " + message);
                    try {
                        // Example: params {"posid":"123"} failing with code 5 reach the page as
                        // {"posid":"123","adErrorCode":5,"adError":"..."}.
                        obj.put("adErrorCode", code);
                        obj.put("adError", message);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    callJs(webView, "onTTFullScreenADError", obj.toString());
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // Kept for showAd; a later successful load overwrites an ad that was not yet
                    // shown.
                    fullScreenVideoAd = ad;
                    callJs(webView, "onTTFullScreenADLoad", params);
                }

                @Override
                public void onFullScreenVideoCached() {
                    callJs(webView, "onTTFullScreenVideoCached", params);
                }
            });
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the page gets no callback.
            LogUtils.error(TAG, "loadAd, JSONException e = " + e);
        }
    }

    /**
     * Shows the loaded video once; without one nothing happens. Its events carry the params of
     * this call.
     */
    public void showAd(Activity activity, final WebView webView, final String params) {
        if (fullScreenVideoAd == null) {
            return;
        }
        // The listener is set on each show, so the events report the params of showAd, not those
        // passed to loadAd.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                callJs(webView, "onTTFullScreenADShow", params);
            }

            @Override
            public void onAdVideoBarClick() {
                callJs(webView, "onTTFullScreenADClicked", params);
            }

            @Override
            public void onAdClose() {
                callJs(webView, "onTTFullScreenADClosed", params);
            }

            @Override
            public void onVideoComplete() {
                callJs(webView, "onTTFullScreenVideoComplete", params);
            }
        });
        fullScreenVideoAd.showFullScreenVideoAd(activity);
        fullScreenVideoAd = null;
    }

    private static void callJs(WebView webView, String function, String arg) {
        LogUtils.debug(TAG, function);
        // arg goes through NativeInterstitialAd.escapeJsString and is wrapped in single quotes, so
        // the page function receives it as one string argument, e.g. onTTFullScreenADLoad('...').
        webView.loadUrl("javascript:" + function + "('" + NativeInterstitialAd.escapeJsString(arg) + "')");
    }
}
