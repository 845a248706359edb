/*
 * Outcome of an update: check failed, file ready to install, or download failed.
 */
package com.iqiyi.chipmunk_sdk;

public interface UpdateCallback {
    void onUpdateCheckFailed(UpdateCheckTask task, int errCode, String errMsg);
    void startInstall(UpdateCheckTask task, String filepath, String stateChain);
    void onDownloadFailed(UpdateCheckTask task, int errCode, String errMsg, String stateChain);
}
