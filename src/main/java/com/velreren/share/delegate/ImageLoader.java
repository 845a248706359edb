/*
 * Image loading hook supplied by the host; ImageLoaderUtils calls it, and results come back
 * through ImageLoadListener.
 */
package com.velreren.share.delegate;

import android.content.Context;

import com.velreren.share.image.ImageLoadListener;

/**
 * 图片加载接口
 */
public interface ImageLoader {
    void loadImage(Context context, String imgUrl, ImageLoadListener listener);
}
