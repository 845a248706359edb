/*
 * Process-wide hub that keeps one DownloadTask per url, subscribes each task to network changes,
 * hands chunk handling to an optional DownloadCallback, and fans task events out to registered
 * listeners. Tasks are looked up by DownloadInfo, whose equality is url-only, so asking again for
 * the same url reuses the existing task and refreshes it. Every public instance method locks the
 * instance, so listener callbacks run under that lock.
 */
package com.iqiyi.falcon_download;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager2 {
    private static final String TAG = "DownloadManager";
    private final Context appContext;
    private final List<DownloadListener> listeners = new ArrayList();
    private final HashMap<DownloadInfo, DownloadTask> tasks = new HashMap<>();
    /**
     * While this is null, dispatchDownload returns false, so a task on a mobile network stays
     * paused and its resume flag is left unchanged.
     */
    private DownloadCallback downloader;

    private static volatile DownloadManager2 instance = null;
    public static DownloadManager2 getInstance(Context appContext) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(appContext);
                }
            }
        }
        return instance;
    }

    private DownloadManager2(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    boolean dispatchDownload(int networkType, String url, long fullSize, DownloadCallback.Sink sink) {
        if (downloader!=null) {
            return downloader.handleChunk(networkType, url, fullSize, sink);
        }
        return false;
    }

    public synchronized DownloadTask getOrCreateTask(DownloadInfo info) {
        // The lookup uses url-only equality, so a new DownloadInfo with the same url finds the
        // existing task and only refreshes its settings.
        DownloadTask task = tasks.get(info);
        if (task==null) {
            task = new DownloadTask(appContext, info);
            tasks.put(info, task);
        } else {
            task.updateInfo(info);
        }
        // NetworkObserver skips a listener it already holds. On a first add it calls the task back
        // at once with the current type, which may start or pause the task.
        NetworkObserver.getInstance(appContext).addListener(task);
        return task;
    }

    public synchronized void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public synchronized void notifyTaskChanged(DownloadTask task) {
        if (task!=null) {
            for (DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onTaskChanged(task);
                }
            }
        }
    }

    public synchronized void notifyTaskError(DownloadTask task, int errorCode, String errorMessage) {
        if (task!=null) {
            // Once dropped from network updates, a failed or finished task is not restarted by
            // later connectivity changes until getOrCreateTask registers it again.
            NetworkObserver.getInstance(appContext).removeListener(task);
            for (DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onTaskError(task, errorCode, errorMessage);
                }
            }
        }

    }

    public synchronized void notifyTaskProgress(DownloadTask task, long loadedSize, long fullSize) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onTaskProgress(task, loadedSize, fullSize);
            }
        }
    }
}
