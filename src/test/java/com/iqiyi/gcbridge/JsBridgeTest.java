/*
 * Builds a JsBridge over the falcon WebView from the layout and registers a CommonHandler whose
 * invoker records each call with its thread and answers with a fixed JSON result. The page's side
 * is played by calling the ServerProxy the bridge exposes as "GCBridge", from a separate thread.
 * Replies are read back from the last javascript: URL the platform WebView loaded; they are
 * URL-decoded and parsed as the two arguments of window.GCBridgeClient.onTransact. The tests cover
 * a successful call, a missing fun_name, calls no handler takes, destroy dropping queued work, and
 * the app-to-page direction through ClientProxy.
 */
package com.iqiyi.gcbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.gcbridge.common.CommonHandler;
import com.iqiyi.gcbridge.common.CommonInvoker;
import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A page's call reaches the "getCommon" handler and its reply comes back to the page as JS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsBridgeTest {

    private Activity activity;
    private WebView webView;
    private ShadowWebView shadow;
    private JsBridge bridge;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.falcon_webview);
        webView = activity.findViewById(R.id.webview);
        // The shadow of the platform child is where both the exposed interface and the reply
        // scripts are observed.
        shadow = shadowOf((android.webkit.WebView) webView.getChildAt(0));
        bridge = new JsBridge(webView, webView.getClass());
        bridge.register(new CommonHandler(activity, new CommonInvoker() {
            @Override
            public void invoke(String name, String params, ResultCallback callback) {
                calls.add(name + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
                // The fixed reply contains a single quote, an escaped newline and a literal "%20".
                // The assertions can then show that quoting into a script and URL decoding bring
                // all three back unchanged.
                callback.onResult("{\"method_code\":26,\"params\":{\"pos_id\":\"p'1\",\"msg\":\"a\\nb%20c\"}}", true);
            }
        }));
        // Runs anything that construction and registration posted to the main looper before a test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls the object it finds under the bridge's name, from the JS thread. */
    private void pageCalls(final String header, final String data) throws Exception {
        final ServerProxy server = (ServerProxy) shadow.getJavascriptInterface("GCBridge");
        Thread jsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The call runs off the main thread, as a JavaScript interface call does, which
                // lets the tests show the invoker is moved onto the main looper.
                server.onTransact(header, data);
            }
        });
        jsThread.start();
        // The join comes before the idle so that everything the bridge posted from the other
        // thread is already queued when the looper runs.
        jsThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Header and data of the window.GCBridgeClient.onTransact(header, data) script last loaded. */
    private String[] received() throws Exception {
        // Reply scripts arrive URL-encoded, so they are decoded first. That is why "%20" in the
        // payload must have been encoded as well to survive.
        String url = Uri.decode(shadow.getLastLoadedUrl());
        String prefix = "javascript:window.GCBridgeClient.onTransact(";
        assertTrue(url, url != null && url.startsWith(prefix) && url.endsWith(")"));
        // the arguments are two JS string literals, which JSON reads the same way
        JSONArray args = new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]");
        assertEquals(2, args.length());
        return new String[]{args.getString(0), args.getString(1)};
    }

    @Test
    public void getCommonCallRunsInvokerOnUiThreadAndRepliesToPage() throws Exception {
        pageCalls("{\"name\":\"getCommon\",\"sessionId\":7}", "{\"fun_name\":\"showBannerAd\",\"pos_id\":\"p'1\"}");

        // Exactly one call was made, with the fun_name value as the invoker's name, and it ran on
        // the main looper.
        assertEquals("[showBannerAd on main true]", calls.toString());
        String[] reply = received();
        JSONObject header = new JSONObject(reply[0]);
        assertEquals("success", header.getString("name"));
        assertEquals(7, header.getLong("sessionId"));
        // The reply reuses the request's sessionId and sets callback, which marks it as an answer.
        // cancelPending is true here, while the fail reply in the next test has it false.
        assertTrue(header.getBoolean("callback"));
        assertTrue(header.getBoolean("cancelPending"));
        JSONObject result = new JSONObject(reply[1]);
        assertEquals(26, result.getInt("method_code"));
        assertEquals("p'1", result.getJSONObject("params").getString("pos_id"));
        // The newline and the literal "%20" come back as sent, so neither the script quoting nor
        // the URL encoding changed the payload.
        assertEquals("a\nb%20c", result.getJSONObject("params").getString("msg"));
    }

    @Test
    public void paramsWithoutFunNameGetFailReplyWithoutInvoking() throws Exception {
        pageCalls("{\"name\":\"getCommon\",\"sessionId\":3}", "{\"pos_id\":\"p1\"}");

        // Without fun_name the invoker is never reached, yet the page still gets a fail reply
        // carrying its sessionId.
        assertTrue(calls.isEmpty());
        String[] reply = received();
        JSONObject header = new JSONObject(reply[0]);
        assertEquals("fail", header.getString("name"));
        assertEquals(3, header.getLong("sessionId"));
        assertFalse(header.getBoolean("cancelPending"));
        assertEquals("get Common failed", new JSONObject(reply[1]).getString("msg"));
    }

    @Test
    public void unknownNameCallbackHeaderAndBadHeaderReachNoHandler() throws Exception {
        // Three calls that no handler should take: an unregistered name, a header already marked
        // as a callback, and a header that is not JSON. None of them throws back into the caller.
        pageCalls("{\"name\":\"getOther\",\"sessionId\":1}", "{\"fun_name\":\"showBannerAd\"}");
        pageCalls("{\"name\":\"getCommon\",\"sessionId\":1,\"callback\":true}", "{\"fun_name\":\"showBannerAd\"}");
        pageCalls("not json", "{\"fun_name\":\"showBannerAd\"}");

        assertTrue(calls.isEmpty());
        // A null last URL means no script was loaded at all, not even a fail reply.
        assertNull(shadow.getLastLoadedUrl());
    }

    @Test
    public void destroyDropsHandlersAndRepliesNotYetSent() throws Exception {
        final ServerProxy server = (ServerProxy) shadow.getJavascriptInterface("GCBridge");
        // Called directly on the test thread instead of through pageCalls, so nothing idles the
        // looper and each queued step can be run by hand.
        server.onTransact("{\"name\":\"getCommon\",\"sessionId\":5}", "{\"fun_name\":\"showBannerAd\"}");
        // the handler's work is queued on the UI thread; run it, leaving the reply script queued
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, calls.size());
        // Destroy runs after the invoker but before the reply script. The following idle loads
        // nothing, so the queued reply was dropped.
        bridge.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getLastLoadedUrl());

        // After destroy a new call reaches no handler: the count stays at 1 and still nothing is
        // loaded.
        pageCalls("{\"name\":\"getCommon\",\"sessionId\":6}", "{\"fun_name\":\"showBannerAd\"}");
        assertEquals(1, calls.size());
        assertNull(shadow.getLastLoadedUrl());
    }

    @Test
    public void pageAnswersAppRequestOnceUntilNewPageDropsPending() throws Exception {
        // ClientProxy carries requests from the app to the page and matches the page's answers
        // back to them by serial number.
        ClientProxy client = new ClientProxy(bridge);
        final Map<String, String> answers = new HashMap<>();
        // The answer "t1" ends up stored as "got t1" under the request name, so get turns answer
        // data into the value that put stores.
        KeyValueStore<String> store = new KeyValueStore<String>() {
            @Override
            public void put(String key, String value) {
                answers.put(key, value);
            }

            @Override
            public String get(String key) {
                return "got " + key;
            }
        };
        BridgeMessage request = BridgeMessage.create(0, "getTitle");
        client.sendRequest(request, new NamedEntry("{}"), store);
        shadowOf(Looper.getMainLooper()).idle();
        // The request goes out as a script whose header carries the request's own serial number.
        long serialNo = new JSONObject(received()[0]).getLong("serialNo");
        assertEquals(request.getSerialNo(), serialNo);

        String answer = "{\"name\":\"getTitle\",\"callback\":true,\"serialNo\":" + serialNo + "}";
        client.dispatchClientCallback(BridgeMessage.parse(answer), "t1");
        // A second answer with the same serial number changes nothing, because only t1 was stored.
        client.dispatchClientCallback(BridgeMessage.parse(answer), "t2");
        assertEquals("{getTitle=got t1}", answers.toString());

        client.sendRequest(request, new NamedEntry("{}"), store);
        // A new page clears the pending requests, so the dispatch that follows has nothing to
        // complete and t3 is never stored.
        client.onNewPageLoaded();
        client.dispatchClientCallback(request, "t3");
        assertEquals("{getTitle=got t1}", answers.toString());
    }
}
