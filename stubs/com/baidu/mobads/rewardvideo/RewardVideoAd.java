/*
 * STAND-IN, not part of the app: plays the Baidu MSSP ad SDK (com.baidu.mobads): a reward video.
 * The ad service is not rebuilt: every load succeeds and the video is downloaded at once; show()
 * opens a full-screen dialog whose "video" plays for VIDEO_MILLIS; a tap reports a click, closing
 * reports the close with the share of the video played. A shown video must be loaded again.
 */
package com.baidu.mobads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class RewardVideoAd {
    public static final long VIDEO_MILLIS = 15000;

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final RewardVideoAdListener listener;
    private boolean ready;

    /**
     * The ad place id is ignored here, unlike the Baidu SDK, which requests the ad for that id.
     */
    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        final long start = SystemClock.uptimeMillis();
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        View video = new View(context);
        video.setBackgroundColor(Color.rgb(0xd0, 0x3f, 0x8f));
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        dialog.setContentView(video);
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                listener.playCompletion();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                handler.removeCallbacks(end);
                listener.onAdClose(Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) VIDEO_MILLIS));
            }
        });
        dialog.show();
        listener.onAdShow();
        handler.postDelayed(end, VIDEO_MILLIS);
    }
}
