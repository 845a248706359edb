/*
 * Shows and removes one banner ad inside the activity's bannerContainer view for a page in a
 * WebView, and reports each ad event by calling a named JavaScript function in that page.
 * showBanner posts the work to the container, so the view is built and loaded on the UI thread. On
 * that thread createBanner parses the JSON params, reuses or replaces the one BannerView held by
 * the singleton, and attaches a listener that forwards events. closeBanner posts removeBanner,
 * which has an effect only after showBanner has set bannerContainer.
 */
package com.selnorio.micro.client.h5game.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.iqiyi.falcon.webkit.WebView;
import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdUtils {

    private static final String TAG = "BannerAdUtils";

    /**
     * Created on the first getInstance call; the container, view and posId below are shared by
     * every caller through it.
     */
    private static BannerAdUtils instance = null;
    /**
     * Looked up again from the calling activity on each showBanner; it stays null until then,
     * which turns closeBanner into a no-op.
     */
    private ViewGroup bannerContainer;
    private BannerView bannerView;
    /**
     * Posid the current bannerView was built for; it is written just before a new view is created,
     * so it is non-null whenever bannerView is.
     */
    private String posId;// 广告位id

    public static BannerAdUtils getInstance() {
        if (instance == null) {
            instance = new BannerAdUtils();
        }
        return instance;
    }

    private BannerAdUtils() {

    }

    static String toJsStringLiteral(String value) {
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

    // 开启banner广告
    public void showBanner(Activity activity, WebView webView, String params) {
        // A null params does nothing and calls back nothing; an empty string gets past here and is
        // reported by createBanner.
        if (null != params) {
            bannerContainer = activity.findViewById(R.id.bannerContainer);
            // Posting to the container's queue runs creation and loading on the UI thread that
            // owns the view, whatever thread called showBanner.
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    //展示广告
                    BannerView bv = createBanner(activity, webView, params);
                    // Null means the page was already sent onParamsError or the JSON failed to
                    // parse.
                    if (bv != null)
                        bv.loadAD();
                }
            });
        }

    }

    // 关闭banner广告
    public void closeBanner(Activity activity) {
        LogUtils.debug(TAG, "BannerAdUtils, closeBannerAd");
        if (null != bannerContainer)
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    removeBanner();
                }
            });

    }

    // 移除banner
    private void removeBanner() {
        bannerContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Returns the banner to load, or null when params are unusable. A repeat call with the same
     * posid reuses the live view without re-adding it while it is still in the current container,
     * so the caller's loadAD reloads the existing banner.
     */
    private BannerView createBanner(final Activity activity, final WebView webView, final String params) {
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl("javascript:onParamsError(\'params is error!\')");
            return null;
        }
        try {
            // Invalid JSON throws here and ends in the catch below, which only logs, so the page
            // gets no callback in that case.
            JSONObject paramObj = new JSONObject(params);
            // optString returns an empty string for a missing posid, so missing and blank posids
            // take the same error path.
            String posId = paramObj.optString("posid");
            if (TextUtils.isEmpty(posId)) {
                webView.loadUrl("javascript:onParamsError(\'params is error!\')");
                return null;
            }
            // The held view is reused only if it was built for this posid and is attached to the
            // container just looked up, which differs when showBanner comes from another activity.
            if (bannerView != null && BannerAdUtils.this.posId.equals(posId)
                    && bannerView.getParent() == bannerContainer) {
                return bannerView;
            }
            // Otherwise the old view is detached and destroyed before the replacement is
            // added, so the container never holds two banners.
            if (bannerView != null) {
                bannerContainer.removeView(bannerView);
                bannerView.destroy();
            }
            BannerAdUtils.this.posId = posId;
            bannerView = new BannerView(activity, ADSize.BANNER, "YOUR_GDT_APP_ID", posId);
            bannerView.setRefresh(30);//每 30 秒请求并展示新的广告条
            bannerView.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(AdError adError) {
                    // On failure the error text is added to the parsed params under "adError", and
                    // the whole JSON, not the raw params, goes to onNoBannerAD.
                    LogUtils.error(TAG, String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                            adError.getErrorCode(), adError.getErrorMsg()));
                    try {
                        paramObj.put("adError", adError.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.loadUrl("javascript:onNoBannerAD(" + toJsStringLiteral(paramObj.toString()) + ")");
                }

                @Override
                public void onADReceiv() {
                    LogUtils.debug(TAG, "getBanner, ONBannerReceive");
                    // The other events pass the caller's params string unchanged.
                    webView.loadUrl("javascript:onBannerADReceiv(" + toJsStringLiteral(params) + ")");
                }

                @Override
                public void onADExposure() {
                    LogUtils.debug(TAG, "getBanner, onADExposure");
                    webView.loadUrl("javascript:onBannerADExposure(" + toJsStringLiteral(params) + ")");
                }

                @Override
                public void onADClicked() {
                    LogUtils.debug(TAG, "getBanner, onADClicked");
                    webView.loadUrl("javascript:onBannerADClicked(" + toJsStringLiteral(params) + ")");
                }

                @Override
                public void onADClosed() {
                    LogUtils.debug(TAG, "getBanner, onADClosed");
                    webView.loadUrl("javascript:onBannerADClosed(" + toJsStringLiteral(params) + ")");
                }

                @Override
                public void onADOpenOverlay() {
                    LogUtils.debug(TAG, "getBanner, onADOpenOverlay");
                    webView.loadUrl("javascript:onBannerADOpenOverlay(" + toJsStringLiteral(params) + ")");
                }

                @Override
                public void onADCloseOverlay() {
                    LogUtils.debug(TAG, "getBanner, onADCloseOverlay");
                    webView.loadUrl("javascript:onBannerADCloseOverlay(" + toJsStringLiteral(params) + ")");
                }

                @Override
                public void onADLeftApplication() {
                    LogUtils.debug(TAG, "getBanner, onADLeftApplication");
                    webView.loadUrl("javascript:onBannerADLeftApplication(" + toJsStringLiteral(params) + ")");
                }
            });

            // The view is attached here, before the posted runnable calls loadAD.
            bannerContainer.addView(bannerView);

            return bannerView;

        } catch (JSONException e) {
            LogUtils.error(TAG, "getBanner, JSONException e = " + e);
            e.printStackTrace();
        }

        return null;
    }

}
