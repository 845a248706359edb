/*
 * Drives the email-code step of the password change end to end on Robolectric against the stub
 * passport server. setUp registers a phone with a bound email and signs in, waits for device info
 * to load, and taps the password row. It then waits for the initpage request and the inspection
 * panel and picks the panel's first option, so every test starts on the email-code page. Sign-in,
 * polling and code entry use the static helpers of DeviceManagementTest, and tearDown signs off
 * through the same class.
 */
package org.velreren.android.video.ui.account.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.deviceReady;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.open;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;

import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.mdevice.MdeviceSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.CustomDialog;
import org.velreren.resources.ResourceIds;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.time.Duration;

/**
 * A user with an email bound taps the password row of the account page; the safety inspection
 * answers with email verification, the page mails the code and opens the email-code page, and the
 * code from the mail, typed, leads on to the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailCodeTest {
    private static final String PHONE = "13800000021";
    private static final String EMAIL = "amy@example.com";
    private StubServer server;
    private PassportServerStub passport;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        passport.signIn("86", PHONE);
        passport.bindEmail(PHONE, EMAIL);
        signIn(passport, PHONE);
        deviceReady(server);
        // Clearing the cached device info first means the wait below passes only once the newly
        // opened page has fetched device info again.
        MdeviceSession.getInstance().setMdeviceInfo(null);
        activity = open(0);
        waitFor(() -> MdeviceSession.getInstance().getMdeviceInfo() != null);
        activity.findViewById(R.id.ll_user_pwd).performClick();
        waitFor(() -> server.recorded().stream().anyMatch(r -> r.path.equals("/api/outer/verifycenter/initpage")));
        // idleFor moves the main looper's clock ahead three seconds, so tasks posted with delays
        // up to that long run before the panel's visibility is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> activity.findViewById(R.id.rl_inspect).getVisibility() == View.VISIBLE);
        // The wait below confirms that the first option of the inspection panel opens the
        // email-code page.
        activity.findViewById(R.id.tv_inspect_btn1).performClick();
        waitFor(() -> activity.getCurrentPageId() == UiId.VERIFY_EMAIL_CODE.ordinal());
    }

    @After
    public void tearDown() {
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    private void typeCode(String code) {
        // typeCode fills the code boxes of the current page view, and idling afterwards runs the
        // main-looper work the last digit queues before the test checks anything.
        DeviceManagementTest.typeCode(activity.getCurrentPage().getView(), code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMailedCodeLeadsOnToThePasswordChange() throws Exception {
        // emailCodeFor returns the code the stub mailed to the address, so this is the right code.
        typeCode(passport.emailCodeFor(EMAIL));
        waitFor(() -> activity.getCurrentPageId() == UiId.MODIFY_PWD_APPLY.ordinal());
    }

    @Test
    public void anIncompleteCodeIsNotSentAndAWrongOneIsRefused() throws Exception {
        // Five digits fill only five of the boxes, and the assert checks that no verify request
        // was recorded for an incomplete code.
        typeCode("12345");
        assertFalse(server.recorded().stream().anyMatch(r -> r.path.equals("/api/outer/verifycenter/verify")));

        // Makes the sixth digit differ from the mailed one. For a mailed "123459" the first five
        // match, so box 6 gets (9 + 1) % 10 = 0 and the code "123450" is wrong. Otherwise "0" is
        // enough, because the first five digits already differ.
        String mailed = passport.emailCodeFor(EMAIL);
        ((EditText) activity.findViewById(AccountRes.Id.enter_pwd_block6))
                .setText(mailed.startsWith("12345") ? String.valueOf((mailed.charAt(5) - '0' + 1) % 10) : "0");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        // The refusal arrives as a CustomDialog, and its message is read through the shared
        // message resource id.
        assertEquals("wrong verification code", String.valueOf(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(ResourceIds.id.message)).getText()));
        // The page must still be the email-code page after the refusal.
        assertEquals(UiId.VERIFY_EMAIL_CODE.ordinal(), activity.getCurrentPageId());
        // Confirming the dialog must clear the entered code, which is checked through the first
        // box being empty.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(AccountRes.Id.enter_pwd_block1)).getText().toString());
    }
}
