package com.iqiyi.gcbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * Sends messages to the page as JavaScript, on the UI thread: the page's
 * {@link JsBridge#JS_CLIENT}.onTransact(header, data) receives them.
 */
class JsDispatcher {

    private JsBridge bridge;
    /**
     * Bound to the main looper because the WebView must be driven from the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public JsDispatcher(JsBridge bridge) {
        this.bridge = bridge;
    }

    public void dispatch(BridgeMessage message, Named data) {
        // JSONObject.quote turns both strings into JavaScript string literals, so their quotes and
        // backslashes cannot end the call.
        execute(JsBridge.JS_CLIENT + ".onTransact(" + JSONObject.quote(message.toJson()) + ","
                + JSONObject.quote(data.name()) + ")");
    }

    public void execute(final String js) {
        if (JsBridge.DEBUG) {
            Log.d("JsDispatcher", "execute " + js);
        }
        // Example: "50%" is sent as "50%25" and reaches the page as "50%".
        handler.post(new Runnable() {
            @Override
            public void run() {
                // a javascript: URL is percent-decoded before it runs
                bridge.getWebView().loadUrl("javascript:" + js.replace("%", "%25"));
            }
        });
    }

    /**
     * Drops the scripts not run yet.
     */
    public void reset() {
        // A null token removes every pending post of this handler; a script already running is not
        // stopped.
        handler.removeCallbacksAndMessages(null);
    }
}
