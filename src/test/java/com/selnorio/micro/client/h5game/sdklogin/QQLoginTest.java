/*
 * Drives the app's QQ sign-in end to end under Robolectric, with PassportServerStub installed on a
 * local StubServer. startQQSignIn asks the passport SDK's account ops for a third-party login,
 * which starts QQAuthActivity; qqAnswers then feeds that activity the result QQ would return for
 * its REQUEST_LOGIN request. The page's listener and host are dynamic proxies that log every call
 * into pageEvents. The host forwards loginWithThirdparty into the passport's third-party login, so
 * that login's callback lands in the same log. setUp clears the current passport user so each test
 * starts signed out, and the last test covers QQInfoActivity, which fetches the QQ profile instead
 * of signing in.
 */
package com.selnorio.micro.client.h5game.sdklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.PassportHost;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginResult;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's QQ sign-in, as MyApp hands it to the passport SDK. A page asks the SDK's host for
 * a QQ sign-in, QQAuthActivity runs the QQ SDK, and QQ's answer (handed by the test, as the QQ
 * client would) goes through LoginCallbackHolder to the page's host and the passport's
 * third-party login on the passport stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {

    private StubServer server;
    /**
     * Filled by every proxy made by page, in call order; the tests assert on it, once as its
     * printed text.
     */
    private final List<String> pageEvents = new ArrayList<>();
    private ThirdpartyUi.ThirdpartyListener pageListener;
    private ThirdpartyUi.ThirdpartyHost pageHost;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        PassportServerStub.install(server);
        PassportManager.setCurrentUser(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The sign-in page: the listener of its outcome, and the host that hands QQ's answer to the
     * passport's third-party login (the account pages' own host is not in the build). Every call
     * it gets is recorded by name.
     */
    private Object page(final Class<?> type) {
        // One handler serves any interface type, so the same recorder acts as the listener, the
        // host and the login callback.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // The method name is logged alone, or followed by a space and the argument when
                // there is exactly one; onLoginType(4) becomes "onLoginType 4", which the cancel
                // test expects as the only entry.
                pageEvents.add(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
                // Only the host's loginWithThirdparty does any work. Its five arguments, an
                // Integer then four Strings, go to the passport's third-party login with a null
                // sixth argument and a fresh recording callback, so that login's onSuccess also
                // ends up in pageEvents.
                if (method.getName().equals("loginWithThirdparty")) {
                    ThirdpartyLoginResult.loginWithThirdparty((Integer) args[0], (String) args[1], (String) args[2],
                            (String) args[3], (String) args[4], null, (ThirdpartyLoginCallback) page(ThirdpartyLoginCallback.class));
                }
                // Null answers every call, which suits void methods; a method with a primitive
                // return type would throw NullPointerException when answered this way.
                return null;
            }
        });
    }

    /** Asks the app's sign-in ways for a QQ sign-in and opens the QQAuthActivity it starts. */
    private QQAuthActivity startQQSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        PassportHost.AccountOps sdkLogin = PassportManager.getClient().getAccountOps();
        // The test stops here unless the app's account ops report the QQ SDK as enabled.
        assertTrue(sdkLogin.isQQSdkEnabled());
        // held here as the open page holds itself: the SDK keeps only weak references to them
        pageListener = (ThirdpartyUi.ThirdpartyListener) page(ThirdpartyUi.ThirdpartyListener.class);
        pageHost = (ThirdpartyUi.ThirdpartyHost) page(ThirdpartyUi.ThirdpartyHost.class);
        sdkLogin.loginThirdparty(app, pageListener, pageHost);
        // loginThirdparty must start QQAuthActivity from the application. The activity is then
        // built from that same Intent, so it sees whatever extras the app put there.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QQAuthActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(QQAuthActivity.class, started).create().get();
    }

    /** QQ's answer to the activity's sign-in request. */
    private static void qqAnswers(Activity activity, int resultCode, Intent data) {
        // QQAuthActivity must have started an activity for result with Tencent.REQUEST_LOGIN;
        // receiveResult then delivers the answer back through onActivityResult, as QQ's client
        // would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("QQ was asked", request);
        assertEquals(Tencent.REQUEST_LOGIN, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    private void waitFor(String event) {
        long end = System.currentTimeMillis() + 10000;
        // Unlike the other waits, this loop does not sleep; it keeps idling the main looper until
        // the event is logged or 10 seconds pass.
        while (!pageEvents.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(event + " in " + pageEvents, pageEvents.contains(event));
    }

    @Test
    public void qqAnswerSignsTheUserInThroughThePassport() throws Exception {
        QQAuthActivity activity = startQQSignIn();
        // QQ's answer is a JSON text under KEY_RESPONSE holding openid, access_token and
        // expires_in.
        qqAnswers(activity, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, new JSONObject()
                .put("openid", "qq-open-1").put("access_token", "qq-token-1").put("expires_in", "7776000").toString()));
        // The activity finishes as soon as it has the answer, before the passport login completes.
        assertTrue(activity.isFinishing());

        waitFor("onSuccess");
        assertTrue(PassportManager.isLogin());
        assertFalse(PassportSession.getUserId().isEmpty());
        // PassportServerStub names the account "user" followed by its user id, so this ties the
        // current user to the session the login created.
        assertEquals("user" + PassportSession.getUserId(), PassportManager.getCurrentUser().getLoginResponse().nickname);
        StubServer.Request saved = null;
        // Keeps the last save_auth_token request, in case more than one was recorded.
        for (StubServer.Request r : server.recorded(PassportServerStub.PASSPORT)) {
            if (r.path.equals("/apis/thirdparty/save_auth_token.action")) {
                saved = r;
            }
        }
        assertNotNull(saved);
        assertEquals("4", saved.param("source"));
        // The openid and the access token go to the passport as ouid and atoken.
        assertEquals("qq-open-1", saved.param("ouid"));
        assertEquals("qq-token-1", saved.param("atoken"));
        // expires_in is sent by QQ as a relative value, but expire is sent as a millisecond time
        // later than now.
        assertTrue(Long.parseLong(saved.param("expire")) > System.currentTimeMillis());
    }

    @Test
    public void cancelledQQSignInTellsThePageAndSignsNobodyIn() {
        QQAuthActivity activity = startQQSignIn();
        qqAnswers(activity, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        // Only onLoginType 4 reaches the page: no success or failure callback and no call on the
        // host.
        assertEquals("[onLoginType 4]", pageEvents.toString());
        assertFalse(PassportManager.isLogin());
    }

    @Test
    public void qqInfoActivityHandsTheQQProfile() throws Exception {
        // graph.qq.com answers with a profile only for the openid and token QQ handed the
        // activity, and with an error otherwise. A passing test therefore shows that
        // QQInfoActivity forwards those exact values.
        server.register("graph.qq.com", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                boolean known = "qq-open-2".equals(request.param("openid")) && "qq-token-2".equals(request.param("access_token"));
                return StubServer.Response.json(known ? "{\"ret\":0,\"nickname\":\"Ann\",\"figureurl_qq_2\":\"https://qq.example/ann.png\"}"
                        : "{\"ret\":100016,\"msg\":\"access token check failed\"}");
            }
        });
        final List<Bundle> results = new ArrayList<>();
        // QQInfoActivity reports through the listener held by the LoginCallbackHolder singleton,
        // which this test replaces with one that collects the bundles.
        LoginCallbackHolder.getInstance().listener = new LoginCallback() {
            @Override
            public void onLoginResult(Bundle bundle) {
                results.add(bundle);
            }
        };
        QQInfoActivity activity = Robolectric.buildActivity(QQInfoActivity.class).create().get();
        qqAnswers(activity, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, new JSONObject()
                .put("openid", "qq-open-2").put("access_token", "qq-token-2").put("expires_in", "7776000").toString()));

        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one bundle arrives, carrying the profile fields under QQ's own names.
        assertEquals(1, results.size());
        assertEquals("Ann", results.get(0).getString("nickname"));
        assertEquals("https://qq.example/ann.png", results.get(0).getString("figureurl_qq_2"));
        assertTrue(activity.isFinishing());
    }
}
