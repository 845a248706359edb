/*
 * Loads a banner ad from the ad SDK and places it in the activity's banner container. Each ad
 * event is reported by building a result through AdResultBuilder, with the caller's callback and a
 * numeric event code. showBannerAd finds the container and requests one banner for the given code
 * id. When the banner loads, it swaps the banner view into the container and binds click/show,
 * download and dislike listeners. One shared instance keeps the container from the latest show
 * call, so a later closeBannerAd clears that same container.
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
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;

public class BannerAd {

    private static final String TAG = "TTBannerUtils";

    /**
     * Created lazily by getInstance. Every caller shares this one object, so the container and
     * download flag below carry over between show and close calls.
     */
    private static BannerAd instance;

    private TTAdNative adNative;
    /**
     * Holds the container found in the latest showBannerAd call, which the load-error, dislike and
     * closeBannerAd paths all clear. It is null until the first show, so closeBannerAd does
     * nothing before then.
     */
    private RelativeLayout bannerContainer;

    /**
     * Shared by every download listener this instance binds. Once it is set, later
     * onDownloadActive calls send nothing, and nothing in this class sets it back to false.
     */
    private boolean downloadActiveReported = false;

    public static BannerAd getInstance() {
        if (instance == null)
            instance = new BannerAd();
        return instance;
    }

    private BannerAd() {
    }

    public void showBannerAd(final Activity activity, final WebView webView, final String codeId,
                             final ResultCallback commonCallback) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The requested express size is the full screen width in pixels by a height of 80. For
        // example, a 1080-pixel-wide display requests 1080 x 80.
        float expressViewWidth = dm.widthPixels;
        float expressViewHeight = 80;

        // The activity's layout must hold a RelativeLayout with this id, because the cast and the
        // later removeAllViews/addView calls rely on it.
        bannerContainer = (RelativeLayout) activity.findViewById(R.id.bannerContainer);
        LogUtils.debug(TAG, "TTBannerUtils, showBannerAd: codeId = " + codeId +
                ", mBannerContainer = " + bannerContainer);

        // A fresh loader is made for each request from the shared AdSdkManager.
        adNative = AdSdkManager.getInstance().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(600, 257)
                .build();

        // Results arrive only through this listener, so nothing is shown or reported until one of
        // its callbacks runs.
        adNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure reports code 21 and empties the container, which removes any
                // earlier banner. The returned JSON is only written to the log here.
                String json = AdResultBuilder.buildResult(21, codeId, "", commonCallback, false);
                LogUtils.debug(TAG, "javascript:onError('" + json);
                bannerContainer.removeAllViews();
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                // A null ad, or a null banner view below, ends the callback silently. No event
                // code is built and the container keeps whatever it held.
                if (ad == null) {
                    return;
                }
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    return;
                }
                // The interval is 30 * 1000 = 30000 ms between carousel slides.
                ad.setSlideIntervalTime(30 * 1000);
                //设置广告互动监听回调
                bannerContainer.removeAllViews();
                // Clearing first keeps at most one banner view in the container when showBannerAd
                // runs again.
                bannerContainer.addView(bannerView);
                // Clicks report code 24 and impressions report code 23, each tagged with the code
                // id of this request.
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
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
                });

                // Download events for this banner share the instance-wide downloadActiveReported
                // flag with every earlier banner.
                bindDownloadListener(ad, codeId, commonCallback);

                //在banner中显示网盟提供的dislike icon
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Choosing a dislike reason reports code 27 with the chosen text as the
                        // extra value, then removes the banner.
                        String json = AdResultBuilder.buildResult(27, codeId, value, commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onSelected('" + json);
                        bannerContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the dislike dialog reports code 28 and leaves the banner in
                        // place.
                        String json = AdResultBuilder.buildResult(28, codeId, "", commonCallback, false);
                        LogUtils.debug(TAG, "javascript:onCancel('" + json);
                    }
                });
            }
        });
    }

    /**
     * Maps each download callback to its own code: idle 40, active 41, paused 42, failed 43,
     * finished 44, installed 45. Only the active callback is limited, by the instance-wide flag.
     */
    private void bindDownloadListener(TTBannerAd ad, final String codeId, final ResultCallback commonCallback) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                String json = AdResultBuilder.buildResult(40, codeId, "", commonCallback, false);
                LogUtils.debug(TAG, "javascript:onIdle('" + json);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Only the first call on this instance builds a result. Any later call, for this
                // banner or a later one, returns without reporting.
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

    /**
     * Does nothing while no container has been stored, for example before the first showBannerAd.
     */
    public void closeBannerAd() {
        LogUtils.debug(TAG, "TTBannerUtils, closeBannerAd");
        if (bannerContainer != null) {
            // Removal is posted to the container's message queue so it runs on the UI thread, even
            // when closeBannerAd is called from another thread.
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    bannerContainer.removeAllViews();
                }
            });
        }
    }
}
