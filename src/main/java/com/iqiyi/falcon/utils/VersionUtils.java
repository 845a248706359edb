package com.iqiyi.falcon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.falcon.webkit.WebViewFactory;

/** The versions reported with update requests and statistics. */
public class VersionUtils {

    /** The version of this Falcon SDK. */
    public static int getSDKVersion(Context context) {
        // A compile-time constant, whatever the context.
        return FalconSDKVersionConstants.FALCON_VERSION;
    }

    /** The version of the Falcon runtime that runs the WebView's pages; 0 on the system WebView. */
    public static int getCoreVersion(WebView webView) {
        // Read from whatever package WebViewFactory loaded, so it is the same for every WebView.
        PackageInfo loaded = WebViewFactory.getLoadedPackageInfo();
        return loaded == null ? 0 : loaded.versionCode;
    }
}
