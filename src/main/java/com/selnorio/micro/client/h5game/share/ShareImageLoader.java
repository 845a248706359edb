/*
 * Loads share images as Bitmaps with Glide and hands the result to the share component's listener.
 */
package com.selnorio.micro.client.h5game.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velreren.share.delegate.ImageLoader;
import com.velreren.share.image.ImageLoadListener;

import org.velreren.net.ServerOverride;

/**
 * 分享图片加载（Glide）
 */
public class ShareImageLoader implements ImageLoader {
    @Override
    public void loadImage(Context context, final String imgUrl, final ImageLoadListener listener) {
        // The request uses the URL after ServerOverride.apply, but both callbacks pass back the
        // original imgUrl, so the listener can match a result to the URL it asked for.
        Glide.with(context).load(ServerOverride.apply(imgUrl)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                listener.onLoadSuccess(imgUrl, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onLoadFailed(imgUrl);
            }
        });
    }
}
