/*
 * Sets up HttpManager the way the application does and points requests at a StubServer that
 * answers host sign.example. It sends both a builder-made Request and an adapter HttpRequest
 * through that stack. The server starts before the manager is initialised and stops after each
 * test. send turns the asynchronous callbacks into a return value by pumping the main looper.
 */
package org.velreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selnorio.micro.client.h5game.R;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.HttpResponse;
import com.velreren.net.adapter.PostBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.exception.HttpException;
import org.velreren.stubs.StubServer;

import java.util.concurrent.atomic.AtomicReference;

/** The stack set up as MyApp.initNetwork does, a Request and an adapter HttpRequest over it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The handler echoes the dfp parameter, so the response body shows the value reached the
        // server in decoded form.
        server.register("sign.example", request ->
                StubServer.Response.text(200, "signed:" + request.param("dfp")));
        initNetworkAsMyApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The steps of MyApp.initNetwork. */
    public static void initNetworkAsMyApp() {
        Application app = RuntimeEnvironment.getApplication();
        HttpLog.setDebug(true);
        // The cache directory and the certificate must be set on the builder before init, which
        // receives the builder once.
        HttpManager.Builder mBuilder = new HttpManager.Builder().cacheDir(app.getDir(
                "qiyi_http_cache", Context.MODE_PRIVATE));
        mBuilder.addCertificate(app.getResources().openRawResource(R.raw.global_sign_iqiyi));
        HttpManager.getInstance().init(app, mBuilder);
    }

    /**
     * Decodes the body bytes with the given charset. isSuccessData returns false for null or empty
     * text.
     */
    public static final ResponseConverter<String> TEXT = new ResponseConverter<String>() {
        @Override
        public String convert(byte[] data, String charsetName) throws Exception {
            return new String(data, charsetName);
        }

        @Override
        public boolean isSuccessData(String data) {
            return data != null && !data.isEmpty();
        }
    };

    /** Sends the request and runs the main looper until its callback has a result. */
    public static <T> Object send(Request<T> request) throws InterruptedException {
        // The callbacks may run on another thread, so the result goes through an AtomicReference.
        final AtomicReference<Object> result = new AtomicReference<>();
        request.sendRequest(new IHttpCallback<T>() {
            @Override
            public void onResponse(T response) {
                result.set(response);
            }

            @Override
            public void onErrorResponse(HttpException e) {
                result.set(e);
            }
        });
        // The loop polls for up to 20 seconds, running the main looper's queued tasks and then
        // sleeping 10 ms. It returns the response, an HttpException, or null if nothing arrived in
        // time.
        long deadline = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void requestAndAdapterRequestRunOverTheStack() throws Exception {
        // The parameter "a b" contains a space, and the echoed "signed:a b" shows it was encoded
        // and decoded again intact.
        Request<String> request = new Request.Builder<String>()
                .url("https://sign.example/security/sign")
                .parser(TEXT)
                .method(Request.Method.POST)
                .addParam("dfp", "a b")
                .build(String.class);
        assertEquals("signed:a b", send(request));

        // With auto-added security parameters, the server should see wsc_sp added to the body
        // fields next to msg, and no wsc_header header.
        HttpResponse<Object> ok = new HttpRequest.Builder<Object>()
                .setUrl("http://sign.example/v5/act")
                .setMethod(HttpRequest.Method.POST)
                .setAutoAddNetSecParams(true)
                .setGenericType(Object.class)
                .setBody(new PostBody<>("msg=[1]", PostBody.CONTENT_TYPE_FROM, PostBody.BodyType.STRING_BODY))
                .build().execute();
        assertTrue(ok.isSuccess());
        // Index 1 is the second request recorded for this host; the first was the Request sent
        // above.
        StubServer.Request sent = server.recorded("sign.example").get(1);
        assertEquals("[1]", sent.param("msg"));
        assertTrue(Integer.parseInt(sent.param("wsc_sp")) > 0);
        assertNull(sent.header("wsc_header"));

        // The stub has no handler for this host, so execute returns a response holding an
        // HttpException instead of throwing.
        HttpResponse<Object> missing = new HttpRequest.Builder<Object>()
                .setUrl("http://nobody.example/x").setGenericType(Object.class).build().execute();
        assertTrue(missing.getException() instanceof HttpException);
    }
}
