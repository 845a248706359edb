/*
 * Forwards image load requests to the host's ImageLoader from ShareDelegate. When no loader is
 * set, it logs a debug message and returns without calling the listener.
 */
package com.velreren.share.image;

import android.content.Context;

import com.velreren.share.debug.DebugLog;
import com.velreren.share.delegate.ShareDelegate;

/**
 * 图片加载器
 */
public class ImageLoaderUtils {

    /**
     * Prefix passed as the debug log tag.
     */
    public static final String TAG = "ImageLoaderUtils: ";

    public static void loadImage(Context context, String imgUrl, ImageLoadListener listener) {
        ShareDelegate delegate = ShareDelegate.getInstance();
        if (delegate == null || delegate.getImageLoader() == null) {
            DebugLog.log(TAG, "ShareDelegate is null or not init IImageLoader");
            return;
        }

        delegate.getImageLoader().loadImage(context, imgUrl, listener);
    }
}
