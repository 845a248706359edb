/*
 * Routes named calls from the game bridge to an AdBridge. invoke matches the function name and
 * forwards the raw param string, plus the result callback for calls that load or show something.
 * Plain names and their "tt_" counterparts map to different AdBridge methods. setAdInterface must
 * be called before any call with a non-empty name.
 */
package com.selnorio.micro.client.h5game.bridge;

import android.text.TextUtils;

import com.iqiyi.gcbridge.common.CommonInvoker;
import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.mssp.bridge.AdBridge;
import com.selnorio.micro.client.h5game.utils.LogUtils;

public class CommonProc implements CommonInvoker {
    private static final String TAG = "CommonProc";
    /**
     * Stays null until setAdInterface is called; while it is null, invoke throws on any non-empty
     * name.
     */
    private AdBridge adInterface;
    public void setAdInterface(AdBridge adInterface) {
        this.adInterface = adInterface;
    }

    @Override
    public void invoke(String funName, String param, ResultCallback commonCallback) {
        // The log line includes the full param string and the callback on every call, even calls
        // that are later ignored.
        LogUtils.debug(TAG, "invoke" + " funName : " + funName + ", param : " + param + ", commonCallback : " + commonCallback);
        // A null or empty name returns before the adInterface check, so such calls never throw.
        if (TextUtils.isEmpty(funName)) {
            return;
        }
        if (adInterface == null) {
            throw  new RuntimeException("mAdInterface is null ,setAdInterface must invoke");
        }
        // Five cases pass commonCallback on: the init, showBannerAd and request calls. The rest
        // forward only param. For example, "tt_showBannerAd" with param p calls requestBanner(p,
        // commonCallback), while "tt_dismissBannerAd" calls dismissBanner(p) and drops the
        // callback.
        switch (funName) {
            case "initRewardVideoAD":
                adInterface.initRewardVideoAD(param, commonCallback);
                break;
            case "showRewardVideoAD":
                adInterface.showRewardVideoAD(param);
                break;
            case "showBannerAd":
                adInterface.showBannerAd(param, commonCallback);
                break;
            case "dismissBannerAd":
                adInterface.dismissBannerAd(param);
                break;
            case "tt_initRewardVideoAD":
                adInterface.requestRewardVideo(param, commonCallback);
                break;
            case "tt_showRewardVideoAD":
                adInterface.playRewardVideo(param);
                break;
            case "tt_showBannerAd":
                adInterface.requestBanner(param, commonCallback);
                break;
            case "tt_dismissBannerAd":
                adInterface.dismissBanner(param);
                break;
            case "tt_showBannerExpAd":
                adInterface.requestBannerExp(param, commonCallback);
                break;
            case "tt_dismissBannerExpAd":
                adInterface.dismissBannerExp(param);
                break;
            // Unknown names fall through silently, with no callback and no error.
            default:
                break;

        }
    }
}
