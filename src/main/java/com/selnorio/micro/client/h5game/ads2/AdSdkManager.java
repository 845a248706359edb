package com.selnorio.micro.client.h5game.ads2;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the Pangle ad SDK once for the application and creates the ad loaders the ads2 classes
 * use.
 */
public class AdSdkManager {

    private static AdSdkManager instance;

    /**
     * Static and separate from getInstance; createAdNative goes through the TTAdSdk that this
     * configures.
     */
    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .build());
    }

    public static AdSdkManager getInstance() {
        if (instance == null)
            instance = new AdSdkManager();
        return instance;
    }

    private AdSdkManager() {
    }

    /**
     * The loader is bound to the given activity.
     */
    public TTAdNative createAdNative(Activity activity) {
        return TTAdSdk.getAdManager().createAdNative(activity);
    }
}
