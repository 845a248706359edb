/*
 * Drives PhoneAccountActivity under Robolectric against an in-process stub server. Each test
 * begins signed in through the helpers shared from DeviceManagementTest and ends with its signOff.
 * The logout test checks that the dialog's left button keeps the session and the right one ends
 * it, both in the SDK and at the server, by trying the old cookie again. The closing test goes
 * through the closing page, the agreement dialog, SMS verification and a timed inspection, then
 * waits for the submitted request id. Every click is followed by idling the main looper, so work
 * the click posted runs before the next check.
 */
package org.velreren.android.video.ui.account.login.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.open;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.pressInDialog;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.str;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.typeCode;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.register.AuthCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.R;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.time.Duration;

/**
 * Signing out from the account page through the logout dialog (cancel keeps the user; the
 * server ends the session), and closing the account on the closing page (action 37): the server
 * asks for a verification, the code sent to the phone passes the verify center, the request is
 * taken, and after the inspection countdown the submitted request's id is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndClosingTest {
    private static final String PHONE = "13800000026";
    private StubServer server;
    private PassportServerStub passport;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and passport stub, so sessions and recorded requests do
        // not carry over between tests. install is handed the server that was just started, so the
        // order of these two calls matters.
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // signIn returns only after the login callback reports "ok", so every test starts with
        // PassportManager.isLogin() true.
        signIn(passport, PHONE);
    }

    @After
    public void tearDown() {
        // Uses the same teardown as the device tests: logout, app exit, then the server is
        // stopped.
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    /**
     * Looks the logout dialog up by its fragment tag and clicks the given button inside the
     * dialog's own view, then idles the main looper so the click's effects run. If the dialog is
     * not showing, the fragment lookup returns null and the cast dialog throws.
     */
    private static void pressInLogoutDialog(PhoneAccountActivity activity, int button) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("logoutdialogfragment");
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutAsksInItsDialogThenSignsOut() throws Exception {
        // The cookie is captured before logout so that, after logout, the test can present it
        // again and see whether the server still accepts it.
        String session = PassportSession.getAuthCookie();
        PhoneAccountActivity activity = open(0);
        activity.findViewById(R.id.phone_my_setting_exit_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // tv_left closes the dialog without signing out, as the assertion shows. The exit row is
        // then clicked again to reopen the dialog.
        pressInLogoutDialog(activity, R.id.tv_left);
        assertTrue(PassportManager.isLogin());

        activity.findViewById(R.id.phone_my_setting_exit_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // tv_right signs out: the SDK reports logged out and the activity is finishing at once.
        // The logout request reaches the server asynchronously, so the test waits for its path to
        // appear among the recorded requests.
        pressInLogoutDialog(activity, R.id.tv_right);
        assertFalse(PassportManager.isLogin());
        assertTrue(activity.isFinishing());
        waitFor(() -> server.recorded().stream().anyMatch(r -> r.path.equals("/apis/user/logout.action")));
        final String[] again = new String[1];
        // Signing in again with the pre-logout cookie must fail with code P00001 rather than
        // report "ok", which shows the server ended that session.
        PassportManager.loginByAuthCookie(session, new AuthCallback() {
            public void onSuccess() { again[0] = "ok"; }
            public void onFailed(String code, String msg) { again[0] = code; }
            public void onCancel() { again[0] = "cancel"; }
        });
        waitFor(() -> again[0] != null);
        assertEquals("P00001", again[0]);
    }

    @Test
    public void closingTheAccountIsVerifiedByTheCodeSentToThePhoneThenSubmitted() throws Exception {
        // Action id 37 opens the closing page, as the page-id assertion checks.
        PhoneAccountActivity activity = open(37);
        assertEquals(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), activity.getCurrentPageId());
        activity.findViewById(R.id.tv_confirm_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm click shows a dialog; pressing its agree button starts verification, and the
        // page then changes to SMS code entry.
        pressInDialog(str(R.string.psdk_agree));
        waitFor(() -> activity.getCurrentPageId() == UiId.VERIFY_SMS_CODE.ordinal());
        // The code is read back from the passport stub for this phone, so typing it into the boxes
        // passes verification.
        typeCode(activity.getCurrentPage().getView(), passport.smsCodeFor(PHONE));
        waitFor(() -> activity.findViewById(R.id.psdk_logout_progress_bar) != null);
        // Advances Robolectric's clock by 61 seconds so the inspection countdown behind the
        // progress bar runs out without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The result view holds the request id. Only the "apply-" part is checked, because the
        // rest of the id comes from the server.
        waitFor(() -> activity.findViewById(R.id.psdk_logout_appid) != null
                && ((TextView) activity.findViewById(R.id.psdk_logout_appid)).getText().toString().contains("apply-"));
    }
}
