/*
 * Wraps a platform SslErrorHandler so Falcon code can decide an SSL error by calling proceed or
 * cancel. Every method forwards to the wrapped platform handler, including the Handler message
 * methods, so messages sent through the proxy are handled by the platform handler. The proxy keeps
 * no state beyond that one reference.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Message;

import com.iqiyi.falcon.webkit.SslErrorHandler;

class SslErrorHandlerSysProxy extends SslErrorHandler {
    private final android.webkit.SslErrorHandler mSysSslErrorHandler;

    /**
     * Package-private, so only classes in this package build these proxies.
     */
    SslErrorHandlerSysProxy(android.webkit.SslErrorHandler sysSslErrorHandler) {
        this.mSysSslErrorHandler = sysSslErrorHandler;
    }

    public void proceed() {
        mSysSslErrorHandler.proceed();
    }

    public void cancel() {
        mSysSslErrorHandler.cancel();
    }

    /**
     * dispatchMessage, handleMessage and sendMessageAtTime all act on the platform handler's
     * queue, not on this object.
     */
    public void dispatchMessage(Message msg) {
        mSysSslErrorHandler.dispatchMessage(msg);
    }

    public boolean equals(Object obj) {
        return mSysSslErrorHandler.equals(obj);
    }

    public void handleMessage(Message msg) {
        mSysSslErrorHandler.handleMessage(msg);
    }

    /**
     * Handler.getMessageName needs Ice Cream Sandwich, which is why the annotation is on this
     * method only.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String getMessageName(Message message) {
        return mSysSslErrorHandler.getMessageName(message);
    }

    /**
     * hashCode and toString come from the wrapped handler.
     */
    public int hashCode() {
        return mSysSslErrorHandler.hashCode();
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return mSysSslErrorHandler.sendMessageAtTime(msg, uptimeMillis);
    }

    public String toString() {
        return mSysSslErrorHandler.toString();
    }
}
