package org.velreren.basecore.db;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.velreren.android.corejar.log.CoreLog;

/**
 * The one thread that runs DB tasks, in the order they were queued. A task that throws is logged
 * and reported to its caller as a failure; the thread goes on with the next one.
 */
public class DbWorkerThread extends Thread {
    private static final String TAG = "DbWorkerThread";

    private final BlockingQueue<DbCallbackTask> tasks = new LinkedBlockingQueue<>();

    public DbWorkerThread() {
        super("DbWorkerThread");
        // Daemon, so queued tasks never keep the process alive.
        setDaemon(true);
    }

    public void enqueue(DbCallbackTask task) {
        // LinkedBlockingQueue rejects null, so null tasks are dropped here.
        if (task != null) {
            tasks.add(task);
        }
    }

    @Override
    public void run() {
        while (true) {
            DbCallbackTask task;
            try {
                task = tasks.take();
            } catch (InterruptedException e) {
                // An interrupt ends the thread; tasks still queued are never run.
                return;
            }
            try {
                task.execute();
            } catch (RuntimeException e) {
                CoreLog.error(TAG, "db task failed: ", e);
                task.notifyFailure();
            }
        }
    }
}
