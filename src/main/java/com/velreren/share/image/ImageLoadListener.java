/*
 * Load outcome callbacks: a failure with the URL, or the URL with its Bitmap.
 */
package com.velreren.share.image;

import android.graphics.Bitmap;

/**
 * 图片加载监听回调接口
 */
public interface ImageLoadListener {
    void onLoadFailed(String imgUrl);

    void onLoadSuccess(String imgUrl, Bitmap bitmap);
}
