/*
 * STAND-IN, not part of the app: plays the Pangle ad SDK (com.bytedance.sdk.openadsdk). The ad
 * service is not rebuilt; a native (self-rendered) ad: one plain coloured image written to the cache
 * directory, a logo bitmap, and the views the app registers report the show (once in a window)
 * and taps.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private static final int MAX_IMAGE_WIDTH = 216;

    private final String codeId;
    private final TTImage image;

    TTNativeAd(Context context, AdSlot slot) {
        codeId = slot.getCodeId();
        int width = Math.min(Math.max(slot.getImgAcceptedWidth(), 1), MAX_IMAGE_WIDTH);
        int height = slot.getImgAcceptedWidth() > 0
                ? width * slot.getImgAcceptedHeight() / slot.getImgAcceptedWidth() : width;
        Bitmap bitmap = StandInCreative.image(width, height, Color.rgb(0xd0, 0x3f, 0x3f));
        String url = Uri.fromFile(StandInCreative.imageFile(context, "tt_native_" + codeId + ".png", bitmap)).toString();
        image = new TTImage(width, height, url);
    }

    public String getTitle() {
        return "ad " + codeId;
    }

    public Bitmap getAdLogo() {
        return StandInCreative.image(24, 12, Color.GRAY);
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(image);
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity);
    }

    /**
     * dislikeView gets no listener here. The SDK wires it to the ad's dislike handling.
     */
    public void registerViewForInteraction(ViewGroup root, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final AdInteractionListener listener) {
        for (View v : creativeViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdCreativeClick(view, TTNativeAd.this);
                }
            });
        }
        // a view in both lists reports the plain click
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(view, TTNativeAd.this);
                }
            });
        }
        StandInCreative.whenShown(root, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }
}
