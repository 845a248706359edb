/*
 * Exposes the platform back/forward list through the Falcon WebBackForwardList type. Index and
 * size queries are forwarded, and history items are wrapped on demand. Each call builds a new
 * WebHistoryItemWrapper, which reads the URL, title and favicon from the platform item. The
 * wrapper fetches the item id by reflection through InvokeHelper.
 */
package com.iqiyi.falcon.system_webview;

import android.graphics.Bitmap;

import com.iqiyi.falcon.utils.InvokeHelper;
import com.iqiyi.falcon.webkit.WebBackForwardList;
import com.iqiyi.falcon.webkit.WebHistoryItem;

class WebBackForwardListSysImpl extends WebBackForwardList {
    private final android.webkit.WebBackForwardList mSysBackForwardList;

    public WebBackForwardListSysImpl(android.webkit.WebBackForwardList sysBackForwardList) {
        this.mSysBackForwardList = sysBackForwardList;
    }

    /**
     * A new wrapper is built on every call, so items cannot be compared by reference. A null
     * platform item yields null instead of a wrapper.
     */
    public WebHistoryItem getCurrentItem() {

        android.webkit.WebHistoryItem item = mSysBackForwardList.getCurrentItem();
        return item == null ? null : new WebHistoryItemWrapper(item);

    }

    public int getCurrentIndex() {
        return mSysBackForwardList.getCurrentIndex();
    }

    /**
     * The valid index range is the platform's, 0 to getSize() - 1. The platform item is wrapped as
     * returned.
     */
    public WebHistoryItem getItemAtIndex(int index) {
        return new WebHistoryItemWrapper(mSysBackForwardList.getItemAtIndex(index));
    }

    public int getSize() {
        return mSysBackForwardList.getSize();
    }

    /**
     * The clone wraps the same platform list object instead of copying it.
     */
    protected WebBackForwardList clone() {
        return new WebBackForwardListSysImpl(mSysBackForwardList);
    }

    /**
     * A thin view over one platform WebHistoryItem. Every getter reads the held item at call time.
     */
    static class WebHistoryItemWrapper extends WebHistoryItem {
        final android.webkit.WebHistoryItem historyItem;

        public WebHistoryItemWrapper(android.webkit.WebHistoryItem item) {
            historyItem = item;
        }

        @Override
        public int getId() {
            // getId is reached by reflection. Unboxing the result means a null return throws
            // NullPointerException, and a non-Integer return throws ClassCastException.
            return (Integer) InvokeHelper.invoke(historyItem, "getId");
        }

        @Override
        public String getUrl() {
            return historyItem.getUrl();
        }

        @Override
        public String getOriginalUrl() {
            return historyItem.getOriginalUrl();
        }

        @Override
        public String getTitle() {
            return historyItem.getTitle();
        }

        @Override
        public Bitmap getFavicon() {
            return historyItem.getFavicon();
        }

        @Override
        protected WebHistoryItem clone() {
            // The clone shares the same platform item.
            return new WebHistoryItemWrapper(historyItem);
        }
    }

}
