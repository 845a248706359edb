/*
 * STAND-IN, not part of the app: plays the Pangle ad SDK (com.bytedance.sdk.openadsdk). The ad
 * service is not rebuilt; the views, images and video dialogs its ads show: plain coloured shapes.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class StandInCreative {
    static final long VIDEO_MILLIS = 15000;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInCreative() {
    }

    /** A banner: reports its show once in a window, a tap as a click, its close mark as a dislike. */
    static View banner(Context context, final Runnable onShow, final Runnable onClick, final Runnable onDislike) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0xd0, 0xd0, 0x3f));
        view.setMinimumHeight(80);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        TextView close = new TextView(context);
        close.setText("×");
        view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislike.run();
            }
        });
        whenShown(view, onShow);
        return view;
    }

    /** The show is reported on the main thread after the view is in a window (it draws on the next frame). */
    static void whenShown(View view, final Runnable onShow) {
        if (view.isAttachedToWindow()) {
            MAIN.post(onShow);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                MAIN.post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    static Bitmap image(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes an image to the cache directory and returns its file. */
    static File imageFile(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /**
     * A full-screen "video": reports its show, a tap as a click, the end after VIDEO_MILLIS and the
     * close when dismissed.
     */
    static void playVideo(Activity activity, Runnable onShow, final Runnable onClick, final Runnable onEnd,
                          final Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        View video = new View(activity);
        video.setBackgroundColor(Color.rgb(0x3f, 0xd0, 0xd0));
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                MAIN.removeCallbacks(onEnd);
                onClose.run();
            }
        });
        dialog.show();
        onShow.run();
        MAIN.postDelayed(onEnd, VIDEO_MILLIS);
    }
}
