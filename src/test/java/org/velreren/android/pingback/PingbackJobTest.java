/*
 * Walks pingbacks through each sending path in one test, so counts carry over from step to step.
 * awaitReceived(n) waits for the collector's running total, and each step's number adds onto the
 * last: 1 GET, then 3 POSTed in one request for 4, then offline and online for 6, the delayed one
 * for 7 and the retried one for 8. env holds the stub server, collector, preferences,
 * connectivity, stores and alarm that the steps drive; setUp starts it and tearDown stops it.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.stubs.PingbackCollector;
import org.velreren.stubs.StubServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pingbacks from PingbackBootstrap.init (started as MyApp starts it) to the stand-in
 * collector: GET with the common parameters, a POST batch, the offline store, the DELAY alarm
 * and a retry. The frequency monitor's report is in PingbackErrorHookTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PingbackJobTest {

    private PingbackTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = PingbackTestEnv.start();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    @Test
    public void pingbacksReachTheCollector() throws Exception {
        // GET, with the common parameters
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "get"));
        // get(0) is this pingback, because nothing was sent earlier in the test.
        PingbackCollector.Record get = env.awaitReceived(1).get(0);
        assertEquals("GET", get.method);
        assertEquals("/v5/alt/act", get.path);
        assertEquals("get", get.params.get("t"));
        // Only the presence of each common key is checked, not its value.
        for (String common : new String[]{"p1", "u", "pu", "v", "rn", "de", "hu", "mkey", "stime", "mod",
                "ua_model", "qyidv2"}) {
            assertTrue(common + " in " + get.params, get.params.containsKey(common));
        }

        // POST: accumulated pingbacks go out together, in one request, once the limit is reached
        env.setPreference("pingback_limitNum", 3);
        // With pingback_limitNum at 3 and the ACCUMULATE policy, the first two are held and the
        // third sends all three.
        for (int i = 0; i < 3; i++) {
            PingbackManagerWrapper.addPingback(Pingback.obtain(null, null, PbSendPolicy.ACCUMULATE, true)
                    .post().addParam("t", "post" + i));
        }
        List<PingbackCollector.Record> received = env.awaitReceived(4);
        // Two requests to the collector host for four pingbacks, the GET and one POST carrying all
        // three, show that they were batched.
        assertEquals(2, env.server.recorded("msg.stats.example").size());
        // Index 3 is the fourth pingback received, the last of the batch.
        assertEquals("POST", received.get(3).method);

        // offline: stored in SQLite, sent with the next pingback once online
        env.setOnline(false);
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "offline"));
        // Waits until the pingback sits in the IMMEDIATELY store, so the count check below comes
        // after the send was skipped.
        PingbackTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return env.stored(PbSendPolicy.IMMEDIATELY) == 1;
            }
        }, "stored offline");
        // Still 4: the offline pingback was not delivered.
        assertEquals(4, env.collector.received().size());
        env.setOnline(true);
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "online"));
        // 6 = the earlier 4 + the stored offline one + the new online one, and the store is then
        // empty.
        received = env.awaitReceived(6);
        assertEquals(0, env.stored(PbSendPolicy.IMMEDIATELY));

        // DELAY: stored, then sent when the alarm reaches PingbackReceiver
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "delay").setDelaySeconds(5));
        // With setDelaySeconds, the pingback lands in the DELAY store instead of being sent.
        PingbackTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return env.stored(PbSendPolicy.DELAY) == 1;
            }
        }, "delay stored");
        // Triggers the send of the stored DELAY pingback; index 6 below is the seventh one
        // received.
        env.fireAlarm();
        received = env.awaitReceived(7);
        assertEquals("delay", received.get(6).params.get("t"));

        // a failed send is retried through the alarm
        final AtomicInteger attempts = new AtomicInteger();
        env.server.register("collector.example", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return attempts.getAndIncrement() == 0 ? StubServer.Response.text(503, "busy")
                        : env.collector.handle(request);
            }
        });
        // The explicit URL sends this pingback to the host registered just above.
        PingbackManagerWrapper.addPingback(Pingback.create().setUrl("http://collector.example/v5/alt/act")
                .addParam("bstp", "3").addParam("t", "retry"));
        // After the 503, the pingback is kept in the DELAY store, and the alarm then resends it.
        PingbackTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return env.stored(PbSendPolicy.DELAY) == 1;
            }
        }, "retry stored");
        env.fireAlarm();
        received = env.awaitReceived(8);
        assertEquals("retry", received.get(7).params.get("t"));
        // The resend carries retry_times 1.
        assertEquals("1", received.get(7).params.get("retry_times"));
        assertEquals(2, attempts.get());
        // its own host's pingbacks go by POST with the network parameters
        assertEquals("POST", received.get(7).method);
        assertTrue(received.get(7).params.containsKey("n_gps"));
    }
}
