/*
 * Tests that ADP reports are held back while the init has not been accepted or the collector is
 * unreachable, and are sent later in order. A volatile offline switch makes the collector's host
 * answer 503 without calling the collector. The stub server still records each request, so the
 * recorded counts include failed attempts. connectivityChange fakes a network change through the
 * ConnectivityManager shadow and broadcasts CONNECTIVITY_ACTION, which drives the network
 * receiver. Only reports the collector accepted are returned by AdpJobTest.awaitReports.
 */
package com.sylaro.adplus.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sylaro.adplus.ADP;
import com.sylaro.adplus.AdpJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velreren.stubs.AdpCollector;
import org.velreren.stubs.StubServer;

import java.util.List;
import java.util.Map;

/** Reports wait for an accepted init, and for the server; the network receiver sends them on reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdpQueueTest {

    private StubServer server;
    private AdpCollector collector;
    /**
     * Written by the test thread and read by the stub server's handler thread, hence volatile.
     */
    private volatile boolean offline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        collector = new AdpCollector();
        server.register(AdpCollector.HOST, request -> offline
                ? StubServer.Response.text(503, "unreachable") : collector.handle(request));
    }

    @After
    public void tearDown() {
        // Stops the ADP singleton so that the next test starts without it.
        ADP.getInstance().exit();
        server.stop();
    }

    private void connectivityChange(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The main looper is idled after the broadcast so that registered receivers run before
        // this method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsWaitForInitAndGoOutWhenTheNetworkReturns() throws Exception {
        offline = true;
        ADP.getInstance().init(app, "key-q");
        for (int i = 0; i < 200 && server.recorded(AdpCollector.HOST).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // runs after the failed init (it waits for the manager), so it is queued, not sent
        new AccountTask(AdpManager.getInstance(), "u1", "t1").run();
        // Only the failed init is recorded; the account report stays queued.
        assertEquals(1, server.recorded(AdpCollector.HOST).size());

        offline = false;
        connectivityChange(false);
        Thread.sleep(300);
        assertEquals(1, server.recorded(AdpCollector.HOST).size());

        connectivityChange(true);
        // On reconnect, the init goes out first, followed by the queued account report.
        List<Map<String, String>> reports = AdpJobTest.awaitReports(collector, 2);
        assertEquals("init", reports.get(0).get("action"));
        assertEquals("key-q", reports.get(0).get("appKey"));
        assertEquals("u1", reports.get(1).get("uid"));
    }

    @Test
    public void aReportThatMissedTheServerGoesFirstNextTime() throws Exception {
        // Fills AppContext directly instead of calling ADP.init, so that InitTask can run
        // synchronously.
        AppContext.getInstance().context = app;
        AppContext.getInstance().appKey = "key-o";
        AdpManager adpMgr = AdpManager.getInstance();
        new InitTask(adpMgr).run();

        offline = true;
        new EventTask(adpMgr, "buy", "gems", "1", "o1", "{}").run();
        offline = false;
        new ActiveTask(adpMgr, "login", "1", "").run();

        // The event that got a 503 is resent before the active report, giving init, event, active.
        List<Map<String, String>> reports = AdpJobTest.awaitReports(collector, 3);
        assertEquals("event", reports.get(1).get("action"));
        assertEquals("active", reports.get(2).get("action"));
        // the failed attempt, then both
        assertEquals(4, server.recorded(AdpCollector.HOST).size());
    }
}
