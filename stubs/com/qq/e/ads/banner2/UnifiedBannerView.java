/*
 * STAND-IN, not part of the app: plays the Tencent GDT ad SDK (com.qq.e): the unified banner view,
 * which behaves as the stand-in BannerView and reports to a UnifiedBannerADListener.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends BannerView {

    public UnifiedBannerView(Activity activity, String appId, String posId, final UnifiedBannerADListener listener) {
        super(activity, ADSize.BANNER, appId, posId);
        setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                listener.onNoAD(adError);
            }

            @Override
            public void onADReceiv() {
                listener.onADReceive();
            }

            @Override
            public void onADExposure() {
                listener.onADExposure();
            }

            @Override
            public void onADClicked() {
                listener.onADClicked();
            }

            @Override
            public void onADClosed() {
                listener.onADClosed();
            }
        });
    }
}
