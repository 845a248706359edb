package com.iqiyi.falcon.webkit;

import android.content.pm.PackageInfo;

import com.iqiyi.falcon.system_webview.WebViewFactorySystemProvider;

/**
 * Hands every falcon WebView its provider. The provider here is the system one, which runs the
 * pages in Android's own WebView; no Falcon runtime package is loaded.
 */
public final class WebViewFactory {

    /**
     * Guarded by the class lock; made on the first request and after each updateProvider.
     */
    private static WebViewFactoryProvider sProviderInstance;

    private WebViewFactory() {
    }

    public static synchronized WebViewFactoryProvider getProvider() {
        if (sProviderInstance == null) {
            // Always the system provider; updateProvider only makes a fresh one.
            sProviderInstance = new WebViewFactorySystemProvider();
        }
        return sProviderInstance;
    }

    /** Drops the provider, so the next WebView or service asks for it anew. */
    public static synchronized void updateProvider() {
        sProviderInstance = null;
    }

    /** The Falcon runtime package in use, or null when pages run on the system WebView. */
    public static PackageInfo getLoadedPackageInfo() {
        // Always null here.
        return null;
    }
}
