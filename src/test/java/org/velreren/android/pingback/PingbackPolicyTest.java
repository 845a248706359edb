/*
 * Sends pingbacks through PingbackManagerWrapper.addPingback into the pipeline PingbackTestEnv
 * starts, then checks the results through the collector and the stored-row counts. Each test
 * changes one or more of the pb_preferences values card_pingback, pingback_limitNum and
 * limit_body_size. tearDown writes them back to 1, 20 and 500 before stopping the env, so every
 * test starts from those values.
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

import java.util.List;
import java.util.concurrent.Callable;

/** The switch and the send policies of PingbackManager, and the POST batching by host and size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PingbackPolicyTest {

    private PingbackTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = PingbackTestEnv.start();
    }

    @After
    public void tearDown() throws Exception {
        env.setPreference("card_pingback", 1);
        env.setPreference("pingback_limitNum", 20);
        env.setPreference("limit_body_size", 500);
        env.stop();
    }

    @Test
    public void switchedOffPingbacksAreDropped() throws Exception {
        // With card_pingback at 0, both the immediate and the delayed pingback are dropped before
        // storage, so the DELAY count stays 0. Only the one added after switching back to 1
        // reaches the collector.
        env.setPreference("card_pingback", 0);
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "off"));
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "off").setDelaySeconds(5));
        env.setPreference("card_pingback", 1);
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "on"));

        // awaitReceived returns once at least one record is in, so the exact size check is what
        // catches an "off" pingback that got through.
        List<PingbackCollector.Record> received = env.awaitReceived(1);
        assertEquals(1, received.size());
        assertEquals("on", received.get(0).params.get("t"));
        assertEquals(0, env.stored(PbSendPolicy.DELAY));
    }

    @Test
    public void delayPingbacksAtTheLimitGoOutWithoutTheAlarm() throws Exception {
        // With a limit of 2, the first delayed pingback is only stored, and the second brings the
        // stored count to the limit.
        env.setPreference("pingback_limitNum", 2);
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "d1").setDelaySeconds(5));
        // Waits until the first row is in the store, so the second add is counted against a store
        // already holding one.
        PingbackTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return env.stored(PbSendPolicy.DELAY) == 1;
            }
        }, "first delay stored");
        // the second reaches the limit: every stored one due by its own delay goes with it
        PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "d2").setDelaySeconds(10));

        // The test fires no alarm and neither 5 s nor 10 s delay has to pass, yet both arrive, and
        // no DELAY rows remain afterwards.
        env.awaitReceived(2);
        assertEquals(0, env.stored(PbSendPolicy.DELAY));
    }

    @Test
    public void postBatchesSplitByHostAndBodySize() throws Exception {
        // half of 1 KB per request: two of these fit, a third opens a new request
        env.setPreference("limit_body_size", 1);
        // A limit of 5 lets the five accumulated pingbacks go out together once the fifth is
        // added.
        env.setPreference("pingback_limitNum", 5);
        // A 150-character filler makes each of the four default-host pingbacks big enough that two
        // fill one request under limit_body_size 1. That gives two POSTs to msg.stats.example,
        // while the one with its own URL goes separately to msg.collector.example.
        String filler = new String(new char[150]).replace('\0', 'x');
        for (int i = 0; i < 4; i++) {
            PingbackManagerWrapper.addPingback(Pingback.obtain(null, null, PbSendPolicy.ACCUMULATE, false)
                    .post().addParam("t", "p" + i).addParam("f", filler));
        }
        PingbackManagerWrapper.addPingback(Pingback.obtain("http://msg.collector.example/v5/alt/act", null,
                PbSendPolicy.ACCUMULATE, false).post().addParam("t", "other host"));

        env.awaitReceived(5);
        assertEquals(2, env.server.recorded("msg.stats.example").size());
        assertEquals(1, env.server.recorded("msg.collector.example").size());
        // The first request's body must stay within 512 bytes, plus 4 bytes of slack.
        assertTrue(env.server.recorded("msg.stats.example").get(0).bodyText().length() <= 512 + 4);
    }
}
