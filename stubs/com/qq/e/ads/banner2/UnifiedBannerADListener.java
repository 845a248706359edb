/*
 * STAND-IN, not part of the app: plays the Tencent GDT ad SDK (com.qq.e): the unified banner
 * listener.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError adError);

    void onADReceive();

    void onADExposure();

    void onADClicked();

    void onADClosed();
}
