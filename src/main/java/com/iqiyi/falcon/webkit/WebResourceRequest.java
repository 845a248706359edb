/*
 * Read-only view of one request, implemented by the engine and passed to interception hooks such
 * as ServiceWorkerClient.shouldInterceptRequest.
 */
package com.iqiyi.falcon.webkit;

import android.net.Uri;

import java.util.Map;

/** One resource request of a page. */
public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();

    boolean isRedirect();
}
