package com.iqiyi.falcon.webkit;

/** Told of the requests that service workers make. */
public class ServiceWorkerClient {
    /** Returns a response to serve in place of the network's, or null to let the request go. */
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        // Null lets the request go to the network.
        return null;
    }
}
