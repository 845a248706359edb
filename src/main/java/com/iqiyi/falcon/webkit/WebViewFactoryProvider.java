/*
 * Stands between each falcon WebView and the engine that runs it: WebViewFactory caches one
 * instance, createWebView builds the engine of one view, and the other getters hand out services
 * shared by every view. Statics gathers the engine calls that need no view.
 */
package com.iqiyi.falcon.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Makes the engine of each WebView and keeps the engine's global services. */
public interface WebViewFactoryProvider {

    /** The engine's static WebView methods. */
    interface Statics {
        String findAddress(String addr);

        String getDefaultUserAgent(Context context);

        void setWebContentsDebuggingEnabled(boolean enable);

        void clearClientCertPreferences(Runnable onCleared);

        void freeMemoryForTests();

        void enableSlowWholeDocumentDraw();

        /**
         * Turns the file chooser activity's resultCode and returned Intent into the chosen files'
         * URIs.
         */
        Uri[] parseFileChooserResult(int resultCode, Intent intent);
    }

    Statics getStatics();

    WebViewProvider createWebView(WebView webView, WebView.PrivateAccess privateAccess);

    GeolocationPermissions getGeolocationPermissions();

    CookieManager getCookieManager();

    WebIconDatabase getWebIconDatabase();

    WebStorage getWebStorage();

    WebViewDatabase getWebViewDatabase(Context context);

    TokenBindingService getTokenBindingService();

    ServiceWorkerController getServiceWorkerController();
}
