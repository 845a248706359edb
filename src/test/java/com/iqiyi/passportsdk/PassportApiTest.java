/*
 * Talks to PassportServerStub over a StubServer started for each test. Signing in takes two steps:
 * an SMS-code login that yields an auth cookie, then a login with that cookie. A local waitFor
 * polls a condition while idling the main looper, because answers reach the test through
 * main-looper callbacks or through fields written by background work. Teardown logs out, so every
 * test starts signed out.
 */
package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.ValidationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.util.concurrent.Callable;

/**
 * The rules of the screens' PassportApi the start and the safety inspection rest on, against
 * the passport stand-in: the primary-device state is loaded for a signed-in user only; the
 * environment check's result is kept for the verification pages and the verify center opens with
 * its token.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportApiTest {

    private static final String PHONE = "13800000031";

    private StubServer server;
    private PassportServerStub passport;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
    }

    @After
    public void tearDown() {
        // PassportManager is used through static calls, so without this a sign-in would carry over
        // into the next test.
        PassportManager.logout();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The limit is ten seconds. The final check after the loop turns a timeout into a failed
        // assertion instead of a silent pass.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads make progress between idles.
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * value is volatile because a callback may write it from another thread while waitFor reads
     * it. It holds the data or the error alike, so non-null only means some answer arrived.
     */
    private static class Answer<T> implements HttpCallback<T> {
        volatile Object value;

        @Override
        public void onSuccess(T data) {
            value = data;
        }

        @Override
        public void onError(Object error) {
            value = error;
        }
    }

    private void signIn() throws Exception {
        final String[] authcookie = new String[1];
        // First step: the SMS login reports the auth cookie through setFieldState, the only method
        // of the view this test fills in.
        PassportManager.loginBySmsCode(1, "86", PHONE, passport.issueSmsCode(PHONE), new ValidationView() {
            public void clearInput() { }
            public void showError(String description) { }
            public void setFieldState(String cookie, boolean isNewUser) { authcookie[0] = cookie; }
            public void showHint(String description) { }
        });
        waitFor(() -> authcookie[0] != null);
        final boolean[] done = new boolean[1];
        // Second step: the cookie completes the sign-in. done flips only on success, so a failed
        // login ends in the timeout.
        PassportManager.loginByAuthCookie("86", PHONE, authcookie[0], new AuthCallback() {
            public void onSuccess() { done[0] = true; }
            public void onFailed(String code, String msg) { }
            public void onCancel() { }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void initDeviceLoadsThePrimaryDeviceStateOnlyForASignedInUser() throws Exception {
        // Clearing the info first means a non-null value later can only have come from initDevice.
        MdeviceSession.getInstance().setMdeviceInfo(null);
        PassportApi.initDevice();
        // When nothing should happen there is no signal to wait for, so a fixed pause and an idle
        // give any request time to land before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MdeviceSession.getInstance().getMdeviceInfo());

        signIn();
        PassportApi.initDevice();
        waitFor(() -> MdeviceSession.getInstance().getMdeviceInfo() != null);
        assertEquals(1, MdeviceSession.getInstance().getMdeviceInfo().deviceState);
    }

    @Test
    public void theEnvironmentCheckIsKeptAndTheVerifyCenterOpensWithItsToken() throws Exception {
        Answer<EnvCheckResult> env = new Answer<>();
        PassportApi.checkEnvironment(PHONE, "86", 1, env);
        waitFor(() -> env.value != null);
        EnvCheckResult result = (EnvCheckResult) env.value;
        assertEquals("A00000", result.getCode());
        // The check result is stored in LoginFlow as the very same object the callback received.
        assertSame(result, LoginFlow.getInstance().getCheckEnvResult());

        // With no inspect token the verify center still answers through onSuccess, as a
        // VerifyCenterInfo carrying a refusal code.
        RegisterManager.getInstance().setInspectToken1(null);
        Answer<VerifyCenterInfo> refused = new Answer<>();
        PassportApi.initVerifyCenter(PHONE, "86", refused);
        waitFor(() -> refused.value != null);
        assertEquals("P00223", ((VerifyCenterInfo) refused.value).getCode());

        // The token from the environment check is what lets the verify center open, and it comes
        // back unchanged.
        RegisterManager.getInstance().setInspectToken1(result.getToken());
        Answer<VerifyCenterInfo> opened = new Answer<>();
        PassportApi.initVerifyCenter(PHONE, "86", opened);
        waitFor(() -> opened.value != null);
        VerifyCenterInfo info = (VerifyCenterInfo) opened.value;
        assertEquals("A00000", info.getCode());
        assertNotNull(info.getToken());
        assertEquals(result.getToken(), info.getToken());
    }
}
