/*
 * ThreadPoolExecutor built from a ThreadPoolConfig, with a bounded LinkedBlockingQueue and
 * low-priority threads named from the config prefix; it logs the queue length before each
 * submission. ThreadPoolConfig is a chained setter object whose values the constructor reads once.
 */
package org.velreren.android.pingback.internal.executor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.velreren.android.pingback.internal.log.PingbackLog;

/**
 * 统一的线程池实现，execute 时记录当前队列长度
 */
class PingbackThreadPool extends ThreadPoolExecutor {
    private static final String TAG = "PingbackManager.ExecutorImpl";

    private BlockingQueue<Runnable> workQueue;
    private String executorName;

    PingbackThreadPool(@NonNull ThreadPoolConfig config) {
        // ThreadPoolExecutor rejects a null handler with NullPointerException and a core size
        // above the maximum with IllegalArgumentException, and LinkedBlockingQueue needs a
        // capacity above zero, so every config must set a handler and keep these ranges.
        super(config.corePoolSize, config.maxPoolSize, config.keepAliveSeconds,
                config.keepAliveUnit, new LinkedBlockingQueue<Runnable>(config.queueCapacity),
                new NamedThreadFactory(config.namePrefix), config.rejectHandler);
        executorName = config.namePrefix;
        workQueue = getQueue();
    }

    @Override
    public void execute(Runnable command) {
        // The size is read before the task is queued, so it does not include this command.
        PingbackLog.debug(TAG, executorName, " Queue size: ", workQueue.size());
        super.execute(command);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private int threadCount = 0;
        private String namePrefix = "PbThread-";

        NamedThreadFactory(String namePrefix) {
            if (!TextUtils.isEmpty(namePrefix)) {
                this.namePrefix = namePrefix;
            }
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Names count up from 0 for each factory, giving PbReq-0, PbReq-1 and so on; an empty
            // or null prefix falls back to the default one.
            Thread t = new Thread(null, r, namePrefix + "-" + threadCount);
            threadCount++;
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }

    static class ThreadPoolConfig {
        private int corePoolSize = 1;
        private int maxPoolSize = 1;
        private int keepAliveSeconds = 30;
        private TimeUnit keepAliveUnit = TimeUnit.SECONDS;
        /**
         * Bound of 1000 queued tasks when setQueueCapacity is not called.
         */
        private int queueCapacity = 1000;
        private String namePrefix = "Pingback";
        /**
         * Null by default, so the pool constructor fails unless a handler is set.
         */
        private RejectedExecutionHandler rejectHandler = null;

        ThreadPoolConfig setCorePoolSize(int corePoolSize) {
            this.corePoolSize = corePoolSize;
            return this;
        }

        ThreadPoolConfig setMaxPoolSize(int maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
            return this;
        }

        ThreadPoolConfig setKeepAlive(int keepAliveSeconds, TimeUnit unit) {
            this.keepAliveSeconds = keepAliveSeconds;
            this.keepAliveUnit = unit;
            return this;
        }

        ThreadPoolConfig setQueueCapacity(int queueCapacity) {
            this.queueCapacity = queueCapacity;
            return this;
        }

        ThreadPoolConfig setRejectHandler(RejectedExecutionHandler handler) {
            this.rejectHandler = handler;
            return this;
        }

        ThreadPoolConfig setNamePrefix(String prefix) {
            namePrefix = prefix;
            return this;
        }
    }

}
