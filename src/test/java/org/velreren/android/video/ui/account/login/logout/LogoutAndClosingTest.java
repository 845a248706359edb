package org.velreren.android.video.ui.account.login.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.open;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.pressInDialog;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.str;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.withText;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.R;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.time.Duration;

/**
 * J26: signing out from the account page through the logout dialog (cancel keeps the user), and
 * closing the account on the closing page (action 37): the first request is refused by the
 * server until verified, the second is taken, and after the inspection countdown the submitted
 * request's id is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndClosingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        signIn(PassportServerStub.install(server), "13800000026");
    }

    @After
    public void tearDown() {
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    private static void pressInLogoutDialog(PhoneAccountActivity activity, int button) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("logoutdialogfragment");
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutAsksInItsDialogThenSignsOut() {
        PhoneAccountActivity activity = open(0);
        activity.findViewById(R.id.phone_my_setting_exit_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressInLogoutDialog(activity, R.id.tv_left);
        assertTrue(PassportManager.isLogin());

        activity.findViewById(R.id.phone_my_setting_exit_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressInLogoutDialog(activity, R.id.tv_right);
        assertFalse(PassportManager.isLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheAccountIsRefusedUntilVerifiedThenSubmitted() throws Exception {
        PhoneAccountActivity activity = open(37);
        assertEquals(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), activity.getCurrentPageId());
        activity.findViewById(R.id.tv_confirm_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressInDialog(str(R.string.psdk_agree));
        waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "verification required") != null);

        activity.findViewById(R.id.tv_confirm_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressInDialog(str(R.string.psdk_agree));
        waitFor(() -> activity.findViewById(R.id.psdk_logout_progress_bar) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> activity.findViewById(R.id.psdk_logout_appid) != null
                && ((TextView) activity.findViewById(R.id.psdk_logout_appid)).getText().toString().contains("apply-"));
    }
}
