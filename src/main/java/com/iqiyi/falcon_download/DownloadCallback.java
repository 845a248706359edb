/*
 * Callback contract reporting each download chunk's status, error text, length and sink.
 */
package com.iqiyi.falcon_download;

public interface DownloadCallback {
    interface Sink {}

    boolean handleChunk(int status, String errorMessage, long contentLength, Sink sink);
}
