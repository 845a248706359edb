package org.velreren.android.video.ui.account.login.finger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.open;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.R;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

/**
 * J27 fingerprint: with a fingerprint reader and an enrolled finger (Robolectric's fingerprint
 * manager stands in for the hardware), the account page offers fingerprint login; tapping it
 * starts the enrolment through PassportFingerLoginActivity, which has an SMS code sent to the
 * user's phone and opens the SMS page (action 13) to authorise it. Without the hardware the row
 * stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        signIn(PassportServerStub.install(server), "13800000127");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    @After
    public void tearDown() {
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    private static void fingerprintHardware(boolean present) {
        FingerprintManager fm = (FingerprintManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager reader = Shadow.extract(fm);
        reader.setIsHardwareDetected(present);
        reader.setDefaultFingerprints(present ? 1 : 0);
    }

    @Test
    public void fingerprintEnrolmentStartsFromTheAccountPage() throws Exception {
        fingerprintHardware(true);
        PhoneAccountActivity account = open(0);
        View row = account.findViewById(R.id.ll_login_finger_switch);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent enrol = shadowOf(account).getNextStartedActivity();
        assertEquals(PassportFingerLoginActivity.class.getName(), enrol.getComponent().getClassName());

        PassportFingerLoginActivity finger = Robolectric.buildActivity(PassportFingerLoginActivity.class, enrol).setup().get();
        waitFor(() -> finger.isFinishing());
        Intent sms = shadowOf(finger).getNextStartedActivity();
        assertEquals(36, sms.getIntExtra("actionid", -1));
        assertEquals(13, sms.getBundleExtra("key_bundle").getInt("page_action_vcode"));
        assertEquals(UiId.VERIFY_SMS_CODE.ordinal(), Robolectric.buildActivity(PhoneAccountActivity.class, sms)
                .setup().get().getCurrentPageId());
    }

    @Test
    public void withoutTheHardwareTheRowStaysHidden() {
        fingerprintHardware(false);
        assertEquals(View.GONE, open(0).findViewById(R.id.ll_login_finger_switch).getVisibility());
    }
}
