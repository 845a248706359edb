package org.velreren.net.stack.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.net.HttpManagerTest;
import org.velreren.net.Request;
import org.velreren.net.ServerOverride;
import org.velreren.net.exception.HttpException;
import org.velreren.stubs.HttpDnsServer;
import org.velreren.stubs.StubServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The retry ways of OkHttpStack: HTTP-DNS after a failed connect, http after a timeout or a TLS failure, the URL rewrite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpStackRetryTest {

    private static final String HTTP_DNS_IP = "203.0.113.10";

    private StubServer server;
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.register(HTTP_DNS_IP, new HttpDnsServer("httpdns.example"));
        server.register("api.example", request -> {
            if (calls.incrementAndGet() == 1 && request.param("slow") != null) {
                try {
                    Thread.sleep(1300);
                } catch (InterruptedException ignored) {
                }
            }
            return StubServer.Response.text(200, "ok" + calls.get() + (request.query == null ? "" : " " + request.query));
        });
        HttpManagerTest.initNetworkAsMyApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Request.Builder<String> get(String url) {
        return new Request.Builder<String>().url(url).parser(HttpManagerTest.TEXT);
    }

    @Test
    public void failedConnectRetriesOverHttpDnsAnsweredByTheStandIn() throws Exception {
        // the request's own DNS policy gives an address where nothing listens
        Request.Builder<String> builder = get("https://api.example/a").dnsPolicy(host -> "127.0.0.2");

        assertTrue(HttpManagerTest.send(builder.build(String.class)) instanceof HttpException);

        assertEquals("ok1", HttpManagerTest.send(builder.retryOnFailure(true).maxRetry(1).build(String.class)));
        List<StubServer.Request> dns = server.recorded(HTTP_DNS_IP);
        assertEquals("httpdns.example", dns.get(0).param("dn"));
        assertEquals("127.0.0.1", dns.get(1).param("dn"));
    }

    @Test
    public void timeoutRetriesOverHttp() throws Exception {
        Request<String> request = get("https://api.example/slow").addParam("slow", "1")
                .readTimeout(1000).retryOnFailure(true).build(String.class);

        assertEquals("ok2 slow=1", HttpManagerTest.send(request));
        assertEquals("http://api.example/slow?slow=1", request.getUrl());
    }

    @Test
    public void tlsFailureTriesTheCertificateThenFallsBackToHttp() throws Exception {
        // the stand-in speaks plain http, so a TLS handshake with it fails
        String base = server.baseUrl();
        System.clearProperty(ServerOverride.PROPERTY);
        Request.Builder<String> builder = get(base.replace("http:", "https:") + "/api.example/b").retryOnFailure(true);

        assertTrue(HttpManagerTest.send(builder.maxRetry(1).build(String.class)) instanceof HttpException);

        Request<String> request = builder.maxRetry(2).build(String.class);
        assertEquals("ok1", HttpManagerTest.send(request));
        assertEquals(base + "/api.example/b", request.getUrl());
    }

    @Test
    public void requestModifierRewritesTheUrl() throws Exception {
        Request<String> request = get("https://api.example/c?a=1")
                .requestModifier(old -> old.getUrl() + "&sign=2").build(String.class);

        assertEquals("ok1 a=1&sign=2", HttpManagerTest.send(request));
    }
}
