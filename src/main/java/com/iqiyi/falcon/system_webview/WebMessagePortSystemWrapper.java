/*
 * Bridges a platform WebMessagePort to the Falcon WebMessagePort. Outgoing Falcon messages are
 * copied into platform WebMessage objects by their data. Incoming platform messages are copied
 * into new Falcon WebMessage objects before the Falcon callback runs. Every method first checks
 * for SDK 23 and does nothing below it, so posting, closing or registering a callback on older
 * devices has no effect.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;

import com.iqiyi.falcon.webkit.WebMessage;
import com.iqiyi.falcon.webkit.WebMessagePort;

@TargetApi(Build.VERSION_CODES.M)
class WebMessagePortSystemWrapper extends WebMessagePort {
    private final android.webkit.WebMessagePort mWebMessagePort;
    public WebMessagePortSystemWrapper(android.webkit.WebMessagePort mWebMessagePort) {
        this.mWebMessagePort = mWebMessagePort;
    }

    @Override
    public void postMessage(WebMessage message) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Only getData() is copied into the platform message.
            android.webkit.WebMessage sysMsg = new android.webkit.WebMessage(message.getData());
            mWebMessagePort.postMessage(sysMsg);

        }
    }

    @Override
    public void close() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The wrapper keeps its reference after closing. Later calls still go to the closed
            // platform port.
            mWebMessagePort.close();
        }
    }

    @Override
    public void setWebMessageCallback(final WebMessageCallback callback) {
        if (Build.VERSION.SDK_INT >= 23) {
            mWebMessagePort.setWebMessageCallback(new android.webkit.WebMessagePort.WebMessageCallback() {
                @Override
                public void onMessage(android.webkit.WebMessagePort port, android.webkit.WebMessage message) {
                    // The callback receives this wrapper as the port, rather than the platform
                    // port argument, and a fresh Falcon WebMessage that holds only the data.
                    callback.onMessage(WebMessagePortSystemWrapper.this,new WebMessage(message.getData()));
                }
            });
        }
    }

    @Override
    public void setWebMessageCallback(final WebMessageCallback callback, Handler handler) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Same as the single-argument overload, except that the platform delivers messages on
            // the given Handler's thread.
            mWebMessagePort.setWebMessageCallback(new android.webkit.WebMessagePort.WebMessageCallback() {
                @Override
                public void onMessage(android.webkit.WebMessagePort port, android.webkit.WebMessage message) {
                    callback.onMessage(WebMessagePortSystemWrapper.this,new WebMessage(message.getData()));
                }
            }, handler);
        }
    }

}
