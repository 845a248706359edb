/*
 * Wraps a platform HttpAuthHandler so Falcon code can answer an HTTP authentication request. Every
 * method forwards to the wrapped platform handler, including the Handler message methods. Messages
 * given to sendMessageAtTime, dispatchMessage or handleMessage therefore go to the platform
 * handler rather than being handled by this object.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Message;

import com.iqiyi.falcon.webkit.HttpAuthHandler;

class HttpAuthHandlerSysProxy extends HttpAuthHandler {
    private final android.webkit.HttpAuthHandler mSysHttpAuthHandler;

    public HttpAuthHandlerSysProxy(android.webkit.HttpAuthHandler handler) {
        mSysHttpAuthHandler = handler;
    }

    public boolean useHttpAuthUsernamePassword() {
        return mSysHttpAuthHandler.useHttpAuthUsernamePassword();
    }

    public void cancel() {
        mSysHttpAuthHandler.cancel();
    }

    public void proceed(String username, String password) {
        // The user name and password reach the platform handler unchanged.
        mSysHttpAuthHandler.proceed(username, password);
    }

    public void dispatchMessage(Message msg) {
        mSysHttpAuthHandler.dispatchMessage(msg);
    }

    public boolean equals(Object obj) {
        return mSysHttpAuthHandler.equals(obj);
    }

    public void handleMessage(Message msg) {
        mSysHttpAuthHandler.handleMessage(msg);
    }

    /**
     * Handler.getMessageName needs Ice Cream Sandwich, which is why the annotation is on this
     * method only.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String getMessageName(Message message) {
        return mSysHttpAuthHandler.getMessageName(message);
    }

    public int hashCode() {
        return mSysHttpAuthHandler.hashCode();
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // uptimeMillis uses the SystemClock uptime base that Handler expects and is passed through
        // without change.
        return mSysHttpAuthHandler.sendMessageAtTime(msg, uptimeMillis);
    }

    public String toString() {
        return mSysHttpAuthHandler.toString();
    }

}
