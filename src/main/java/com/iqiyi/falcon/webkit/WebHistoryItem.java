/*
 * Abstract read-only history entry the engine supplies; clone is protected and returns the
 * covariant type, so only subclasses make copies.
 */
package com.iqiyi.falcon.webkit;

import android.graphics.Bitmap;

/** One entry of a WebView's history. */
public abstract class WebHistoryItem implements Cloneable {
    public abstract int getId();

    public abstract String getUrl();

    public abstract String getOriginalUrl();

    public abstract String getTitle();

    public abstract Bitmap getFavicon();

    protected abstract WebHistoryItem clone();
}
