/*
 * Thin wrapper: status code and reason phrase read straight through to the wrapped platform
 * response, and toSysType returns that same object.
 */
package com.iqiyi.falcon.webkit;

/** A resource response, held as the platform's response it wraps. */
public class WebResourceResponse {
    private final android.webkit.WebResourceResponse mSysResponse;

    /**
     * A null sysResponse is accepted here but makes both getters throw NullPointerException.
     */
    public WebResourceResponse(android.webkit.WebResourceResponse sysResponse) {
        mSysResponse = sysResponse;
    }

    public int getStatusCode() {
        return mSysResponse.getStatusCode();
    }

    public String getReasonPhrase() {
        return mSysResponse.getReasonPhrase();
    }

    public android.webkit.WebResourceResponse toSysType() {
        return mSysResponse;
    }
}
