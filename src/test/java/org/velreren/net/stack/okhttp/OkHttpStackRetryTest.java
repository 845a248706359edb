/*
 * Robolectric tests for the retry paths of the OkHttp stack, run against a StubServer that answers
 * named hosts and records their requests. setUp registers an HTTP-DNS responder under a fixed IP
 * and an "api.example" handler. That handler's reply carries a call counter and the query, so a
 * body such as "ok2 slow=1" shows how many attempts reached the server and which URL was used.
 * HttpManagerTest.initNetworkAsMyApp wires the network layer before each test, and tearDown stops
 * the server.
 */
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

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The retry ways of OkHttpStack: HTTP-DNS after a failed connect, http after a timeout or a TLS failure, the URL rewrite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpStackRetryTest {

    /**
     * The key the HTTP-DNS responder is registered under; its recorded requests are read back by
     * the same key.
     */
    private static final String HTTP_DNS_IP = "203.0.113.10";

    private StubServer server;
    /**
     * Counts requests that reach the api.example handler; it is per test instance, so each test
     * starts at zero.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.register(HTTP_DNS_IP, new HttpDnsServer("httpdns.example"));
        server.register("api.example", request -> {
            // Only the first call, and only when it carries a slow parameter, sleeps; a retry gets
            // an immediate answer. With a 1000 ms read timeout, the first call sleeps 1300 ms and
            // times out, and the second returns "ok2 slow=1".
            if (calls.incrementAndGet() == 1 && request.param("slow") != null) {
                try {
                    Thread.sleep(1300);
                } catch (InterruptedException ignored) {
                }
            }
            // The body joins "ok", the current count and, when a query is present, a space and the
            // raw query string.
            return StubServer.Response.text(200, "ok" + calls.get() + (request.query == null ? "" : " " + request.query));
        });
        HttpManagerTest.initNetworkAsMyApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Request.Builder<String> get(String url) {
        // Every request here parses the body as plain text through HttpManagerTest.TEXT.
        return new Request.Builder<String>().url(url).parser(HttpManagerTest.TEXT);
    }

    @Test
    public void failedConnectRetriesOverHttpDnsAnsweredByTheStandIn() throws Exception {
        // the request's own DNS policy gives an address where nothing listens
        Request.Builder<String> builder = get("https://api.example/a").dnsPolicy(host -> "127.0.0.2");

        // Without retryOnFailure, the failed connect comes back as an HttpException instead of a
        // value.
        assertTrue(HttpManagerTest.send(builder.build(String.class)) instanceof HttpException);

        // With one retry allowed, the answer "ok1" shows that the handler was reached exactly
        // once, after resolution through HTTP-DNS.
        assertEquals("ok1", HttpManagerTest.send(builder.retryOnFailure(true).maxRetry(1).build(String.class)));
        List<StubServer.Request> dns = server.recorded(HTTP_DNS_IP);
        // Both queries come from one recorded list, so their order is part of what is checked.
        assertEquals("httpdns.example", dns.get(0).param("dn"));
        assertEquals("127.0.0.1", dns.get(1).param("dn"));
    }

    @Test
    public void timeoutRetriesOverHttp() throws Exception {
        Request<String> request = get("https://api.example/slow").addParam("slow", "1")
                .readTimeout(1000).retryOnFailure(true).build(String.class);

        assertEquals("ok2 slow=1", HttpManagerTest.send(request));
        // The request's own URL is rewritten: after the timeout retry it reads http instead of
        // https and includes the query.
        assertEquals("http://api.example/slow?slow=1", request.getUrl());
    }

    @Test
    public void tlsFailureTriesTheCertificateThenFallsBackToHttp() throws Exception {
        // Port 0 lets the system pick a free loopback port, and try-with-resources closes the
        // listener at the end, which ends the peer's accept loop.
        try (ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> answerTlsWithPlainText(listener));
            // As a daemon, the thread blocked in accept never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
            String url = "http://127.0.0.1:" + listener.getLocalPort() + "/b";
            // Clears the ServerOverride system property, so the requests in this test run without
            // it.
            System.clearProperty(ServerOverride.PROPERTY);
            Request.Builder<String> builder = get(url.replace("http:", "https:")).retryOnFailure(true);

            // One retry is not enough here, and the call still ends in an HttpException.
            assertTrue(HttpManagerTest.send(builder.maxRetry(1).build(String.class)) instanceof HttpException);

            Request<String> request = builder.maxRetry(2).build(String.class);
            // With two retries the last attempt goes over plain http, and the peer echoes its
            // request line back as the body.
            assertEquals("GET /b HTTP/1.1", HttpManagerTest.send(request));
            // The request's URL ends in its http form, equal to the listener's URL.
            assertEquals(url, request.getUrl());
        }
    }

    /**
     * A loopback peer that fails each TLS handshake at once: it reads the client's hello and
     * answers it with plain bytes. A plain http request gets its own request line back.
     */
    private static void answerTlsWithPlainText(ServerSocket listener) {
        while (!listener.isClosed()) {
            try (Socket socket = listener.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                // The first byte is what tells a TLS connection apart from a plain http one.
                int first = in.read();
                if (first == 0x16) { // a TLS handshake record: version, length, then the hello
                    // Skips the two-byte record version, then reads the two-byte length and skips
                    // that many bytes of hello.
                    in.readShort();
                    in.skipBytes(in.readUnsignedShort());
                    // Answering a hello with plain bytes makes the client's handshake fail right
                    // away.
                    out.write("HTTP/1.1 400 Not TLS\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    continue;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
                // The first byte was already consumed, so it is put back in front of the rest of
                // the request line.
                String requestLine = (char) first + reader.readLine();
                // Reads until the blank line that ends the headers.
                while (!reader.readLine().isEmpty()) {
                    // the headers
                }
                // Content-Length equals the request line's length because ASCII is one byte per
                // char, and Connection: close puts each request on a new socket.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + requestLine.length()
                        + "\r\nConnection: close\r\n\r\n" + requestLine).getBytes(StandardCharsets.US_ASCII));
            } catch (IOException ignored) {
                // a connection that broke off, or the listener closed
            }
        }
    }

    @Test
    public void requestModifierRewritesTheUrl() throws Exception {
        Request<String> request = get("https://api.example/c?a=1")
                .requestModifier(old -> old.getUrl() + "&sign=2").build(String.class);

        // The handler echoes the query, which proves that the rewritten URL was the one sent, and
        // "ok1" shows that it took a single call.
        assertEquals("ok1 a=1&sign=2", HttpManagerTest.send(request));
    }
}
