package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.login.PwdLoginContract;
import com.iqiyi.passportsdk.login.PwdLoginPresenter;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.ValidationView;
import com.selnorio.micro.client.h5game.MyApp;
import com.selnorio.micro.client.h5game.passport.UserRecordOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.event.core.UserTrackerManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Signing in and out at SDK level as MyApp wires the passport SDK (the app's user table as its
 * store): by SMS code and by password against the passport stand-in, each change reaching a live
 * user tracker; a refused code or password comes back as the server's error; a logout made while
 * a sync is in flight stands; a restart finds the stored user and the start's sync refreshes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {

    /**
     * The phone the SMS and password sign-ins below use. Each test starts its own server, so codes
     * and passwords set for it never carry over.
     */
    private static final String PHONE = "13800000021";

    private StubServer server;
    private PassportServerStub passport;
    private PassportModuleTest.Tracker tracker;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // the module's constructor installs itself once per process; another test's fallback
        // module may have replaced it since
        UserTrackerManager.getInstance().setFactory(PassportModule.getInstance());
        // A tracker hears every change from construction until release. tearDown releases it, or
        // it would go on recording the next tests' changes.
        tracker = new PassportModuleTest.Tracker();
    }

    @After
    public void tearDown() {
        tracker.release();
        server.stop();
    }

    /**
     * Under Robolectric, callbacks posted to the main looper run only when it is idled, so each
     * round idles it before sleeping. The final check re-reads the condition, so a condition met
     * at the deadline still passes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Reads the app's user table, which outlives the SDK's in-memory user in the restart test.
     */
    private static UserInfo stored() {
        return new UserRecordOperator(RuntimeEnvironment.getApplication()).queryUserInfo();
    }

    /** What a sign-in step answered: "ok", the error text, or "cancel". */
    private static class Result implements AuthCallback, ValidationView {
        /**
         * Volatile so the polling loop sees a write made by a callback on another thread.
         */
        volatile String outcome;
        volatile String authcookie;

        @Override
        public void onSuccess() {
            outcome = "ok";
        }

        @Override
        public void onFailed(String code, String msg) {
            // Only the code is kept. For a refused SMS code it already carries the message after
            // '#'.
            outcome = code;
        }

        @Override
        public void onCancel() {
            outcome = "cancel";
        }

        @Override
        public void setFieldState(String authcookie, boolean isNewUser) {
            // The SMS check passes by handing over the authcookie that loginByAuthCookie then
            // uses.
            this.authcookie = authcookie;
            outcome = "ok";
        }

        @Override
        public void showError(String description) {
            outcome = description;
        }

        @Override
        public void clearInput() {
            outcome = "cancel";
        }

        @Override
        public void showHint(String description) {
            outcome = description;
        }
    }

    /**
     * Two steps: the code check only yields an authcookie, and the login by that cookie is what
     * fills the session. The tests count one tracker change for both together.
     */
    private void signInBySms() throws Exception {
        final Result check = new Result();
        PassportManager.loginBySmsCode(1, "86", PHONE, passport.issueSmsCode(PHONE), check);
        waitFor(() -> check.outcome != null);
        assertEquals("ok", check.outcome);
        final Result login = new Result();
        PassportManager.loginByAuthCookie("86", PHONE, check.authcookie, login);
        waitFor(() -> login.outcome != null);
        assertEquals("ok", login.outcome);
    }

    @Test
    public void smsCodeSignInFillsTheSessionAndLogoutClearsIt() throws Exception {
        signInBySms();

        assertTrue(PassportManager.isLogin());
        assertEquals(PHONE, PassportSession.getUserPhone());
        assertEquals("86", PassportSession.getUserAreaCode());
        assertNotEquals("", PassportSession.getUserId());
        assertNotEquals("", PassportSession.getAuthCookie());
        assertEquals(UserInfo.USER_STATUS.LOGIN, stored().getUserStatus());
        assertEquals(PassportSession.getUserId(), stored().getLoginResponse().getUserId());
        // One change only: the SMS check itself does not touch the user.
        assertEquals(1, tracker.changes.size());
        assertEquals(PassportSession.getUserId(), tracker.changes.get(0)[0].getLoginResponse().getUserId());

        PassportManager.logout();
        assertFalse(PassportManager.isLogin());
        assertEquals("", PassportSession.getAuthCookie());
        assertEquals("", PassportSession.getUserPhone());
        assertEquals(UserInfo.USER_STATUS.LOGOUT, stored().getUserStatus());
        assertEquals(2, tracker.changes.size());
        // The change after logout carries a user that is no longer logged in.
        assertFalse(tracker.changes.get(1)[0].getUserStatus() == UserInfo.USER_STATUS.LOGIN);
    }

    @Test
    public void aWrongSmsCodeComesBackAsTheServersError() throws Exception {
        // A code is issued first, so the refusal comes from the wrong value and not from a missing
        // code.
        passport.issueSmsCode(PHONE);
        final Result check = new Result();
        PassportManager.loginBySmsCode(1, "86", PHONE, "not-the-code", check);
        waitFor(() -> check.outcome != null);

        // The server's code and message arrive joined by '#'.
        assertEquals("P00180#wrong verification code", check.outcome);
        assertFalse(PassportManager.isLogin());
        assertTrue(tracker.changes.isEmpty());
    }

    /** The password page's side of the presenter: the outcome it was told. */
    private static class PwdView implements PwdLoginContract.IView {
        volatile String outcome;

        public void showLoginLoading() { }
        public void dismissLoginLoading() { }
        public void onLoginNetworkError() { outcome = "network"; }
        public void onLoginSuccess() { outcome = "ok"; }
        public void onLoginFailed(String code, String msg) { outcome = code + " " + msg; }
        public void onNeedVerifyDevice() { outcome = "device"; }
        public void onNeedVerifyDeviceH5() { outcome = "deviceH5"; }
        public void onNeedVcode(String msg) { outcome = "vcode"; }
        public void onShowQrLoginConfirm(String msg) { outcome = "qr"; }
        public void onNeedVerifyPhone() { outcome = "phone"; }
        public void onNeedSlideVerify(String code) { outcome = "slide"; }
        public void onSystemPreserve(String code) { outcome = "preserve"; }
    }

    @Test
    public void passwordSignInFillsTheSessionAndAWrongPasswordIsTheServersError() throws Exception {
        passport.setPassword("86", PHONE, "s3cret-pw");

        final PwdView wrong = new PwdView();
        new PwdLoginPresenter(wrong).login("86", PHONE, "guess");
        waitFor(() -> wrong.outcome != null);
        assertEquals("P00117 wrong account or password", wrong.outcome);
        // A refused password leaves no session behind for the right one to mask.
        assertFalse(PassportManager.isLogin());

        final PwdView right = new PwdView();
        new PwdLoginPresenter(right).login("86", PHONE, "s3cret-pw");
        waitFor(() -> right.outcome != null);
        assertEquals("ok", right.outcome);
        assertTrue(PassportManager.isLogin());
        assertEquals(PHONE, PassportSession.getUserPhone());
        assertEquals(PassportSession.getUserId(), stored().getLoginResponse().getUserId());
        assertEquals(1, tracker.changes.size());
        // The session is static and outlives the test, so the test signs out.
        PassportManager.logout();
    }

    @Test
    public void aLogoutDuringAnInFlightSyncStands() throws Exception {
        signInBySms();
        final CountDownLatch answer = new CountDownLatch(1);
        final AtomicInteger asked = new AtomicInteger();
        final AtomicInteger answered = new AtomicInteger();
        // Replaces the passport handler. Every path but user info goes straight to the stub, so
        // the logout still reaches the server while the info request is held.
        server.register(PassportServerStub.PASSPORT, request -> {
            if (!request.path.equals("/apis/user/info.action")) {
                return passport.handle(request);
            }
            asked.incrementAndGet();
            try {
                // Bounded so a failing test cannot hold the server thread forever.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            StubServer.Response response = passport.handle(request);
            answered.incrementAndGet();
            return response;
        });

        // Forced: an unforced sync for a cookie that was already synced sends nothing.
        PassportSync.syncUserInfo(true);
        // Logout must come after the info request reached the server and before its answer, so the
        // answer arrives late.
        waitFor(() -> asked.get() > 0);
        PassportManager.logout();
        answer.countDown();
        // Both conditions are needed: the held answer has gone out and the logout request was
        // recorded.
        waitFor(() -> answered.get() == asked.get() && server.recorded(PassportServerStub.PASSPORT).stream()
                .anyMatch(r -> r.path.equals("/apis/user/logout.action")));
        // The late info answer is handled after the server replies. The sleep and idle let that
        // handling finish, so the asserts see the final state.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PassportManager.isLogin());
        assertEquals(UserInfo.USER_STATUS.LOGOUT, stored().getUserStatus());
        // Sign-in and logout only; the stale answer adds no change and does not sign the user back
        // in.
        assertEquals(2, tracker.changes.size());
    }

    @Test
    public void aRestartFindsTheStoredUserAndTheStartSyncRefreshesIt() throws Exception {
        signInBySms();
        String uid = PassportSession.getUserId();
        String authcookie = PassportSession.getAuthCookie();
        // Requests sent so far. The first one after the restart has to be the start's sync.
        int sent = server.recorded(PassportServerStub.PASSPORT).size();

        // a new process: the SDK's memory is gone, the app's database stays, MyApp starts again
        for (String name : new String[]{"config", "currentUser"}) {
            Field field = PassportManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // config goes to null and currentUser to a blank user, as a fresh process would have
            // them.
            field.set(null, name.equals("config") ? null : new UserInfo());
        }
        // Cleared so the start's sync is not skipped as already done for this cookie.
        Field synced = PassportSync.class.getDeclaredField("syncedCookie");
        synced.setAccessible(true);
        synced.set(null, null);
        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();

        assertTrue(PassportManager.isLogin());
        assertEquals(uid, PassportSession.getUserId());
        assertEquals(authcookie, PassportSession.getAuthCookie());
        // the table kept the login answer's name and phone: they show before the sync answers
        assertEquals("user" + uid, PassportSession.getUserName());
        assertEquals(PHONE, PassportSession.getUserPhone());
        // The restored cookie goes out with the first new request, the user info refresh.
        waitFor(() -> server.recorded(PassportServerStub.PASSPORT).size() > sent);
        assertEquals("/apis/user/info.action", server.recorded(PassportServerStub.PASSPORT).get(sent).path);
        assertEquals(authcookie, server.recorded(PassportServerStub.PASSPORT).get(sent).param("authcookie"));
        // The second change comes from the sync. Restoring the user from the table notifies no
        // tracker.
        waitFor(() -> tracker.changes.size() == 2);
        // The nickname now comes from the server's answer.
        assertEquals("user" + uid, PassportManager.getCurrentUser().getLoginResponse().nickname);
    }
}
