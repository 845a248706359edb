/*
 * Lazily created process-wide singleton whose only work is forwarding sync to the current
 * CookieManager's flush.
 */
package com.iqiyi.falcon.webkit;

import android.content.Context;

/** The old way to write cookies to storage: sync() flushes the CookieManager. */
public final class CookieSyncManager {

    private static CookieSyncManager sRef;

    private CookieSyncManager() {
    }

    /**
     * Both static methods lock the class; createInstance has to run before any getInstance call,
     * or that call throws.
     */
    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sRef == null) {
            sRef = new CookieSyncManager();
        }
        return sRef;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (sRef == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return sRef;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}
