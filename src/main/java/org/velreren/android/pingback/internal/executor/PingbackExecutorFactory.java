/*
 * Builds and caches three thread pools for pingback work: a request pool for sending, a
 * single-thread scheduler pool and a database pool for saving. Each pool is created on first
 * request under the class lock. The request and scheduler pools share a reject handler that passes
 * rejected pingback tasks to the database pool through the data source set with setDataSource. The
 * database pool's own handler reports the dropped count instead, so a rejection there is never
 * resubmitted.
 */
package org.velreren.android.pingback.internal.executor;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.util.ErrorReportUtils;
import org.velreren.android.pingback.internal.log.PingbackLog;

/**
 * Pingback 线程池，其中包括：
 * - 发送请求线程池
 * - 接收处理线程池，单线程处理
 * - 存储线程池，多线程存储
 * <p>
 * 线程池都采用PingbackThreadPool唯一线程池实现类创建，以便统一管理
 */
class PingbackExecutorFactory {
    /**
     * Multiplier for every queue limit; at 1 the limits are 3000 queued send or scheduler tasks
     * and 10000 queued database tasks.
     */
    private static final int DEBUG_FACTOR = 1;
    private static final int SENDER_MAX_QUEUE_LENGTH = DEBUG_FACTOR * 3000;
    private static final int DATABASE_MAX_QUEUE_LENGTH = DEBUG_FACTOR * 10000;
    private static final int COMMON_MAX_QUEUE_LENGTH = DEBUG_FACTOR * 3000;
    /**
     * Seconds an idle thread above the core size waits before it exits.
     */
    private static final int ALIVE_TIME = 30;
    private static final String TAG = "PingbackManager.PingbackExecutorFactory";

    private static volatile ThreadPoolExecutor requestExecutor;
    private static volatile ThreadPoolExecutor schedulerExecutor;
    private static volatile ThreadPoolExecutor databaseExecutor;
    /**
     * -1 means not yet computed. It is written only while the class lock is held, because both
     * callers run inside the locked creation blocks.
     */
    private static int poolSize = -1;
    /**
     * Read by the shared reject handler; while it is null, savePingbacks queues nothing and
     * rejected pingbacks are lost.
     */
    private static PingbackDataSource dataSource;

    private static final RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            PingbackLog.verbose(TAG, "Rejected: saving rejected pingbacks.");
            // Only a PingbackTask carries its pingbacks; any other rejected runnable is dropped
            // after the log line.
            if (r instanceof PingbackTask) {
                PingbackExecutorUtil.savePingbacks(((PingbackTask) r).getPingbacks(), dataSource);
            }
        }
    };

    public static void setDataSource(PingbackDataSource dataSource) {
        PingbackExecutorFactory.dataSource = dataSource;
    }

    private PingbackExecutorFactory() {

    }

    @NonNull
    static ThreadPoolExecutor getRequestExecutor() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // pool, and the lock keeps two threads from building two pools.
        if (requestExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (requestExecutor == null) {
                    requestExecutor = new PingbackThreadPool(createRequestConfig());
                }
            }
        }
        return requestExecutor;
    }

    @NonNull
    static ThreadPoolExecutor getSchedulerExecutor() {
        if (schedulerExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (schedulerExecutor == null) {
                    schedulerExecutor = new PingbackThreadPool(createSchedulerConfig());
                }
            }
        }
        return schedulerExecutor;
    }

    @NonNull
    static ThreadPoolExecutor getDatabaseExecutor() {
        if (databaseExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (databaseExecutor == null) {
                    databaseExecutor = new PingbackThreadPool(createDatabaseConfig());
                }
            }
        }
        return databaseExecutor;
    }

    /**
     * 计算核心线程数目
     * Cpu核心数，限制在 2 到 4 之间
     */
    private static void computePoolSize() {
        if (poolSize <= 0) {
            // Example: 1 CPU gives 2, 3 gives 3 and 8 gives 4, so the request and database pools
            // run 2 to 4 core threads and at most 6 threads.
            int cpus = Runtime.getRuntime().availableProcessors();
            if (cpus < 2) {
                cpus = 2;
            } else if (cpus > 4) {
                cpus = 4;
            }
            poolSize = cpus;
        }
    }

    private static PingbackThreadPool.ThreadPoolConfig createRequestConfig() {
        computePoolSize();
        return new PingbackThreadPool.ThreadPoolConfig()
                .setCorePoolSize(poolSize) // 队列满了才起新线程
                .setMaxPoolSize(poolSize + 2)
                .setKeepAlive(ALIVE_TIME, TimeUnit.SECONDS)
                .setNamePrefix("PbReq")
                .setQueueCapacity(SENDER_MAX_QUEUE_LENGTH)
                .setRejectHandler(rejectHandler);
    }

    /**
     * One core and one maximum thread run scheduler tasks one at a time in submission order; once
     * 3000 tasks are waiting, the next is rejected and its pingbacks are saved.
     */
    private static PingbackThreadPool.ThreadPoolConfig createSchedulerConfig() {
        return new PingbackThreadPool.ThreadPoolConfig()
                .setCorePoolSize(1) // 队列满了才起新线程
                .setMaxPoolSize(1)
                .setKeepAlive(ALIVE_TIME, TimeUnit.SECONDS)
                .setNamePrefix("PbScheduler")
                .setQueueCapacity(SENDER_MAX_QUEUE_LENGTH)
                .setRejectHandler(rejectHandler);
    }

    private static PingbackThreadPool.ThreadPoolConfig createDatabaseConfig() {
        computePoolSize();
        return new PingbackThreadPool.ThreadPoolConfig()
                .setCorePoolSize(poolSize) // 队列满了才起新线程
                .setMaxPoolSize(poolSize + 2)
                .setKeepAlive(ALIVE_TIME, TimeUnit.SECONDS)
                .setNamePrefix("PbDb")
                .setQueueCapacity(DATABASE_MAX_QUEUE_LENGTH)
                .setRejectHandler(new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // The new exception records the submitting thread's stack for the report;
                        // with logging enabled it is also thrown wrapped, so execute fails in the
                        // caller.
                        RejectedExecutionException e = new RejectedExecutionException();
                        String msg = "";
                        if (r instanceof PingbackTask) {
                            StringBuilder builder = new StringBuilder();
                            List<Pingback> pingbackList = ((PingbackTask) r).getPingbacks();
                            if (pingbackList != null) {
                                // Example: a rejected task holding 5 pingbacks is reported as
                                // "Pingback lost 5".
                                builder.append("Pingback lost ").append(pingbackList.size());
                            }
                            msg = builder.toString();
                            ErrorReportUtils.log("PM_PingbackDropped", msg, e, true);
                        }
                        if (PingbackLog.isEnabled()) {
                            throw new RuntimeException(msg, e);
                        }
                    }
                });
    }
}
