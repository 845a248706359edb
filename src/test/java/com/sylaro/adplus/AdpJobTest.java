/*
 * Drives the ADP singleton under Robolectric against a StubServer, whose AdpCollector records each
 * report as a map of fields. setUp exits any running ADP, waits for threads inside
 * com.sylaro.adplus.logic to finish and resets the AdpManager singleton. Only then does it start
 * the server, so no report from an earlier test reaches this collector. The test calls init and
 * then five report methods, and polls the collector until six reports have arrived. It checks each
 * report's fields through fields(), then checks that exit drops the connectivity receiver that
 * init registered.
 */
package com.sylaro.adplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.selnorio.micro.client.h5game.ads.AdTestPage;
import com.sylaro.adplus.logic.AdpManager;
import com.sylaro.lib.common.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.stubs.AdpCollector;
import org.velreren.stubs.StubServer;

import java.util.List;
import java.util.Map;

/** ADP init, then each report reaches the collector with its fields; exit drops the receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdpJobTest {

    /**
     * A new server is started in each setUp and stopped in tearDown; awaitReports polls the
     * collector registered on it.
     */
    private StubServer server;
    private AdpCollector collector;

    @Before
    public void setUp() throws Exception {
        ADP.getInstance().exit();   // an app started by an earlier test in this JVM leaves when it ends, as here
        // its ADP threads end before this test's collector listens, and this test's ADP starts anew
        for (long end = System.currentTimeMillis() + 20000; adpAtWork() && System.currentTimeMillis() < end; ) {
            // The loop polls every 20 ms for at most 20 s; if logic threads still run after that,
            // setUp carries on rather than failing.
            Thread.sleep(20);
        }
        // The reset runs only after the wait, so the next init builds AdpManager from scratch.
        AdTestPage.resetSingleton(AdpManager.class);
        server = StubServer.start();
        // The collector is registered after the reset, so it only counts reports from ADP started
        // in this test.
        collector = new AdpCollector().registerOn(server);
        // an earlier test's MyApp may have started ADP in this process and never exited it
        ADP.getInstance().exit();
    }

    @After
    public void tearDown() {
        // Exit runs even when the test failed midway, so the next setUp has fewer running threads
        // to wait for.
        ADP.getInstance().exit();
        server.stop();
    }

    /**
     * Returns true if any frame on any live thread's stack belongs to a class whose name starts
     * with the logic package prefix, so nested packages match too; a thread merely blocked inside
     * such a class also counts.
     */
    private static boolean adpAtWork() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.sylaro.adplus.logic.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the collector has accepted n reports. */
    public static List<Map<String, String>> awaitReports(AdpCollector collector, int n) throws InterruptedException {
        // The loop polls every 50 ms for up to 200 rounds, about 10 s. The assert compares for
        // equality, so it also fails when more than n reports arrived, and its message shows the
        // whole received list.
        for (int i = 0; i < 200 && collector.received().size() < n; i++) {
            Thread.sleep(50);
        }
        assertEquals(String.valueOf(collector.received()), n, collector.received().size());
        return collector.received();
    }

    @Test
    public void initThenEveryReportReachesTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        ADP.getInstance().init(app, "YOUR_ADP_APP_ID");   // as MyApp.onCreate does
        // After init, exactly one receiver must answer CONNECTIVITY_ACTION; the same query must
        // come back empty after exit.
        assertEquals(1, shadowOf(app).getReceiversForIntent(connectivity).size());
        Map<String, String> init = awaitReports(collector, 1).get(0);
        assertEquals("init", init.get("action"));
        assertEquals("YOUR_ADP_APP_ID", init.get("appKey"));
        // The expected id comes from DeviceInfo for the same Application, so each report must
        // carry the value DeviceInfo computes.
        String deviceId = DeviceInfo.getInstance(app).getDeviceId();
        assertEquals(deviceId, init.get("deviceId"));

        ADP.getInstance().active("login", "1", "first");
        ADP.getInstance().account("u100", "tok");
        ADP.getInstance().role("s1", "Server 1", "r9", "Hero", "12", "3", "Guild", "x");
        ADP.getInstance().pay("o77", "p1", "Gems", "60 gems", "CNY", "wx", 6.5f, "12");
        ADP.getInstance().setEvent("buy", "gems", "6.5", "o77", "{\"k\":1}");

        // Six reports in all: the init report plus one each for active, account, role, pay and
        // setEvent.
        List<Map<String, String>> reports = awaitReports(collector, 6);
        // Every report, the init report included, carries the same deviceId.
        for (Map<String, String> r : reports) {
            assertEquals(deviceId, r.get("deviceId"));
        }
        // Each expected string is the named fields of the first report with that action, joined by
        // '|'; for example, active gives login, 1 and first, which join as "login|1|first".
        assertEquals("login|1|first", fields(reports, "active", "activeType", "activeValue", "extraInfo"));
        assertEquals("u100|tok", fields(reports, "account", "uid", "token"));
        assertEquals("s1|Server 1|r9|Hero|12|3|Guild|x", fields(reports, "role", "serverId", "serverName",
                "roleId", "roleName", "roleLevel", "vipLevel", "guildName", "extraInfo"));
        // The float 6.5f must arrive as the string "6.5" in the money field.
        assertEquals("o77|p1|Gems|60 gems|CNY|wx|6.5|12", fields(reports, "pay", "orderId", "productId",
                "productName", "productDesc", "currencyType", "paymentCode", "money", "gameLevel"));
        assertEquals("buy|gems|6.5|o77|{\"k\":1}", fields(reports, "event", "eventType", "eventName",
                "moneyAmount", "orderId", "jsonInfo"));

        ADP.getInstance().exit();   // as the activities' onDestroy do
        assertTrue(shadowOf(app).getReceiversForIntent(connectivity).isEmpty());
    }

    /**
     * Returns the values of names, in the given order, from the first report whose action matches.
     * A missing field appends "null", and a missing action returns null, so the caller's
     * assertEquals then fails with null shown.
     */
    private static String fields(List<Map<String, String>> reports, String action, String... names) {
        for (Map<String, String> r : reports) {
            if (action.equals(r.get("action"))) {
                StringBuilder sb = new StringBuilder();
                for (String name : names) {
                    // A separator is added only once the builder holds text, so a leading empty
                    // value gets no separator after it.
                    sb.append(sb.length() == 0 ? "" : "|").append(r.get(name));
                }
                return sb.toString();
            }
        }
        return null;
    }
}
