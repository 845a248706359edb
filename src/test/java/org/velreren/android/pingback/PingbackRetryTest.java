/*
 * Checks retry of failed pingbacks at two levels. scheduleRetry is tested on a lone Pingback,
 * which needs no env. The other two tests run the full pipeline from PingbackTestEnv, either with
 * a StubServer handler that fails or with the network switched off. Those two start and stop their
 * own env in try/finally. They sleep 300 ms before checking that nothing was stored or sent, since
 * no event marks the end of that background work.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.stubs.StubServer;

import java.util.concurrent.Callable;

/** Retry of failed pingbacks: the schedule, and what happens without retry or without network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PingbackRetryTest {

    @Test
    public void retriesAfterTenThenTwentySecondsUpToThree() {
        // Each successful scheduleRetry turns the pingback into a DELAY one with a growing delay
        // and a retry_times count: 10000 ms with "1", then 20000 ms with "2". A third call returns
        // false.
        Pingback p = Pingback.create().enableRetry();

        assertTrue(p.scheduleRetry());
        assertEquals(PbSendPolicy.DELAY, p.getSendPolicy());
        assertEquals(10000, p.getDelayTimeMillis());
        assertEquals("1", p.getParams().get("retry_times"));

        assertTrue(p.scheduleRetry());
        assertEquals(20000, p.getDelayTimeMillis());
        assertEquals("2", p.getParams().get("retry_times"));

        assertFalse(p.scheduleRetry());
    }

    @Test
    public void failedPingbackWithoutRetryIsDropped() throws Exception {
        final PingbackTestEnv env = PingbackTestEnv.start();
        try {
            // Answering 503 makes the send fail. Without enableRetry, the pingback must not be
            // stored again under DELAY or IMMEDIATELY.
            env.server.register("msg.stats.example", new StubServer.Handler() {
                @Override
                public StubServer.Response handle(StubServer.Request request) {
                    return StubServer.Response.text(503, "busy");
                }
            });
            PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "lost"));
            PingbackTestEnv.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return env.server.recorded("msg.stats.example").size() == 1;
                }
            }, "sent once");
            // The await covers only the request reaching the server; the sleep gives the failure
            // handling time to store a row, so the zero counts mean something.
            Thread.sleep(300);
            assertEquals(0, env.stored(PbSendPolicy.DELAY));
            assertEquals(0, env.stored(PbSendPolicy.IMMEDIATELY));
        } finally {
            env.stop();
        }
    }

    @Test
    public void alarmWithoutNetworkLeavesTheRowStored() throws Exception {
        final PingbackTestEnv env = PingbackTestEnv.start();
        try {
            PingbackManagerWrapper.addPingback(Pingback.create().addParam("t", "later").setDelaySeconds(5));
            PingbackTestEnv.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return env.stored(PbSendPolicy.DELAY) == 1;
                }
            }, "delay stored");
            // The row is stored while online, so the alarm fired afterwards finds no network and
            // must leave the row for a later send.
            env.setOnline(false);
            env.fireAlarm();
            Thread.sleep(300);
            assertEquals(1, env.stored(PbSendPolicy.DELAY));
            assertTrue(env.collector.received().isEmpty());
        } finally {
            env.stop();
        }
    }
}
