package com.selnorio.micro.client.h5game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.net.HttpManagerTest;
import org.velreren.stubs.StubServer;

import java.util.HashMap;

/**
 * The app's HttpHelper over the network stack MyApp sets up: a form POST and a GET reach the
 * stand-in with their fields and hand its text to onSuccess; an answer outside 2xx reaches
 * onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpHelperTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The path /broken answers 500 "down"; any other path echoes the method and the parsed
        // params, e.g. "GET {id=1699, dt=1}".
        server.register("api.example", request -> request.path.equals("/broken")
                ? StubServer.Response.text(500, "down")
                : StubServer.Response.text(200, request.method + " " + request.params()));
        HttpManagerTest.initNetworkAsMyApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends with a callback and waits for it; returns {success text, error}. */
    private static Object[] await(java.util.function.Consumer<ResponseCallback<String>> send) throws Exception {
        // Slot 0 holds the success text, slot 1 the error, and slot 2 is the done flag that the
        // wait loop checks.
        final Object[] out = new Object[3];
        send.accept(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                out[0] = response;
                out[2] = true;
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                out[1] = responseThrowable;
                out[2] = true;
            }
        });
        // The main looper is turned every 10 ms for up to 10 s, so callbacks posted to the main
        // thread can run.
        long end = System.currentTimeMillis() + 10000;
        while (out[2] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", out[2]);
        return out;
    }

    @Test
    public void postAndGetCarryTheirFields() throws Exception {
        final HashMap<String, String> form = new HashMap<>();
        form.put("wd_func", "1");
        // The value contains '?' and '&', and the echoed params must show it whole.
        form.put("url", "https://h5.example/a?b=c&d");
        Object[] posted = await(cb -> HttpHelper.post("https://api.example/report", form, cb));
        assertNull(posted[1]);
        assertEquals("POST {wd_func=1, url=https://h5.example/a?b=c&d}", posted[0]);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8",
                server.recorded("api.example").get(0).header("Content-Type"));

        Object[] got = await(cb -> HttpHelper.get("http://api.example/ver?id=1699&dt=1", cb));
        assertEquals("GET {id=1699, dt=1}", got[0]);
    }

    @Test
    public void failuresReachOnError() throws Exception {
        Object[] broken = await(cb -> HttpHelper.get("https://api.example/broken", cb));
        assertNull(broken[0]);
        // The throwable's message is passed as the assertion text, so a failure shows what the
        // message actually was.
        assertTrue(String.valueOf(((Throwable) broken[1]).getMessage()), ((Throwable) broken[1]).getMessage().contains("500"));
    }
}
