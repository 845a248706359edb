/*
 * Presents a platform WebResourceRequest through the Falcon WebResourceRequest interface. Each
 * getter reads the wrapped platform request at call time. isRedirect is the only method that
 * depends on the SDK level.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import com.iqiyi.falcon.webkit.WebResourceRequest;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class WebResourceRequestSysProxy
        implements WebResourceRequest {
    private final android.webkit.WebResourceRequest mSysRequest;

    WebResourceRequestSysProxy(android.webkit.WebResourceRequest request) {
        this.mSysRequest = request;
    }

    @Override
    public Uri getUrl() {
        return mSysRequest.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return mSysRequest.isForMainFrame();
    }

    @Override
    public boolean hasGesture() {
        return mSysRequest.hasGesture();
    }

    @Override
    public String getMethod() {
        return mSysRequest.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // The header map is returned as the platform gives it.
        return mSysRequest.getRequestHeaders();
    }

    @Override
    public boolean isRedirect() {
        // The platform isRedirect exists only from Nougat. Below that the proxy answers false, so
        // on older devices a redirect looks the same as a first request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return mSysRequest.isRedirect();
    }
}
