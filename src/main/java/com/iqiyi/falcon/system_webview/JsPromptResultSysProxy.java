/*
 * Lets Falcon code answer a JavaScript prompt by forwarding confirm, with or without a typed
 * value, and cancel to the platform JsPromptResult.
 */
package com.iqiyi.falcon.system_webview;

import com.iqiyi.falcon.webkit.JsPromptResult;

class JsPromptResultSysProxy extends JsPromptResult {
    private final android.webkit.JsPromptResult mSysJsPromptResult;

    public void confirm(String value) {
        mSysJsPromptResult.confirm(value);
    }

    public final void cancel() {
        mSysJsPromptResult.cancel();
    }

    public final void confirm() {
        mSysJsPromptResult.confirm();
    }

    public JsPromptResultSysProxy(android.webkit.JsPromptResult jsPromptResult) {
        // The base class receives null. Each answer goes to mSysJsPromptResult instead.
        super(null);
        mSysJsPromptResult = jsPromptResult;
    }

}
