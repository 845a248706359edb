/*
 * STAND-IN, not part of the app: plays the Tencent GDT ad SDK (com.qq.e): an interstitial ad. The
 * ad service is not rebuilt: every load succeeds; the ad shows as a full-screen dialog or as a
 * popup dialog holding a plain coloured creative; a tap reports a click, closing reports the close.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private Dialog dialog;
    private boolean destroyed;

    /**
     * appId and posId are ignored here; the SDK requests the ad with them.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onADReceive();
                }
            }
        });
    }

    public void show() {
        open(new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen));
    }

    public void showAsPopupWindow() {
        open(new Dialog(activity));
    }

    public void closePopupWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
        closePopupWindow();
    }

    private void open(Dialog d) {
        if (destroyed || activity.isFinishing()) {
            return;
        }
        closePopupWindow();
        dialog = d;
        View creative = new View(activity);
        creative.setBackgroundColor(Color.rgb(0xd0, 0x8f, 0x3f));
        creative.setMinimumHeight(300);
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        });
        d.setContentView(creative);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (listener != null) {
                    listener.onADClosed();
                }
            }
        });
        d.show();
        // the window opens after the call returns
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADOpened();
                    listener.onADExposure();
                }
            }
        });
    }
}
