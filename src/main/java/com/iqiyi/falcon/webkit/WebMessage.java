package com.iqiyi.falcon.webkit;

/** A message posted between a page and the app. */
public class WebMessage {
    private final String mData;

    /**
     * Holds the data unchanged.
     */
    public WebMessage(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
