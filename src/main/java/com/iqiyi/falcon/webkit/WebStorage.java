/*
 * Abstract per-origin storage manager the engine implements; reads answer later through
 * ValueCallback, while quota and deletion calls return nothing.
 */
package com.iqiyi.falcon.webkit;

import java.util.Map;

/** The web storage (databases, DOM storage) of each origin. */
public abstract class WebStorage {

    /**
     * Handed to quota callbacks; WebChromeClient's defaults pass the current quota back through
     * it.
     */
    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }

    public abstract void getOrigins(ValueCallback<Map> callback);

    public abstract void getUsageForOrigin(String origin, ValueCallback<Long> callback);

    public abstract void getQuotaForOrigin(String origin, ValueCallback<Long> callback);

    public abstract void setQuotaForOrigin(String origin, long quota);

    public abstract void deleteOrigin(String origin);

    public abstract void deleteAllData();
}
