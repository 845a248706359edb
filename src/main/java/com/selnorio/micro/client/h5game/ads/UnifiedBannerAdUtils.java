/*
 * Keeps at most one unified banner view at a time. showBanner finds the container and posts to its
 * queue, where createBanner parses the JSON params, reuses or replaces the banner and adds it to
 * the container before it is loaded. closeBanner posts the teardown to the same container. The
 * fields bannerContainer, bannerView and posId are shared by both paths, so the banner that
 * showBanner builds is the one that closeBanner destroys. Every ad event goes back to the page as
 * a JavaScript call through callJs. Most events carry the page's own params string, and a failed
 * request carries those params plus adError.
 */
package com.selnorio.micro.client.h5game.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.iqiyi.falcon.webkit.WebView;
import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge that places one Tencent GDT unified banner in the activity's bannerContainer,
 * as BannerAdUtils does for the banner, and reports its events to the page through global
 * JavaScript functions named onUnifiedBannerAD... in the WebView.
 */
public class UnifiedBannerAdUtils {

    private static final String TAG = "UnifiedBannerAdUtils";

    private static UnifiedBannerAdUtils instance = null;
    /**
     * Looked up again on each showBanner call; closeBanner does nothing until showBanner has set
     * it.
     */
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;
    /**
     * Read in createBanner only while bannerView is non-null, and left unchanged by closeBanner.
     */
    private String posId;// 广告位id

    public static UnifiedBannerAdUtils getInstance() {
        if (instance == null) {
            instance = new UnifiedBannerAdUtils();
        }
        return instance;
    }

    private UnifiedBannerAdUtils() {

    }

    // 开启统一联盟banner广告
    public void showBanner(final Activity activity, final WebView webView, final String params) {
        // A null params does nothing at all. An empty string still posts, and createBanner then
        // reports it to the page as onParamsError.
        if (null != params) {
            bannerContainer = activity.findViewById(R.id.bannerContainer);
            // Creation and loading run in a Runnable on the container's queue, so the view is
            // built and added on the thread that owns the container, in order with any closeBanner
            // posted later.
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    UnifiedBannerView bv = createBanner(activity, webView, params);
                    // For a reused banner with the same posid, loadAD is called again on the live
                    // view, so a fresh ad is requested without building a new view.
                    if (bv != null)
                        bv.loadAD();
                }
            });
        }
    }

    // 关闭统一联盟banner广告
    public void closeBanner(Activity activity) {
        LogUtils.debug(TAG, "UnifiedBannerAdUtils, closeBanner");
        // Before any showBanner the container is null and the call does nothing.
        if (null != bannerContainer)
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Clears every child of the container, then destroys the banner and drops it,
                    // so the next createBanner builds a new one.
                    bannerContainer.removeAllViews();
                    if (bannerView != null) {
                        bannerView.destroy();
                        bannerView = null;
                    }
                }
            });
    }

    /**
     * Returns the banner to load, or null when params are unusable; the same posid reuses the live
     * view, a new one replaces it.
     */
    private UnifiedBannerView createBanner(Activity activity, final WebView webView, final String params) {
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl("javascript:onParamsError(\'params is error!\')");
            return null;
        }
        try {
            final JSONObject paramObj = new JSONObject(params);
            String posId = paramObj.optString("posid");
            if (TextUtils.isEmpty(posId)) {
                webView.loadUrl("javascript:onParamsError(\'params is error!\')");
                return null;
            }
            // Example: with a banner live for posid "123", a call with posid "123" returns the
            // same view. A call with "456" removes the old view from the container, destroys it
            // and replaces it.
            if (bannerView != null && this.posId.equals(posId)) {
                return bannerView;
            }
            if (bannerView != null) {
                bannerContainer.removeView(bannerView);
                bannerView.destroy();
            }
            this.posId = posId;
            bannerView = new UnifiedBannerView(activity, "YOUR_GDT_APP_ID", posId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    LogUtils.error(TAG, String.format("UnifiedBanner onNoAD，eCode = %d, eMsg = %s",
                            adError.getErrorCode(), adError.getErrorMsg()));
                    // The failure detail is added to the parsed params, so the page gets e.g.
                    // {"posid":"123","adError":"..."}; a later onNoAD overwrites the same key.
                    try {
                        paramObj.put("adError", adError.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callJs(webView, "onNoUnifiedBannerAD", paramObj.toString());
                }

                @Override
                public void onADReceive() {
                    // Success events pass the page's params string through unchanged.
                    callJs(webView, "onUnifiedBannerADReceive", params);
                }

                @Override
                public void onADExposure() {
                    callJs(webView, "onUnifiedBannerADExposure", params);
                }

                @Override
                public void onADClicked() {
                    callJs(webView, "onUnifiedBannerADClicked", params);
                }

                @Override
                public void onADClosed() {
                    callJs(webView, "onUnifiedBannerADClosed", params);
                }
            });
            bannerView.setRefresh(30);//每 30 秒请求并展示新的广告条
            // The view is added here, before showBanner's Runnable calls loadAD on it.
            bannerContainer.addView(bannerView);
            return bannerView;
        } catch (JSONException e) {
            LogUtils.error(TAG, "createBanner, JSONException e = " + e);
        }
        return null;
    }

    private static void callJs(WebView webView, String function, String arg) {
        LogUtils.debug(TAG, "unifiedBanner, " + function);
        // The argument goes through BannerAdUtils.toJsStringLiteral and is placed between the
        // parentheses with no quotes added here, unlike FullScreenVideoAd's callJs, which wraps
        // its text in single quotes.
        webView.loadUrl("javascript:" + function + "(" + BannerAdUtils.toJsStringLiteral(arg) + ")");
    }
}
