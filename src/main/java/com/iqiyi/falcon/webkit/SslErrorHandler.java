package com.iqiyi.falcon.webkit;

/** Decides whether a page with an SSL error goes on loading. */
public class SslErrorHandler {
    /**
     * Protected; instances come from the engine.
     */
    protected SslErrorHandler() {
    }

    /**
     * The default does nothing either way.
     */
    public void proceed() {
    }

    public void cancel() {
    }
}
