package com.iqiyi.falcon.webkit;

/** The history of a WebView, as copyBackForwardList gives it. */
public abstract class WebBackForwardList implements Cloneable {
    /**
     * The entry at getCurrentIndex().
     */
    public abstract WebHistoryItem getCurrentItem();

    public abstract int getCurrentIndex();

    /**
     * index runs from 0 to getSize() - 1.
     */
    public abstract WebHistoryItem getItemAtIndex(int index);

    public abstract int getSize();

    /**
     * A copy that later navigation leaves unchanged.
     */
    protected abstract WebBackForwardList clone();
}
