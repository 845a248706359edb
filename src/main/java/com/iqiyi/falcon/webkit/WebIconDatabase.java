/*
 * Abstract favicon store the engine implements; open takes a path and close ends use, and icon
 * requests keyed by page URL deliver their bitmaps later through IconListener.
 */
package com.iqiyi.falcon.webkit;

import android.content.ContentResolver;
import android.graphics.Bitmap;

/** The favicons of visited pages. */
public abstract class WebIconDatabase {

    public interface IconListener {
        void onReceivedIcon(String url, Bitmap icon);
    }

    public abstract void open(String path);

    public abstract void close();

    public abstract void removeAllIcons();

    public abstract void requestIconForPageUrl(String url, IconListener listener);

    public abstract void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener);

    public abstract void retainIconForPageUrl(String url);

    public abstract void releaseIconForPageUrl(String url);
}
