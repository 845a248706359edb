package com.iqiyi.falcon.webkit;

/** Receives a value that the web engine delivers later. */
public interface ValueCallback<T> {
    /**
     * Called later, possibly with null.
     */
    void onReceiveValue(T value);
}
