/*
 * STAND-IN, not part of the app: plays the Tencent GDT ad SDK (com.qq.e): a banner view. The ad
 * service is not rebuilt: every load succeeds with a plain coloured creative, the view reports its
 * exposure once it is in a window, a tap reports a click, and the refresh interval reloads it.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;
    private int refreshSeconds;
    private boolean received;
    private boolean destroyed;

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            loadAD();
        }
    };

    /**
     * appId and posId are ignored here; the SDK requests the ad with them.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setBackgroundColor(Color.rgb(0x3f, 0x8f, 0xd0));
        setMinimumHeight(50);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        });
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.removeCallbacks(reload);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                received = true;
                if (listener != null) {
                    listener.onADReceiv();
                }
                if (isAttachedToWindow() && listener != null) {
                    listener.onADExposure();
                }
                if (refreshSeconds > 0) {
                    handler.postDelayed(reload, refreshSeconds * 1000L);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (received && !destroyed && listener != null) {
            listener.onADExposure();
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
