/*
 * Checks the fields StatsReporter posts for each screen event, reading them back in arrival order
 * from the H5StatsCollector registered on a local StubServer. setUp fixes the shared singletons
 * that every event reads: the kernel state in AppState and the uid in UserSession. Each test
 * therefore starts from the same values. After each report call, event(n) pumps the main looper
 * until the n-th post has been collected. Events are counted across the whole test, so the report
 * calls and the event numbers must stay in step.
 */
package com.selnorio.micro.client.h5game.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.stubs.H5StatsCollector;
import org.velreren.stubs.StubServer;

import java.util.Map;

/**
 * StatsReporter, as the screens call it in the started app (MyApp has set up the network
 * stack), posts each event to the stats stand-in with the channel, the device id, the game id of
 * the hub address, the kernel type the screen found and, for the exit dialog, the user's uid.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    private StubServer server;
    private H5StatsCollector stats;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        stats = new H5StatsCollector().registerOn(server);
        app = RuntimeEnvironment.getApplication();
        // Every event after app start carries this state as kernel_type "2"; the app start event
        // has no kernel_type at all.
        AppState.getInstance().setFalconState(StatsReporter.kernel_type_falcon);
        // A null uid is posted as an empty uid field, as the unknown exit case checks.
        UserSession.getInstance().setUid(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the n-th event (1-based) and returns its fields. */
    private Map<String, String> event(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (stats.events().size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("event " + n + " arrived", stats.events().size() >= n);
        return stats.events().get(n - 1);
    }

    @Test
    public void eachEventIsPostedWithTheDeviceChannelAndGame() throws Exception {
        StatsReporter reporter = StatsReporter.getInstance();
        String deviceId = DeviceIds.getDeviceId(app);

        reporter.reportAppStart(app);
        Map<String, String> start = event(1);
        assertEquals("YOUR_CHANNEL_ID", start.get("qd_source"));
        assertEquals(deviceId, start.get("qiyi_id"));
        assertEquals("8327", start.get("game_id2"));
        assertEquals("3", start.get("terminal"));
        assertEquals("1", start.get("wd_func"));
        assertFalse(start.containsKey("kernel_type"));

        reporter.reportLoadUrl(app);
        assertEquals("2", event(2).get("wd_func"));
        assertEquals("2", event(2).get("kernel_type"));
        reporter.reportLoadSuccess(app);
        assertEquals("3", event(3).get("wd_func"));

        // The failure's code, message and url are posted unchanged as fail_code, fail_msg and url,
        // next to fail_type "24".
        reporter.reportLoadFail(app, -2, "net::ERR_NAME_NOT_RESOLVED", "https://h5.playhub.example/x");
        Map<String, String> fail = event(4);
        assertEquals("4", fail.get("wd_func"));
        assertEquals("24", fail.get("fail_type"));
        assertEquals("-2", fail.get("fail_code"));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", fail.get("fail_msg"));
        assertEquals("https://h5.playhub.example/x", fail.get("url"));

        UserSession.getInstance().setUid("1001");
        // Exit dialog event 1 is posted as wd_func 5 and, now that a uid is set, with uid "1001".
        reporter.reportExitDialog(app, 1);
        Map<String, String> exit = event(5);
        assertEquals("5", exit.get("wd_func"));
        assertEquals("1001", exit.get("uid"));

        // A share reported with SHARE_SUCCESS is posted as wd_func 10, with the platform name as
        // share_qd and the same qiyi_id as the other events.
        reporter.reportShare(app, "wechat", StatsReporter.SHARE_SUCCESS);
        Map<String, String> share = event(6);
        assertEquals("10", share.get("wd_func"));
        assertEquals("wechat", share.get("share_qd"));
        assertEquals(deviceId, share.get("qiyi_id"));
    }

    @Test
    public void exitDialogEventsMapOntoTheirIdsAndAnUnknownOneGoesWithout() throws Exception {
        StatsReporter reporter = StatsReporter.getInstance();
        reporter.reportExitDialog(app, 3);
        assertEquals("7", event(1).get("wd_func"));
        assertEquals("", event(1).get("uid"));
        reporter.reportExitDialog(app, 4);
        assertEquals("8", event(2).get("wd_func"));
        reporter.reportExitDialog(app, 5);
        assertEquals("6", event(3).get("wd_func"));
        reporter.reportExitDialog(app, 9);
        assertFalse(event(4).containsKey("wd_func"));
        assertEquals("2", event(4).get("kernel_type"));
    }

    @Test
    public void aLoadFailureWithoutMessageOrUrlIsStillPosted() throws Exception {
        // A null message and a null url are posted as empty strings rather than left out.
        StatsReporter.getInstance().reportLoadFail(app, 500, null, null);
        Map<String, String> fail = event(1);
        assertEquals("500", fail.get("fail_code"));
        assertEquals("", fail.get("fail_msg"));
        assertEquals("", fail.get("url"));
    }
}
