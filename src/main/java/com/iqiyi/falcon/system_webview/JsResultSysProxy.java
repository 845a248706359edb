/*
 * Forwards confirm and cancel for a JavaScript alert, confirm or beforeunload dialog to the
 * platform JsResult.
 */
package com.iqiyi.falcon.system_webview;

import com.iqiyi.falcon.webkit.JsResult;

class JsResultSysProxy extends JsResult {
    private final android.webkit.JsResult mSysResult;

    public final void cancel() {
        mSysResult.cancel();
    }

    public final void confirm() {
        mSysResult.confirm();
    }

    public JsResultSysProxy(android.webkit.JsResult result) {
        // The base class receives null. Both answers go to mSysResult.
        super(null);
        this.mSysResult = result;
    }
}
