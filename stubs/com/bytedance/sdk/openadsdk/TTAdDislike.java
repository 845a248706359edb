/*
 * STAND-IN, not part of the app: plays the Pangle ad SDK (com.bytedance.sdk.openadsdk). The ad
 * service is not rebuilt; the dislike dialog lists reasons; picking one reports it, cancelling reports
 * the cancel.
 */
package com.bytedance.sdk.openadsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TTAdDislike {
    static final String[] REASONS = {"not interested", "seen too often"};

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }

    private final Context context;
    private DislikeInteractionCallback callback;

    TTAdDislike(Context context) {
        this.context = context;
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(context)
                .setItems(REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onSelected(which, REASONS[which]);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }
}
