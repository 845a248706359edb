/*
 * Turns a platform ValueCallback into a Falcon ValueCallback. A value passed back by Falcon code
 * reaches the platform unchanged; this is how file chooser and visited-history answers return.
 */
package com.iqiyi.falcon.system_webview;

import com.iqiyi.falcon.webkit.ValueCallback;

class ValueCallbackSysProxy<T> implements ValueCallback<T> {

    private final android.webkit.ValueCallback<T> mSysValueCallback;

    public ValueCallbackSysProxy(android.webkit.ValueCallback<T>  valueCallback) {
        this.mSysValueCallback = valueCallback;
    }

    public void onReceiveValue(T  value) {
        mSysValueCallback.onReceiveValue(value);
    }
}
