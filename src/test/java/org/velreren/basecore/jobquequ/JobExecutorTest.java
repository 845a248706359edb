/*
 * Checks JobExecutor.post, the queue other tests use to wait for background work. Jobs must run on
 * a thread other than the caller's, one after another in post order, on a thread carrying the name
 * passed with each job. A job that throws must not stop the jobs posted after it.
 */
package org.velreren.basecore.jobquequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Posted jobs run one at a time, in order, off the caller's thread, under their names.
 */
public class JobExecutorTest {

    @Test
    public void jobsRunSeriallyInPostOrderOnTheWorkerUnderTheirNames() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(3);
        final Thread caller = Thread.currentThread();
        for (final String name : new String[]{"first", "second", "third"}) {
            JobExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // A failed assertion here throws on the worker thread, before countDown, so it
                    // shows up only as a latch timeout on the test thread.
                    assertNotEquals(caller, Thread.currentThread());
                    seen.add(name + "@" + Thread.currentThread().getName());
                    done.countDown();
                }
            }, name);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Each entry pairs the job name with the thread name seen while it ran, so "first@first"
        // shows the naming and the list order shows serial execution.
        assertEquals(java.util.Arrays.asList("first@first", "second@second", "third@third"), seen);
    }

    @Test
    public void aFailingJobDoesNotStopTheQueue() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        JobExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Thrown on the worker; the next job's latch proves the queue survived it.
                throw new IllegalStateException("job failed");
            }
        }, "failing");
        JobExecutor.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }, "next");
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
