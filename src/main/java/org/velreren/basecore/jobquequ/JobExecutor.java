package org.velreren.basecore.jobquequ;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one background job queue: jobs run one after another, in the order posted, on a single
 * worker thread that carries the job's name while it runs.
 */
public final class JobExecutor {
    private static final String THREAD_NAME = "JobExecutor";

    /**
     * One thread for the whole process keeps jobs strictly in posting order, so a slow job delays
     * every later one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, THREAD_NAME);
        }
    });

    private JobExecutor() {
    }

    public static void post(final Runnable job, final String name) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null name keeps the default thread name.
                Thread.currentThread().setName(name == null ? THREAD_NAME : name);
                try {
                    job.run();
                } finally {
                    // Restored in finally so a job that throws does not leave its name on the
                    // thread for the next job.
                    Thread.currentThread().setName(THREAD_NAME);
                }
            }
        });
    }
}
