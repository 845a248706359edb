/*
 * Checks that a burst of pingbacks makes the frequency monitor file a report through the
 * exception-reporting path. setUp starts the pingback environment, puts a recording
 * ExceptionReporter into the proxy's static field and turns CoreLog debug on. tearDown undoes
 * these steps in reverse order. The test sends a burst, then one more pingback after a pause. It
 * waits for the first recorded message, checks its content, and still expects every pingback to
 * arrive.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.exception.ExceptionReporter;
import org.velreren.basecore.exception.ExceptionReporterProxy;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Through the pingback error hook: the frequency monitor's burst report goes through the
 * reporter PingbackBootstrap installs, SimpleExceptionReporter and its classifier, to the
 * ExceptionReporterProxy sink. The proxy has no setter for its reporter, so the test puts a
 * recording one in its field. In a debug build every burst is reported; a release build samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PingbackErrorHookTest {

    private PingbackTestEnv env;
    /**
     * The reporter writes to this list and the test's wait reads it; a CopyOnWriteArrayList lets
     * both do so without locking.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        env = PingbackTestEnv.start();
        setProxyReporter(new ExceptionReporter() {
            @Override
            public void report(Throwable throwable, String bizMessage) {
                reports.add(bizMessage);
            }
        });
        // Turned on after the reporter is in place; without debug the report is sampled, and the
        // wait below could time out.
        CoreLog.setDebug(true);
    }

    @After
    public void tearDown() throws Exception {
        CoreLog.setDebug(false);
        // Nulling the static field keeps this recorder from getting reports from later tests in
        // the same process.
        setProxyReporter(null);
        env.stop();
    }

    private static void setProxyReporter(ExceptionReporter reporter) throws Exception {
        // The field is static, so set(null, ...) changes it for every caller of the proxy.
        Field field = ExceptionReporterProxy.class.getDeclaredField("reporter");
        field.setAccessible(true);
        field.set(null, reporter);
    }

    @Test
    public void burstIsReportedThroughTheErrorHook() throws Exception {
        // Sixteen pingbacks back to back, then a pause and a seventeenth; awaitReceived(17) below
        // counts all of them.
        for (int i = 0; i < 16; i++) {
            PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "burst" + i));
        }
        Thread.sleep(300);
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "after"));

        PingbackTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !reports.isEmpty();
            }
        }, "a report");
        // Only the first report is checked; more may follow.
        String report = reports.get(0);
        assertTrue(report, report.contains("PM_frequency_too_high"));
        assertTrue(report, report.contains("analytics"));
        // The report does not drop any of the burst: all 17 still reach the collector.
        env.awaitReceived(17);
    }
}
