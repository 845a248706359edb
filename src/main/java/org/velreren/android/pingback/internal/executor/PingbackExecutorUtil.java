/*
 * Entry points that run pingback work on the pools from PingbackExecutorFactory: plain scheduler
 * tasks, batch sends on the request pool and batch saves on the database pool. Sends and saves are
 * wrapped in PingbackTask, so a rejected send can be recovered by saving its pingbacks to the data
 * source given to setDataSource.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.sender.RequestFactory;
import org.velreren.android.pingback.internal.sender.SendCallback;

public class PingbackExecutorUtil {
    private static final String TAG = "PingbackManager.PingbackExecutorUtil";

    public static void setDataSource(PingbackDataSource dataSource) {
        PingbackExecutorFactory.setDataSource(dataSource);
    }

    /**
     * A quick entry to start a new coming task execution on the scheduler executor.
     * @param runnable task
     */
    public static void execute2(Runnable runnable) {
        PingbackExecutorFactory.getSchedulerExecutor().execute(runnable);
    }

    /**
     * 批量发送Pingback请求，发送结果通过sendCallback回调
     *
     * @param pingbacks    待发送的Pingback列表
     * @param sendCallback 请求回调
     */
    public static void sendPingbacks(List<Pingback> pingbacks, final SendCallback sendCallback) {
        // A null or empty list is ignored, so no task is queued and sendAll is never reached.
        if (pingbacks != null && !pingbacks.isEmpty()) {
            ThreadPoolExecutor executor = PingbackExecutorFactory.getRequestExecutor();
            executor.execute(new PingbackTask(pingbacks) {
                @Override
                public void run() {
                    int count = pingbacks.size();
                    long timestamp = System.currentTimeMillis();
                    if (PingbackLog.isEnabled()) {
                        PingbackLog.verbose(TAG,
                                "[senderExecutor][", timestamp, "] Start sending pingbacks count: ", count,
                                " - ", pingbacks);
                    }
                    // Runs on a request pool thread; results reach sendCallback from
                    // RequestFactory, and the outer method has already returned once the task was
                    // queued.
                    RequestFactory.sendAll(pingbacks, sendCallback);
                    if (PingbackLog.isEnabled()) {
                        PingbackLog.verbose(TAG, "[senderExecutor][", timestamp,
                                "] Done sending pingbacks count: ", count);
                    }
                }
            });
        }
    }

    public static void savePingbacks(List<Pingback> pingbacks, final PingbackDataSource dataSource) {
        // Without a data source or pingbacks nothing is queued and the pingbacks are not recycled.
        if (dataSource != null && pingbacks != null && !pingbacks.isEmpty()) {
            ThreadPoolExecutor executor = PingbackExecutorFactory.getDatabaseExecutor();
            executor.execute(new PingbackTask(pingbacks) {
                @Override
                public void run() {
                    int result = dataSource.insertAll(pingbacks);
                    // Each pingback is recycled once insertAll returns, whatever count it reports.
                    for (Pingback pingback : pingbacks) {
                        pingback.recycle();
                    }
                    PingbackLog.verbose(TAG, "[databaseExecutor] Saved pingback count ",
                            String.valueOf(result));
                }
            });
        }
    }
}
