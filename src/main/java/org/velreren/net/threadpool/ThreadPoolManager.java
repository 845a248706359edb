/*
 * A process-wide singleton, created lazily through a holder class, that owns the app's executors.
 * init must run before the getters return anything but null. It creates an unbounded cached parser
 * pool and a pingback pool with bounded threads and a bounded queue. When the pingback pool
 * rejects a task, the task is moved to a cached common pool built on the first rejection. The
 * pingback pool's core threads are also allowed to time out from then on.
 */
package org.velreren.net.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.HttpLog;

public class ThreadPoolManager {

    private ThreadPoolManager() {
    }

    /**
     * The JVM initializes this class on the first getInstance call, which yields exactly one
     * instance without locking.
     */
    private static class InstanceHolder {
        private static ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The queue holds at most 20 waiting tasks. Being static, it is the same queue for every
     * pingback executor that init creates.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20);

    private static final ThreadFactory pingbackThreadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter gives each thread a distinct name, numbered from 1.
            return new Thread(r, "PingBackThreadPool#" + counter.getAndIncrement());
        }
    };

    private static final ThreadFactory parserThreadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ParserThreadPool#" + counter.getAndIncrement());
        }
    };

    /**
     * pingback 线程池
     */
    private ThreadPoolExecutor pingbackExecutor = null;

    /**
     * 通用线程池
     */
    private ThreadPoolExecutor commonExecutor = null;

    private ThreadPoolExecutor parserExecutor = null;

    public void init(int corePingNum, int maxPingNum){
        //创建解析线程池
        parserExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(parserThreadFactory);
        // 创建pingback线程池
        createPingbackPool(corePingNum, maxPingNum);
    }

    /**
     * Threads beyond corePingNum start only once the 20-slot queue is full. Extra threads exit
     * after 30 idle seconds. ThreadPoolExecutor throws IllegalArgumentException if corePingNum is
     * negative, maxPingNum is zero or less, or maxPingNum is below corePingNum.
     */
    private void createPingbackPool(int corePingNum,int maxPingNum) {
        // 新创建 pingback 线程池
        pingbackExecutor = new ThreadPoolExecutor(
                corePingNum,
                maxPingNum,
                30, TimeUnit.SECONDS,
                workQueue, pingbackThreadFactory, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (HttpLog.DEBUG) {
                    HttpLog.log("pingback thread pool rejected exception");
                }

                // The handler runs on the thread that submitted the task, so the common pool is
                // created there on the first rejection.
                if(commonExecutor == null){
                    if (HttpLog.DEBUG) {
                        HttpLog.log("create common thread pool for rejected tasks");
                    }
                    createCommonPool();
                }

                if(commonExecutor != null){
                    commonExecutor.execute(r);
                }

                // After any rejection, idle core threads also end after 30 seconds, not just the
                // extra ones.
                pingbackExecutor.allowCoreThreadTimeOut(true);
            }
        });
    }

    private void createCommonPool() {
        commonExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "CommonThreadPool #" + counter.getAndIncrement());
            }
        });
    }

    /**
     * Returns null until init has been called.
     */
    public ThreadPoolExecutor getPingbackExecutor() {
        return pingbackExecutor;
    }

    public ThreadPoolExecutor getParserExecutor() {
        return parserExecutor;
    }

}
