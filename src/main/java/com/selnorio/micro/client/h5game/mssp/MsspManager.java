/*
 * Links ad requests from a web game to the ad SDK. It asks factory singletons to load banner or
 * reward video ads and turns each SDK event into a JSON message that goes back through a
 * ResultCallback. Each message carries a numeric method code and the ad place id: 20-26 for
 * banners and 10-17 for reward video. Among these, only banner codes 20, 21 and 26 set the remove
 * flag. A request with a null container, activity or webView is dropped without any callback, and
 * the webView is otherwise unused here.
 */
package com.selnorio.micro.client.h5game.mssp;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.mssp.factory.BannerAdFactory;
import com.selnorio.micro.client.h5game.mssp.factory.RewardVideoAdFactory;
import com.selnorio.micro.client.h5game.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理类
 * */

public class MsspManager {

    /**
     * Replaced by every accepted showRewardVideoAd call.
     */
    private ResultCallback callback;

    private MsspManager(){}

    /**
     * The JVM initializes this holder, and so the instance, on the first getInstance call. Class
     * initialization is thread-safe, so no lock is needed.
     */
    private static class SingletonHolder{
        private final static MsspManager instance = new MsspManager();
    }

    public static final MsspManager getInstance() {
        return MsspManager.SingletonHolder.instance;
    }

    ////////////////////////////////////////////////////
    ////////////////////BannerAd////////////////////////
    ////////////////////////////////////////////////////

    public void showBannerAd(final RelativeLayout container, final String adPlaceId, final WebView webView, final ResultCallback commonCallback){
        // Entry point for banners. It checks the input, then either reports a parameter error or
        // starts a load whose events arrive later through the listener.
        LogUtils.debug(TAG, "showBannerAd:container = " + container + ", adPlaceId = " + adPlaceId);

        // If either is null, nothing is loaded and the game gets no callback at all.
        if (null != container && null != webView) {

            // A null or empty id sends code 20 with a message and the remove flag set, and no load
            // is started.
            if (TextUtils.isEmpty(adPlaceId)) {
                String callbackString = sendCallback(20, adPlaceId, "params is error!", commonCallback,true);
                LogUtils.debug(TAG, "javascript:onParamsError()" + callbackString);
            } else {

                //请求网络加载图片
                BannerAdFactory.getInstance().loadBanner(container, 0, adPlaceId, new com.baidu.mobads.a_2() {
                    // Each listener method below sends one fixed code: 22, 23, 24, 21 (with the
                    // SDK's string as msg), 25 and 26, in that order.
                    @Override
                    public void a(AdView adView) {
                        //广告条加载并缓存完成
                        String callbackString = sendCallback(22, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onBannerADReceiv('" + callbackString);
                    }

                    @Override
                    public void a(JSONObject jsonObject) {
                        //广告载入并曝光
                        String callbackString = sendCallback(23, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onBannerADShow('" + callbackString);
                    }

                    @Override
                    public void b(JSONObject jsonObject) {
                        //用户点击了广告
                        String callbackString = sendCallback(24, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onBannerADClicked('" + callbackString);
                    }

                    @Override
                    public void a(String s) {
                        //广告加载失败
                        String callbackString = sendCallback(21, adPlaceId, s, commonCallback,true);
                        LogUtils.debug(TAG, "javascript:onNoBannerAD('" + callbackString);
                    }

                    @Override
                    public void a() {
                        //广告切换
                        String callbackString = sendCallback(25, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onBannerADSwitch('" + callbackString);
                    }

                    @Override
                    public void c(JSONObject jsonObject) {
                        //广告曝光后关闭
                        String callbackString = sendCallback(26, adPlaceId, "", commonCallback, true);
                        LogUtils.debug(TAG, "javascript:onBannerADClosed('" + callbackString + "')");
                    }
                });
            }
        }
    }


    public void clearBannerAd(final RelativeLayout container) {

        if (null != container) {

            // Posting queues the removal on the container's UI thread, so callers on any thread
            // can use this method. Release runs only after the views are gone.
            container.post(new Runnable() {
                @Override
                public void run() {
                    container.removeAllViews();
                    releaseBannerAd(container);
                }
            });
        }
    }


    public void releaseBannerAd(RelativeLayout container) {
        BannerAdFactory.getInstance().dismissBanner(container);
    }

    ////////////////////////////////////////////////////
    ////////////////////RewardVideoAd////////////////////
    ////////////////////////////////////////////////////

    public void showRewardVideoAd(final Activity activity, final String adPlaceId, final WebView webView, final ResultCallback commonCallback) {

        // Unlike showBannerAd, this path stores the callback and never sets the remove flag, even
        // on parameter errors or failures.
        if (null != activity && null != webView) {

            // This runs before the id check, so even a rejected request replaces the stored
            // callback.
            this.callback = commonCallback;

            if (TextUtils.isEmpty(adPlaceId)) {

                String callbackString = sendCallback(10, adPlaceId, "params is error!", commonCallback,false);
                LogUtils.debug(TAG, "javascript:onParamsError('" + callbackString);

            } else {

                // SDK events map to codes 11-17. Only onAdFailed passes a reason string; download
                // failure 11 carries no msg.
                RewardVideoAdFactory.getInstance().requestAd(activity, adPlaceId, new RewardVideoAd.RewardVideoAdListener() {

                    @Override
                    public void onAdShow() {
                        //视频展示成功的回调
                        String callbackString = sendCallback(14, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onRewardADShow('" + callbackString);
                    }

                    @Override
                    public void onAdClick() {
                        //激励视频广告成功点击
                        String callbackString = sendCallback(15, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onRewardADClick('" + callbackString);
                    }

                    @Override
                    public void onAdClose(float v) {
                        //激励视频广告成功点击了关闭按钮
                        String callbackString = sendCallback(16, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onRewardADClose('" + callbackString);
                    }

                    @Override
                    public void onAdFailed(String s) {
                        //请求广告失败的回调，广告失败原因通过s参数给出
                        String callbackString = sendCallback(13, adPlaceId, s, commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onRewardADError('" + callbackString);
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        //激励视频广告素材下载完成回调
                        String callbackString = sendCallback(12, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onRewardVideoCached('" + callbackString);
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        //激励视频广告素材下载失败回调
                        String callbackString = sendCallback(11, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onRewardADError('" + callbackString);
                    }

                    @Override
                    public void playCompletion() {
                        //激励视频广告播放完成回调
                        String callbackString = sendCallback(17, adPlaceId, "", commonCallback,false);
                        LogUtils.debug(TAG, "javascript:onRewardVideoComplete('" + callbackString);
                    }
                });

            }
        }
    }

    public void releaseRewardVideoAd(Activity activity) {
        // Calls the factory's showAd for this activity and does nothing else.
        RewardVideoAdFactory.getInstance().showAd(activity);
    }

    /**
     * @param
     * methodCode                   方法码
     * adPlaceId                    广告PlaceId
     * msg
     * commonCallback               回调
     * isRemoveCallback             是否回调后移除
     * */

    public static String sendCallback(int methodCode, String adPlaceId, String msg, ResultCallback commonCallback, boolean isRemoveCallback) {

        // Stays empty if JSON building throws. In that case onResult is never reached, so the game
        // gets nothing.
        String callback = "";

        try {
            JSONObject json = new JSONObject();
            // Message shape: code 22 for place "p1" gives
            // {"method_code":22,"params":{"pos_id":"p1"}}. A non-empty msg adds "msg" inside
            // params.
            json.put(MSSP_METHOD, methodCode);

            JSONObject json1 = new JSONObject();
            // Under org.json, putting a null value removes the key, so a null id leaves params as
            // {}.
            json1.put(AD_POS_ID, adPlaceId);

            if (!TextUtils.isEmpty(msg)) {
                json1.put(MSG, msg);
            }

            json.put(PARAMS, json1);

            callback = json.toString();
            // commonCallback must be non-null. Only JSONException is caught, so a
            // NullPointerException here reaches the caller.
            commonCallback.onResult(callback, isRemoveCallback);

        } catch (JSONException e) {
            LogUtils.error(TAG, "getCallbackString, e = " + e);
            e.printStackTrace();
        }

        return callback;
    }


    /**
     * JSON keys that the game side reads from each message.
     */
    private final static String MSSP_METHOD = "method_code";
    private final static String PARAMS = "params";
    private final static String AD_POS_ID = "pos_id"; //adPlaceId
    private final static String MSG = "msg";
    public static final String TAG = "MSSPManager";

}
