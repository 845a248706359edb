/*
 * Requests one express banner from the ad SDK and shows it in the activity's banner container only
 * after the SDK renders it. showBannerExpressAd builds the slot and, on load, takes the first ad.
 * It attaches interaction and dislike listeners, plus download listeners when the interaction type
 * is 4, and then calls render. The rendered view replaces the container's contents in
 * onRenderSuccess, not at load time. Each event becomes a result through AdResultBuilder, with the
 * caller's callback and a numeric code. All state lives on one lazily created shared instance.
 */
package com.selnorio.micro.client.h5game.ads2;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;

import java.util.List;

public class BannerExpressAd {

    private static final String TAG = "TTBannerExpUtils";

    /**
     * Created lazily by getInstance. Every call to showBannerExpressAd goes through this one
     * object and overwrites its fields.
     */
    private static BannerExpressAd instance;

    private TTAdNative adNative;
    /**
     * Holds the container from the latest showBannerExpressAd call. The error, render-success and
     * dislike callbacks all act on whatever this field holds when they run.
     */
    private RelativeLayout bannerContainer;
    /**
     * Holds the ad taken from the newest successful load. The load callback configures this
     * field's ad and calls render on it.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Shared by all download listeners this instance binds. After the first onDownloadActive
     * report it stays true, and later active events are dropped.
     */
    private boolean downloadActiveReported = false;

    public static BannerExpressAd getInstance() {
        if (instance == null)
            instance = new BannerExpressAd();
        return instance;
    }

    private BannerExpressAd() {
    }

    public void showBannerExpressAd(final Activity activity, final WebView webView, final String codeId,
                                    final ResultCallback commonCallback) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The accepted express size is the screen width in pixels by a height of 80. For example,
        // a 1080-pixel-wide display requests 1080 x 80.
        float expressViewWidth = dm.widthPixels;
        float expressViewHeight = 80;

        // The container is looked up again on each call, so the activity's layout must contain a
        // RelativeLayout with this id.
        bannerContainer = (RelativeLayout) activity
                .findViewById(R.id.bannerContainer);

        adNative = AdSdkManager.getInstance().createAdNative(activity);
        // setAdCount(1) asks for a single ad, and the load callback uses only element 0 of the
        // list.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(640, 320)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // A load failure reports code 21 and clears any banner already shown. The returned
                // JSON is only logged.
                String json = AdResultBuilder.buildResult(21, codeId, "", commonCallback, false);
                LogUtils.debug(TAG, "javascript:onBannerADReceiv('" + json);
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list returns without any event and leaves the container
                // unchanged.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                // Storing the ad in the field lets the listeners below and the final render call
                // share it.
                expressAd = ads.get(0);

                // Clicks send 24, impressions 23, render failure 29 and render success 30, each
                // with this request's code id.
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        String json = AdResultBuilder.buildResult(24, codeId, "", commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onBannerADClicked('" + json);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        String json = AdResultBuilder.buildResult(23, codeId, "", commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onBannerADShow('" + json);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // On render failure the container is not touched, so a previous banner, if
                        // any, stays visible.
                        String json = AdResultBuilder.buildResult(29, codeId, "", commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onRenderFail('" + json);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        String json = AdResultBuilder.buildResult(30, codeId, "", commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onRenderSuccess('" + json);
                        // The rendered view replaces the container's contents only here, so an ad
                        // that never renders is never added.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(view);
                    }
                });

                // The dislike callback is bound with the activity. A chosen reason sends 27 with
                // its text and removes the banner, while cancel sends 28 and keeps it.
                expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        String json = AdResultBuilder.buildResult(27, codeId, value, commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onSelected('" + json);
                        bannerContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        String json = AdResultBuilder.buildResult(28, codeId, "", commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onCancel('" + json);
                    }
                });
                // 下载类广告
                if (expressAd.getInteractionType() == 4) {
                    // Download callbacks map to 40 idle, 41 active, 42 paused, 43 failed, 44
                    // finished and 45 installed. An ad of any other interaction type gets no
                    // download listener.
                    expressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            String json = AdResultBuilder.buildResult(40, codeId, "", commonCallback, false);
                            LogUtils.debug(TAG, "javascript:onIdle('" + json);
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // Only the first active event on this instance is reported, and
                            // nothing here resets the flag.
                            if (!downloadActiveReported) {
                                downloadActiveReported = true;
                                String json = AdResultBuilder.buildResult(41, codeId, "", commonCallback, false);
                                LogUtils.debug(TAG, "javascript:onDownloadActive('" + json);
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            String json = AdResultBuilder.buildResult(42, codeId, "", commonCallback, false);
                            LogUtils.debug(TAG, "javascript:onDownloadPaused('" + json);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            String json = AdResultBuilder.buildResult(43, codeId, "", commonCallback, false);
                            LogUtils.debug(TAG, "javascript:onDownloadFailed('" + json);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            String json = AdResultBuilder.buildResult(45, codeId, "", commonCallback, false);
                            LogUtils.debug(TAG, "javascript:onInstalled('" + json);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            String json = AdResultBuilder.buildResult(44, codeId, "", commonCallback, false);
                            LogUtils.debug(TAG, "javascript:onDownloadFinished('" + json);
                        }
                    });
                }
                // Rendering starts only after all listeners are set, and its outcome arrives in
                // onRenderSuccess or onRenderFail above.
                expressAd.render();
            }
        });
    }
}
