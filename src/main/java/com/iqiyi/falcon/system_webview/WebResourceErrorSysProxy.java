/*
 * Exposes a platform WebResourceError through the Falcon type, answering getErrorCode and
 * getDescription from the wrapped error.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.os.Build;

import com.iqiyi.falcon.webkit.WebResourceError;

/**
 * The platform WebResourceError type needs Marshmallow. The constructor is package-private, so
 * only this package builds these proxies.
 */
@TargetApi(Build.VERSION_CODES.M)
class WebResourceErrorSysProxy
        extends WebResourceError {
    private final android.webkit.WebResourceError mSysError;

    WebResourceErrorSysProxy(android.webkit.WebResourceError sysError) {
        this.mSysError = sysError;
    }

    @Override
    public int getErrorCode() {
        return mSysError.getErrorCode();
    }

    @Override
    public CharSequence getDescription() {
        return mSysError.getDescription();
    }
}
