/*
 * Runs the device-verify, phone-entrance, set-password and up-SMS verification pages of
 * PhoneAccountActivity, each against a fresh stub server whose account for PHONE has a password.
 * Intents are built directly with an actionid extra plus page-specific extras, and each step ends
 * by idling the main looper or by polling for a page by its simple class name. start builds the
 * activity and idles, while type, click and typeCode act on the current page's view. The shared
 * multi-step flows live in verifyThisDeviceByTheCodeSentToThePhone and sendTheUpSms.
 */
package org.velreren.android.video.ui.account.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.resources.ResourceIds;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.util.concurrent.Callable;

/**
 * The verification pages, opened as the program opens PhoneAccountActivity: device verify
 * (actionid 9 with the account's phone, and after a password login the server holds for this
 * device), phone entrance and its set-password page (actionid 16), up-SMS (actionid 26, with the
 * page type its opener hands), each against the passport stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPagesTest {

    /**
     * The phone of the account that setUp gives a password, used by most tests.
     */
    private static final String PHONE = "13800000051";

    private StubServer server;
    private PassportServerStub passport;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // This password is the one the held password-login test types.
        passport.setPassword("86", PHONE, "oldPass123");
    }

    @After
    public void tearDown() {
        server.stop();
        // Logging out resets the static session, so later tests do not start signed in.
        PassportManager.logout(false, UserInfo.USER_STATUS.LOGOUT);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // The timeout message calls activity.getCurrentPage(), so start must have run before any
        // wait.
        DeviceManagementTest.waitFor(done, () -> "timed out on " + activity.getCurrentPage() + ", toast " + ShadowToast.getTextOfLatestToast());
    }

    private void start(Intent intent) {
        // setup runs the activity through creation to resume, and idling lets its first page
        // attach.
        activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent intent(int actionId) {
        // Carries only actionid, and callers add the page's own extras.
        return new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", actionId);
    }

    private void waitForPage(final String name) throws Exception {
        // Matching by simple name covers page classes that are never referenced by type here.
        waitFor(() -> activity.getCurrentPage() != null && activity.getCurrentPage().getClass().getSimpleName().equals(name));
    }

    private void type(int id, String text) {
        ((EditText) activity.getCurrentPage().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.getCurrentPage().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typeCode(String code) {
        DeviceManagementTest.typeCode(activity.getCurrentPage().getView(), code);
    }

    private Intent deviceVerify() {
        Bundle account = new Bundle();
        account.putString("phoneNumber", PHONE);
        account.putString("areaCode", "86");
        // The device-verify page reads the phone and area code from a Bundle under TRANSFERDATA.
        return intent(9).putExtra("TRANSFERDATA", account);
    }

    /** On the device-verify page: the code asked for, the one sent to the phone typed, signed in as that phone. */
    private void verifyThisDeviceByTheCodeSentToThePhone() throws Exception {
        // Submitting on the device-verify page requests a code and moves on to the SMS code page.
        click(AccountRes.Id.tv_submit);
        waitForPage("PhoneVerifySmsCodeUI");
        typeCode(passport.smsCodeFor(PHONE));
        waitFor(() -> PassportManager.isLogin());
        assertEquals(PHONE, PassportSession.getUserPhone());
    }

    @Test
    public void deviceVerifyByTheCodeSentToTheAccountsPhoneSignsIn() throws Exception {
        start(deviceVerify());
        assertTrue(activity.getCurrentPage() instanceof PhoneVerifyDeviceUI);
        verifyThisDeviceByTheCodeSentToThePhone();
    }

    @Test
    public void aPasswordLoginHeldForThisDeviceGoesOnByTheCodeSentToThePhone() throws Exception {
        // Makes the stub hold password logins of this phone for device verification, so the login
        // below lands on PhoneVerifyDeviceUI instead of signing in.
        passport.requireDeviceVerify(PHONE);
        // Action id 24 opens the password login page.
        start(intent(24));
        type(AccountRes.Id.et_phone, PHONE);
        type(org.velreren.android.video.ui.account.R.id.et_pwd, "oldPass123");
        click(org.velreren.android.video.ui.account.R.id.tv_login);
        waitForPage("PhoneVerifyDeviceUI");
        // The prompt must show the phone masked by DisplayFormatter for area code 86.
        assertEquals(DisplayFormatter.maskPhoneNumber("86", PHONE), String.valueOf(((TextView) activity.getCurrentPage()
                .getView().findViewById(AccountRes.Id.tv_prompt3)).getText()));
        verifyThisDeviceByTheCodeSentToThePhone();
    }

    @Test
    public void phoneEntranceVerifiesAKnownPhoneSignsInAndSetsAPassword() throws Exception {
        start(intent(16));
        assertTrue(activity.getCurrentPage().getClass().getSimpleName().equals("VerificationPhoneEntranceUI"));
        type(AccountRes.Id.et_phone, PHONE);
        click(AccountRes.Id.tv_submit);
        waitForPage("PhoneVerifySmsCodeUI");
        typeCode(passport.smsCodeFor(PHONE));
        // The right code signs the user in before the set-password page appears.
        waitForPage("VerificationPhoneSetpwdUI");
        assertTrue(PassportManager.isLogin());
        // "short1" has six characters and is refused with the length toast. "newPass789" is
        // accepted and finishes the activity.
        type(AccountRes.Id.et_passwd, "short1");
        click(AccountRes.Id.tv_submit);
        assertEquals(activity.getString(AccountRes.String.psdk_modify_pwd_apply_pwd_length), ShadowToast.getTextOfLatestToast());
        type(AccountRes.Id.et_passwd, "newPass789");
        click(AccountRes.Id.tv_submit);
        waitFor(() -> activity.isFinishing());
        assertEquals(PHONE, PassportSession.getUserPhone());
    }

    /** On the up-SMS page: phone sends the text shown to the number shown, and the user taps "check". */
    private void sendTheUpSms(String phone) throws Exception {
        waitForPage("PhoneVerifyUpSMSUI");
        // Waits until the number field shows a run of at least five digits, which means the
        // destination has loaded.
        waitFor(() -> String.valueOf(((TextView) activity.getCurrentPage().getView()
                .findViewById(AccountRes.Id.sms_bind_phone_number3)).getText()).matches(".*\\d{5,}.*"));
        // Non-digits are stripped to leave the destination number.
        String to = String.valueOf(((TextView) activity.getCurrentPage().getView().findViewById(AccountRes.Id.sms_bind_phone_number3)).getText()).replaceAll("\\D", "");
        // The greedy leading ".*" makes the capture the last "YZ" followed by digits, so "send
        // YZ123 now" gives "YZ123". Text with no such token comes back unchanged.
        String text = String.valueOf(((TextView) activity.getCurrentPage().getView().findViewById(AccountRes.Id.sms_bind_phone_number2)).getText()).replaceAll(".*(YZ\\d+).*", "$1");
        // The stub must record the sent SMS before check is tapped, because the check is answered
        // from that record.
        passport.receiveUpSms(phone, to, text);
        click(AccountRes.Id.sms_bind_phone_check);
        // The check opens a dialog, and the flow goes on only through its confirm button.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.id.confirm_btn).performClick();
    }

    @Test
    public void upSmsSignsInOnceTheSmsTheUserSentHasArrived() throws Exception {
        start(intent(26).putExtra("phoneNumber", PHONE).putExtra("areaCode", "86"));
        sendTheUpSms(PHONE);
        waitFor(() -> PassportManager.isLogin());
        waitFor(() -> activity.isFinishing());
        assertEquals(PHONE, PassportSession.getUserPhone());
    }

    @Test
    public void upSmsOpenedByTheVerifyPhonePageVerifiesThePhoneAndSignsIn() throws Exception {
        // as the lite verify-phone page (action 16) opens it when its code SMS is over the limit: page type 9
        start(intent(26).putExtra("phoneNumber", "13800000052").putExtra("areaCode", "86").putExtra("page_action_vcode", 9));
        sendTheUpSms("13800000052");
        waitFor(() -> PassportManager.isLogin());
        assertEquals("13800000052", PassportSession.getUserPhone());
        // The stub must have recorded verify_mobile_authcode with requestType 26 for the opener's
        // page type.
        assertTrue(server.recorded(PassportServerStub.PASSPORT).stream().anyMatch(r ->
                r.path.equals("/apis/phone/verify_mobile_authcode.action") && "26".equals(r.param("requestType"))));
    }

    @Test
    public void aMalformedPhoneKeepsSubmitOffAndAWrongCodeIsRefused() throws Exception {
        start(intent(16));
        type(AccountRes.Id.et_phone, "");
        // An empty phone and a ten-digit one must both leave submit disabled.
        assertFalse(activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).isEnabled());
        type(AccountRes.Id.et_phone, "1380000005");
        assertFalse(activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).isEnabled());
        // The activity is finished before a new one is built for the wrong-code half.
        activity.finish();

        start(deviceVerify());
        click(AccountRes.Id.tv_submit);
        waitForPage("PhoneVerifySmsCodeUI");
        // Picks a code that always differs from the sent one: "111111" when the sent code is
        // "000000", otherwise "000000".
        typeCode("000000".equals(passport.smsCodeFor(PHONE)) ? "111111" : "000000");
        // Here the refusal is a toast, and the user must stay signed out.
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PassportManager.isLogin());
    }
}
