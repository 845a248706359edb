/*
 * Follows a report from SimpleExceptionReporter's builder through classification and the
 * JobExecutor queue to a capturing reporter. That reporter is installed on ExceptionReporterProxy
 * before each test and removed after. A known exception type is expected to arrive wrapped in a
 * classifier type with the original as cause. An unclassified one arrives unchanged, and a report
 * without a throwable arrives as a QYBizException. Reports missing a module or tag, or losing the
 * sample draw, never reach the reporter.
 */
package org.velreren.basecore.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.basecore.exception.classifier.QYBizException;
import org.velreren.basecore.exception.classifier.QYNullPointerException;
import org.velreren.basecore.exception.util.ExceptionLogger;
import org.velreren.basecore.exception.util.ExceptionUtil;
import org.velreren.basecore.jobquequ.JobExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A report goes from SimpleExceptionReporter through the classifiers and the job queue to
 * the reporter set on ExceptionReporterProxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleExceptionReporterTest {
    /**
     * Appended from the job thread and read on the test thread after flush, so writes lock on this
     * list.
     */
    private final List<Throwable> throwables = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    @Before
    public void setUp() {
        ExceptionReporterProxy.setReporter(new ExceptionReporter() {
            @Override
            public void report(Throwable throwable, String bizMessage) {
                synchronized (throwables) {
                    throwables.add(throwable);
                    messages.add(bizMessage);
                }
            }
        });
    }

    @After
    public void tearDown() {
        // The proxy's reporter is static, so it is cleared to stop later tests reporting into this
        // instance's lists.
        ExceptionReporterProxy.setReporter(null);
    }

    /** Waits until the jobs queued so far, and the jobs they queue, have run. */
    private static void flush() throws InterruptedException {
        // Posting from inside the first job places the second one behind anything queued while
        // earlier jobs ran, which a single job would not wait for.
        final CountDownLatch done = new CountDownLatch(1);
        JobExecutor.post(new Runnable() {
            @Override
            public void run() {
                JobExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        done.countDown();
                    }
                }, "flush2");
            }
        }, "flush1");
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void caughtNullPointerIsClassifiedAndReportedWithItsMessage() throws Exception {
        NullPointerException npe = new NullPointerException("boom");
        // A seed of 100 in a range of 100 samples every report, as the sampling test shows, so
        // this report always reaches the reporter.
        SimpleExceptionReporter.create().setModule("analytics").setTag("send").setLevel(2)
                .setSeedAndRange(100, 100).setDesc("pingback failed").setThrowable(npe, true).report();
        flush();

        assertEquals(1, throwables.size());
        assertTrue(throwables.get(0) instanceof QYNullPointerException);
        assertSame(npe, throwables.get(0).getCause());
        JSONObject message = new JSONObject(messages.get(0));
        assertEquals("analytics", message.getString("module"));
        assertEquals("send", message.getString("tag"));
        // The level is set as an int but read back as the string "2".
        assertEquals("2", message.getString("level"));
        // detailMessage holds JSON as text rather than a nested object, so it is parsed a second
        // time.
        JSONObject detail = new JSONObject(message.getString("detailMessage"));
        assertEquals("pingback failed", detail.getString("description"));
        // The ratio is written as seed/range, here 100/100.
        assertEquals("100/100", detail.getString("sampleRatio"));
    }

    @Test
    public void unclassifiedCaughtThrowableReportsItselfThroughTheRuntimeWrapper() throws Exception {
        java.io.IOException io = new java.io.IOException("bad");
        SimpleExceptionReporter.create().setModule("m").setTag("t").setSeedAndRange(100, 100)
                .setThrowable(io, true).report();
        flush();

        assertEquals(1, throwables.size());
        // assertSame: the IOException arrives as the very instance passed in, not as a copy or a
        // classifier type.
        assertSame(io, throwables.get(0));
    }

    @Test
    public void reportWithoutThrowableUsesThePlaceholderAsBizException() throws Exception {
        SimpleExceptionReporter.create().setModule("m").setTag("t").setSeedAndRange(100, 100).report();
        flush();

        assertEquals(1, throwables.size());
        assertTrue(throwables.get(0) instanceof QYBizException);
    }

    @Test
    public void reportsMissingModuleOrTagOrSampledOutAreDropped() throws Exception {
        SimpleExceptionReporter.create().setTag("t").setSeedAndRange(100, 100)
                .setThrowable(new NullPointerException(), true).report();
        SimpleExceptionReporter.create().setModule("m").setSeedAndRange(100, 100)
                .setThrowable(new NullPointerException(), true).report();
        // A seed of 0 never samples, so this report is dropped even though it has both module and
        // tag.
        SimpleExceptionReporter.create().setModule("m").setTag("t").setSeedAndRange(0, 100)
                .setThrowable(new NullPointerException(), true).report();
        flush();

        assertTrue(throwables.isEmpty());
    }

    @Test
    public void samplingHitsExactlyTheSeedOutOfTheRange() {
        for (int i = 0; i < 500; i++) {
            assertFalse(ExceptionUtil.shouldSample(0, 100));
            assertTrue(ExceptionUtil.shouldSample(100, 100));
        }
        // A seed above the range is expected to mean no sampling rather than certain sampling.
        assertFalse(ExceptionUtil.shouldSample(5, 3));
        int hits = 0;
        // Seed 1 of range 2 should hit about half of 20000 draws, near 10000. The standard
        // deviation is about 71, so the 9000 to 11000 window spans roughly 14 of them.
        for (int i = 0; i < 20000; i++) {
            if (ExceptionUtil.shouldSample(1, 2)) {
                hits++;
            }
        }
        assertTrue("hits " + hits, hits > 9000 && hits < 11000);
    }

    @Test
    public void exceptionLoggerReportsAboutOneInTenHandledExceptions() throws Exception {
        for (int i = 0; i < 1000; i++) {
            // At roughly one in ten, 1000 reports give about 100 with a standard deviation near
            // 9.5, so 50 to 150 is about five deviations each way. The report with a null
            // throwable must not arrive as any other type.
            ExceptionLogger.report(3, "passport", "login", "handled", new NullPointerException());
        }
        ExceptionLogger.report(3, "passport", "login", "no throwable", null);
        flush();
        assertTrue("reported " + throwables.size(), throwables.size() > 50 && throwables.size() < 150);
        for (Throwable t : throwables) {
            assertTrue(t instanceof QYNullPointerException);
        }
    }

    @Test
    public void nullProxyReporterDropsReportsQuietly() throws Exception {
        // Overrides the setUp reporter. A report that would otherwise always be sampled must
        // vanish without an exception.
        ExceptionReporterProxy.setReporter(null);
        SimpleExceptionReporter.create().setModule("m").setTag("t").setSeedAndRange(100, 100)
                .setThrowable(new NullPointerException(), true).report();
        flush();
        assertTrue(throwables.isEmpty());
    }
}
