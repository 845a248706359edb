/*
 * STAND-IN, not part of the app: plays the Tencent GDT ad SDK (com.qq.e): a reward video. The ad
 * service is not rebuilt: every load succeeds and caches at once, the ad expires 30 minutes after
 * it loaded (elapsedRealtime clock), showing opens a full-screen dialog whose "video" ends after
 * VIDEO_MILLIS with the reward; a tap reports a click, closing reports the close. Like the SDK, it
 * shows the ad and calls the listener on the main thread, whichever thread asks.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class RewardVideoAD {
    public static final long VIDEO_MILLIS = 15000;
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    /**
     * appId and posId are ignored here, so every placement plays the same ad; the SDK uses them to
     * name the app and the ad slot it loads from.
     */
    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                expireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MILLIS;
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
    }

    private void play() {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        View video = new View(activity);
        video.setBackgroundColor(Color.rgb(0x8f, 0x3f, 0xd0));
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClick();
            }
        });
        dialog.setContentView(video);
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                listener.onReward();
                listener.onVideoComplete();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                handler.removeCallbacks(end);
                listener.onADClose();
            }
        });
        dialog.show();
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(end, VIDEO_MILLIS);
    }
}
