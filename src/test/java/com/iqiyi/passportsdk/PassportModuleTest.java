package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.net.HttpManagerTest;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.event.core.BaseUserTracker;
import org.velreren.video.module.event.core.UserTrackerManager;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The passport module as the app registers it: other modules read the signed-in user through it,
 * sign out or replace the user through it, and every live user tracker hears of the change;
 * PassportSync refreshes the user from the passport stand-in and, when the server refuses the
 * session, signs the user out and calls the host's PassportConfig.callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassportModuleTest {

    private StubServer server;
    private PassportServerStub passport;
    private ModuleCommunication<PassportExBean> module;

    /** A screen's user tracker: records each change it hears. */
    static class Tracker extends BaseUserTracker {
        final List<UserInfo[]> changes = new ArrayList<>();

        @Override
        protected void onUserChanged(UserInfo newUser, UserInfo lastUser) {
            changes.add(new UserInfo[]{newUser, lastUser});
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // Network set up as the app sets it, so the SDK's requests reach the stub server.
        HttpManagerTest.initNetworkAsMyApp();
        // getPassportModule below answers with whatever is registered under this name.
        ModuleManager.getInstance().registerModule("passport", PassportModule.getInstance());
        // the module's constructor installs itself once per process; another test's fallback
        // module may have replaced it since
        UserTrackerManager.getInstance().setFactory(PassportModule.getInstance());
        module = ModuleManager.getInstance().getPassportModule();
        // Static state that earlier tests may have left: no user and no host callback.
        PassportManager.setCurrentUser(null);
        PassportConfig.callback = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a logged-in user locally. Nothing asks the server, so the cookie may be one the stub
     * never issued.
     */
    private static UserInfo signedIn(String uid, String authcookie) {
        UserInfo user = new UserInfo();
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId(uid);
        response.authcookie = authcookie;
        user.setLoginResponse(response);
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        return user;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void userChangesThroughTheModuleReachLiveTrackersOnly() {
        Tracker live = new Tracker();
        Tracker released = new Tracker();
        // Released before any change, it must never hear one.
        released.release();
        UserInfo user = signedIn("1001", "cookie-1");

        // A set action carrying a user replaces the current one. The previous user it reports is
        // not logged in.
        PassportExBean set = PassportExBean.obtain(300);
        set.userInfo = user;
        module.sendDataToModule(set);
        assertEquals(1, live.changes.size());
        assertSame(user, live.changes.get(0)[0]);
        assertFalse(live.changes.get(0)[1].getUserStatus() == UserInfo.USER_STATUS.LOGIN);
        assertTrue(released.changes.isEmpty());

        // The reads answer the login flag, the cookie, the very same user object and, for 302, a
        // separate object with the same uid.
        assertEquals(Boolean.TRUE, module.getDataFromModule(PassportExBean.obtain(100)));
        assertEquals("cookie-1", module.getDataFromModule(PassportExBean.obtain(102)));
        assertSame(user, module.getDataFromModule(PassportExBean.obtain(101)));
        UserInfo copy = module.getDataFromModule(PassportExBean.obtain(302));
        assertNotSame(user, copy);
        assertEquals("1001", copy.getLoginResponse().getUserId());

        final Object[] result = new Object[2];
        // The callback runs before sendDataToModule returns; the assert below does not wait.
        module.sendDataToModule(PassportExBean.obtain(214), new ModuleCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result[0] = "signed out";
            }
        });
        assertEquals("signed out", result[0]);
        assertEquals(2, live.changes.size());
        // The signed-out user is reported as the last user.
        assertSame(user, live.changes.get(1)[1]);
        assertEquals(Boolean.FALSE, module.getDataFromModule(PassportExBean.obtain(100)));
        assertEquals("", module.getDataFromModule(PassportExBean.obtain(102)));

        // An action the module does not handle answers onError, reads back null and notifies no
        // tracker.
        module.sendDataToModule(PassportExBean.obtain(999), new ModuleCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result[1] = "success";
            }

            @Override
            public void onError(Object error) {
                result[1] = "error";
            }
        });
        assertEquals("error", result[1]);
        assertNull(module.getDataFromModule(PassportExBean.obtain(999)));
        assertEquals(2, live.changes.size());
        live.release();
    }

    @Test
    public void syncRefreshesAnAcceptedSessionOnceUnlessForced() throws Exception {
        // A session the stub accepts, under a local uid the refresh must replace.
        String authcookie = passport.signIn("86", "13800000001");
        PassportManager.setCurrentUser(signedIn("stale", authcookie));
        final Tracker tracker = new Tracker();

        PassportSync.syncUserInfo(false);
        waitFor(() -> tracker.changes.size() == 1);
        UserInfo refreshed = PassportManager.getCurrentUser();
        // The whole user comes from the stub's answer, nickname included.
        assertEquals("user1000", refreshed.getLoginResponse().nickname);
        assertSame(refreshed, tracker.changes.get(0)[0]);
        // Requests so far. An unforced repeat for the same cookie must add none.
        int sent = server.recorded(PassportServerStub.PASSPORT).size();

        PassportSync.syncUserInfo(false);
        // There is nothing to wait for, so a fixed pause gives a wrongly sent request time to be
        // recorded.
        Thread.sleep(200);
        assertEquals(sent, server.recorded(PassportServerStub.PASSPORT).size());

        // Forcing sends again for a cookie already synced.
        PassportSync.syncUserInfo(true);
        waitFor(() -> tracker.changes.size() == 2);
        assertTrue(PassportManager.isLogin());
        tracker.release();
    }

    @Test
    public void syncSignsOutARefusedSessionAndCallsTheHost() throws Exception {
        // A cookie the stub never issued, so the server refuses the session.
        UserInfo user = signedIn("1001", "never-issued");
        PassportManager.setCurrentUser(user);
        final Tracker tracker = new Tracker();
        final int[] hostCalls = new int[1];
        PassportConfig.callback = new PassportCallback() {
            @Override
            public void invoke() {
                hostCalls[0]++;
            }
        };

        PassportSync.syncUserInfo(false);
        // The host call is the last step of the refusal, so waiting on it covers the sign-out too.
        waitFor(() -> hostCalls[0] == 1);
        assertFalse(PassportManager.isLogin());
        assertEquals(1, tracker.changes.size());
        // The refused user is reported as the last user.
        assertSame(user, tracker.changes.get(0)[1]);
        tracker.release();
    }
}
