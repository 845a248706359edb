/*
 * Turns a Falcon ValueCallback into a platform ValueCallback, so that each value the platform
 * delivers reaches the Falcon callback unchanged.
 */
package com.iqiyi.falcon.system_webview;

import android.webkit.ValueCallback;

class ValueCallbackFalconProxy<T> implements ValueCallback<T> {


    private final com.iqiyi.falcon.webkit.ValueCallback<T> mFalconValueCallback;

    public ValueCallbackFalconProxy(com.iqiyi.falcon.webkit.ValueCallback<T>  valueCallback) {
        this.mFalconValueCallback = valueCallback;
    }

    public void onReceiveValue(T  value) {
        mFalconValueCallback.onReceiveValue(value);
    }
}
