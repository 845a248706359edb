/*
 * Tests fingerprint login on the account page using ShadowFingerprintManager in place of a reader.
 * setUp signs a user in through DeviceManagementTest.signIn and grants USE_FINGERPRINT. Each test
 * sets the reader's state before opening the page, because the state decides whether the
 * fingerprint row shows. enrolmentSmsPage follows the chain from the account page to
 * PassportFingerLoginActivity to a fresh SMS-page activity, checking each intent on the way. The
 * re-login test instead drives the half-screen activity through helpers shared with
 * ThirdpartyLoginTest, and tearDown signs off through DeviceManagementTest.
 */
package org.velreren.android.video.ui.account.login.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.open;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.str;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.velreren.android.video.ui.account.sns.ThirdpartyLoginTest.openLite;
import static org.velreren.android.video.ui.account.sns.ThirdpartyLoginTest.qqAnswer;
import static org.velreren.android.video.ui.account.sns.ThirdpartyLoginTest.qqFrom;

import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteReSnsLoginUI;
import org.velreren.android.video.ui.account.lite.LiteSmsLoginUI;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.event.core.BaseUserTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fingerprint: with a fingerprint reader and an enrolled finger (Robolectric's fingerprint
 * manager stands in for the hardware), the account page offers fingerprint login; tapping it
 * starts the enrolment through PassportFingerLoginActivity, which has an SMS code sent to the
 * user's phone and opens the SMS page (action 13) to authorise it; a wrong code there is refused by
 * the server (uaf/reg_init). Without the hardware the row stays hidden. Signing in by fingerprint is off in this app: its passport host has no fingerprint
 * module (AccountOps.isEnabled is false and its requestSms / requestAuth, the reader's side, are
 * empty), so after a logout the half-screen login picks the re-login page without fingerprint,
 * and a re-login there ends in the after-login step, which offers nothing and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginTest {
    private StubServer server;
    private PassportServerStub passport;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // This is the number whose issued SMS code the wrong-code test reads from the stub.
        signIn(passport, "13800000127");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    @After
    public void tearDown() {
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    /**
     * present gives a detected reader with one enrolled finger; absent gives no reader and no
     * fingers. Tests call it before open(0), so the page is built with that state.
     */
    private static void fingerprintHardware(boolean present) {
        FingerprintManager fm = (FingerprintManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager reader = Shadow.extract(fm);
        reader.setIsHardwareDetected(present);
        reader.setDefaultFingerprints(present ? 1 : 0);
    }

    /** Taps the account page's fingerprint row and opens the SMS page (action 13) the enrolment asks for. */
    private static PhoneAccountActivity enrolmentSmsPage(PhoneAccountActivity account) throws Exception {
        View row = account.findViewById(R.id.ll_login_finger_switch);
        // The row is only visible when the reader was set present, so this helper presumes
        // fingerprintHardware(true).
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent enrol = shadowOf(account).getNextStartedActivity();
        assertEquals(PassportFingerLoginActivity.class.getName(), enrol.getComponent().getClassName());

        PassportFingerLoginActivity finger = Robolectric.buildActivity(PassportFingerLoginActivity.class, enrol).setup().get();
        // The enrolment activity finishes itself once it has started the SMS page, so its next
        // started intent is read only after it is finishing.
        waitFor(() -> finger.isFinishing());
        Intent sms = shadowOf(finger).getNextStartedActivity();
        // Both the intent's actionid and the page_action_vcode inside key_bundle are checked; the
        // -1 default makes a missing extra fail the assertion.
        assertEquals(36, sms.getIntExtra("actionid", -1));
        assertEquals(13, sms.getBundleExtra("key_bundle").getInt("page_action_vcode"));
        return Robolectric.buildActivity(PhoneAccountActivity.class, sms).setup().get();
    }

    @Test
    public void fingerprintEnrolmentStartsFromTheAccountPage() throws Exception {
        fingerprintHardware(true);
        // getCurrentPageId returns an int, so it is compared with the enum's ordinal.
        assertEquals(UiId.VERIFY_SMS_CODE.ordinal(), enrolmentSmsPage(open(0)).getCurrentPageId());
    }

    @Test
    public void aWrongCodeOnTheEnrolmentsSmsPageIsRefused() throws Exception {
        fingerprintHardware(true);
        PhoneAccountActivity account = open(0);
        PhoneAccountActivity sms = enrolmentSmsPage(account);
        // The wrong code never equals the issued one: "111111" if the issued code is "000000",
        // otherwise "000000".
        String wrong = "000000".equals(passport.smsCodeFor("13800000127")) ? "111111" : "000000";
        // The code is typed into the current page's own view, not the window, because the SMS page
        // is a separate activity.
        DeviceManagementTest.typeCode(sms.getCurrentPage().getView(), wrong);
        waitFor(sms::isFinishing);
        // A refused code finishes the SMS activity with a toast and leaves the account page's
        // fingerprint text unselected.
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(account.findViewById(R.id.ll_login_finger_text).isSelected());
    }

    @Test
    public void aReLoginAfterLogoutIsByTheRememberedWayNotByFingerprint() throws Exception {
        fingerprintHardware(true);
        List<UserInfo> changes = new ArrayList<>();
        // Collects every user change so the last entry can be checked after the re-login.
        BaseUserTracker tracker = DeviceManagementTest.recordUserChanges(changes);
        PassportManager.setCurrentUser(null); // no remembered phone user: the half screen opens on the SMS page
        // Signs in through qrFrom on the LiteSmsLoginUI fragment via rl_qq with an OK result;
        // reusing the same qqAnswer later makes the re-login resolve to the same uid.
        qqFrom(openLite(), LiteSmsLoginUI.TAG, R.id.rl_qq, Activity.RESULT_OK, qqAnswer("qq-finger-27"));
        waitFor(PassportManager::isLogin);
        // The uid is captured before logout so the remembered last user and the re-login can both
        // be compared with it.
        String uid = PassportSession.getUserId();
        PassportManager.logout();

        // the last user is remembered; with fingerprint login off the re-login page is the SNS one
        LiteAccountActivity again = openLite();
        assertEquals(uid, PassportSession.getLastUserUid());
        // The re-login fragment is added after the activity starts, so the test waits for its tag
        // before driving it.
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag(LiteReSnsLoginUI.TAG) != null);
        qqFrom(again, LiteReSnsLoginUI.TAG, R.id.rl_submit, Activity.RESULT_OK, qqAnswer("qq-finger-27"));
        waitFor(PassportManager::isLogin);
        assertEquals(uid, PassportSession.getUserId());
        // The tracker's latest change must also be this uid, which shows the re-login was reported
        // as a user change.
        assertEquals(uid, changes.get(changes.size() - 1).getLoginResponse().getUserId());

        // after the re-login the page hands over to the after-login step: with fingerprint login
        // off nothing is offered and the half-screen login closes on the sign-in's own message
        assertTrue(again.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.psdk_sns_login_success, str(R.string.psdk_sns_title_qq)),
                ShadowToast.getTextOfLatestToast());
        // Released so later tests stop feeding this list.
        tracker.release();
    }

    @Test
    public void withoutTheHardwareTheRowStaysHidden() {
        fingerprintHardware(false);
        // With no reader the row is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, open(0).findViewById(R.id.ll_login_finger_switch).getVisibility());
    }
}
