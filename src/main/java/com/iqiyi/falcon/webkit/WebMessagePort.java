/*
 * Abstract message-channel end the engine implements; incoming messages go to the registered
 * WebMessageCallback, optionally on a given Handler.
 */
package com.iqiyi.falcon.webkit;

import android.os.Handler;

/** One end of a message channel to a page. */
public abstract class WebMessagePort {

    public abstract static class WebMessageCallback {
        /**
         * The default ignores the message, so subclasses override only what they need.
         */
        public void onMessage(WebMessagePort port, WebMessage message) {
        }
    }

    public abstract void postMessage(WebMessage message);

    public abstract void close();

    public abstract void setWebMessageCallback(WebMessageCallback callback);

    public abstract void setWebMessageCallback(WebMessageCallback callback, Handler handler);
}
