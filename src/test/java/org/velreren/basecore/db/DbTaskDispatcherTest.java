/*
 * Exercises DbTaskDispatcher with DbCallbackTask subclasses: each doWork sets responseCode and
 * responseData and calls notifySuccess. One Recorder is shared by all tasks in a test, and its
 * latch lets the test thread wait for the asynchronous worker. The tests expect results in
 * submission order, a worker named "DbWorkerThread", one callback per task, and code -1 with null
 * data when doWork throws. After a throw, later tasks must still run.
 */
package org.velreren.basecore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DB tasks run in order on the one DB worker thread; each callback fires once, with the
 * task's result or as a failure.
 */
public class DbTaskDispatcherTest {
    /**
     * Taken from the callback interface, although the expected strings below still assume its
     * value prints as 200.
     */
    private static final int RESPONSE_OK_CODE = DbCallbackTask.ResponseCallback.RESPONSE_OK;

    private static class Recorder implements DbCallbackTask.ResponseCallback {
        /**
         * Synchronized because onResult runs on the worker thread while the test thread reads the
         * list after the latch opens.
         */
        final List<Object> results = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done;

        Recorder(int count) {
            done = new CountDownLatch(count);
        }

        @Override
        public void onResult(int responseCode, Object responseData) {
            results.add(responseCode + ":" + responseData);
            done.countDown();
        }
    }

    @Test
    public void tasksRunInOrderOnTheWorkerAndReportOnce() throws Exception {
        final Recorder recorder = new Recorder(3);
        final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
        for (int i = 0; i < 3; i++) {
            final int n = i;
            DbTaskDispatcher.submit(new DbCallbackTask(recorder) {
                @Override
                protected void doWork() {
                    threads.add(Thread.currentThread().getName());
                    responseCode = RESPONSE_OK_CODE;
                    responseData = "row" + n;
                    notifySuccess();
                    // Deliberate second call: three tasks must yield exactly three results, so a
                    // repeated notify must not produce a second callback.
                    notifySuccess();
                }
            });
        }
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.<Object>asList("200:row0", "200:row1", "200:row2"), recorder.results);
        assertEquals(Collections.nCopies(3, "DbWorkerThread"), threads);
    }

    @Test
    public void aThrowingTaskReportsFailureAndTheNextTaskStillRuns() throws Exception {
        final Recorder recorder = new Recorder(2);
        DbTaskDispatcher.submit(new DbCallbackTask(recorder) {
            @Override
            protected void doWork() {
                responseData = "partial";
                // The partial responseData set just before the throw must not reach the callback;
                // the failure is recorded as "-1:null".
                throw new IllegalStateException("db locked");
            }
        });
        DbTaskDispatcher.submit(new DbCallbackTask(recorder) {
            @Override
            protected void doWork() {
                responseCode = RESPONSE_OK_CODE;
                responseData = "ok";
                notifySuccess();
            }
        });
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.<Object>asList("-1:null", "200:ok"), recorder.results);
    }
}
