/*
 * Bridges Pangle ad calls from the gcbridge layer to result callbacks. initRewardVideoAd loads a
 * reward video, keeps it in rewardVideoAd and reports each load and interaction event.
 * showRewardVideoAd plays the kept ad, and the banner methods check their arguments before handing
 * off to BannerAd or BannerExpressAd. Every report passes through buildResult, which defers to
 * MsspManager.sendCallback with an AdBridge method code and the codeId. The only state is the
 * single pending reward video, shared by load and show, so a load must succeed before a show has
 * any effect.
 */
package com.selnorio.micro.client.h5game.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.mssp.MsspManager;
import com.selnorio.micro.client.h5game.mssp.bridge.AdBridge;
import com.selnorio.micro.client.h5game.utils.LogUtils;

/**
 * The Pangle counterpart of MsspManager for the gcbridge ad calls: reward video here, banners
 * through BannerAd and BannerExpressAd; every event goes to the callback as
 * {"method_code":N,"params":{"pos_id":...}}.
 */
public class AdResultBuilder {

    private static final String TAG = "AdResultBuilder";

    private static AdResultBuilder instance;

    /**
     * Set when a load succeeds and cleared by showRewardVideoAd; a second successful load replaces
     * an ad that was never shown.
     */
    private TTRewardVideoAd rewardVideoAd;

    public static AdResultBuilder getInstance() {
        if (instance == null)
            instance = new AdResultBuilder();
        return instance;
    }

    private AdResultBuilder() {
    }

    /**
     * Builds the result JSON and hands it to the callback, as MsspManager.sendCallback does.
     */
    public static String buildResult(int methodCode, String codeId, String msg, ResultCallback commonCallback,
                                     boolean isRemoveCallback) {
        // Returns whatever sendCallback returns. isRemoveCallback is false for every reward event,
        // so one callback receives the whole sequence, and true only for the banner params errors.
        return MsspManager.sendCallback(methodCode, codeId, msg, commonCallback, isRemoveCallback);
    }

    public void initRewardVideoAd(Activity activity, final String codeId, WebView webView,
                                  final ResultCallback commonCallback) {
        // Without an activity or web view the call returns silently, and the callback hears
        // nothing.
        if (null == activity || null == webView) {
            return;
        }
        if (TextUtils.isEmpty(codeId)) {
            // An empty codeId is reported as a reward params error with AdBridge.PARAMS_ERR as the
            // message, and no request is made.
            buildResult(AdBridge.METHOD_CODE_REWARD_PARAMS_ERROR, codeId, AdBridge.PARAMS_ERR, commonCallback, false);
            return;
        }
        // A new loader is created from the given activity on each call.
        TTAdNative adNative = AdSdkManager.getInstance().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.debug(TAG, "reward video error: " + code + ", " + message);
                // The SDK's message becomes msg; its numeric code appears only in the log.
                buildResult(AdBridge.METHOD_CODE_REWARD_AD_ERROR, codeId, message, commonCallback, false);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
                // The interaction listener is attached before METHOD_CODE_REWARD_AD_LOADED is
                // reported. A show started in response to that event therefore already reports
                // show, click, close and completion.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        buildResult(AdBridge.METHOD_CODE_REWARD_AD_SHOW, codeId, "", commonCallback, false);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        buildResult(AdBridge.METHOD_CODE_REWARD_AD_CLICK, codeId, "", commonCallback, false);
                    }

                    @Override
                    public void onAdClose() {
                        buildResult(AdBridge.METHOD_CODE_REWARD_AD_CLOSE, codeId, "", commonCallback, false);
                    }

                    @Override
                    public void onVideoComplete() {
                        buildResult(AdBridge.METHOD_CODE_REWARD_PLAY_COMPLETE, codeId, "", commonCallback, false);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // msg carries the verification flag as "true" or "false"; the reward
                        // amount and name are not passed on.
                        buildResult(AdBridge.METHOD_CODE_REWARD_VIDEO_VERIFY, codeId, String.valueOf(rewardVerify),
                                commonCallback, false);
                    }
                });
                buildResult(AdBridge.METHOD_CODE_REWARD_AD_LOADED, codeId, "", commonCallback, false);
            }

            @Override
            public void onRewardVideoCached() {
                // Reported separately from the load, and showRewardVideoAd does not wait for it: a
                // loaded ad can be shown before it is cached.
                buildResult(AdBridge.METHOD_CODE_REWARD_VIDEO_CACHED, codeId, "", commonCallback, false);
            }
        });
    }

    /**
     * Shows the loaded reward video once; without one nothing happens.
     */
    public void showRewardVideoAd(Activity activity) {
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
            rewardVideoAd = null;
        }
    }

    public void showBannerAd(Activity activity, RelativeLayout container, String codeId, WebView webView,
                             ResultCallback commonCallback) {
        // A null container or web view ends the call with no callback. The container is only
        // checked here; BannerAd receives the activity, webView, codeId and callback.
        if (null != container && null != webView) {
            if (TextUtils.isEmpty(codeId)) {
                buildResult(AdBridge.METHOD_CODE_BANNER_PARAMS_ERROR, codeId, AdBridge.PARAMS_ERR, commonCallback, true);
            } else {
                BannerAd.getInstance().showBannerAd(activity, webView, codeId, commonCallback);
            }
        }
    }

    public void dismissBannerAd(RelativeLayout container) {
        // The container argument is not used; closing is left to BannerAd.
        BannerAd.getInstance().closeBannerAd();
    }

    public void showBannerExpAd(Activity activity, RelativeLayout container, String codeId, WebView webView,
                                ResultCallback commonCallback) {
        if (null != container && null != webView) {
            if (TextUtils.isEmpty(codeId)) {
                // Same checks as showBannerAd, with the same banner params-error code for the
                // express banner.
                buildResult(AdBridge.METHOD_CODE_BANNER_PARAMS_ERROR, codeId, AdBridge.PARAMS_ERR, commonCallback, true);
            } else {
                BannerExpressAd.getInstance().showBannerExpressAd(activity, webView, codeId, commonCallback);
            }
        }
    }

    /**
     * BannerExpressAd keeps no close of its own: the rendered banner is taken out of the container
     * on the container's thread.
     */
    public void dismissBannerExpAd(final RelativeLayout container) {
        if (null != container) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    // Removes every child of the container, not only the banner view.
                    container.removeAllViews();
                }
            });
        }
    }
}
