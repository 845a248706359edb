/*
 * STAND-IN, not part of the app: plays the Pangle ad SDK (com.bytedance.sdk.openadsdk). The ad
 * service is not rebuilt; the manager creates a TTAdNative loader for a context.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
