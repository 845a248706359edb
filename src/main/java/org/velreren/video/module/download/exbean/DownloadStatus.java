/*
 * Lists the lifecycle states of a download task, as held in DownloadObject.status and parcelled by
 * constant name.
 */
package org.velreren.video.module.download.exbean;

public enum DownloadStatus {
    /**
     * unInitial
     */
    DEFAULT,
    /**
     * downloading
     */
    DOWNLOADING,
    /**
     * finished
     */
    FINISHED,
    /**
     * waiting
     */
    WAITING,
    /**
     * failed
     */
    FAILED,
    /**
     * pausing
     */
    PAUSING,
    /**
     * 启动中
     */
    STARTING,

}
