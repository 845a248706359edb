/*
 * Callbacks for task state changes, for errors (code 0 also reports completion) and for byte
 * progress.
 */
package com.iqiyi.falcon_download;

public interface DownloadListener {
    void onTaskChanged(DownloadTask task);
    void onTaskError(DownloadTask task, int errorCode, String errorMessage);
    void onTaskProgress(DownloadTask task, long progress, long full);
}
