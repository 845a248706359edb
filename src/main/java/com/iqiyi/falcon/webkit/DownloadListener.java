package com.iqiyi.falcon.webkit;

/** Told when the page asks for a download the engine does not show itself. */
public interface DownloadListener {
    /**
     * contentLength is in bytes.
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
