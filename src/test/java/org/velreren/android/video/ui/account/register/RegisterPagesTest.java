/*
 * Exercises the bind-phone, change-phone, registration and set-password pages of
 * PhoneAccountActivity, each against a fresh stub server per test. Each page is started with the
 * intent that PassportHelper.startPhoneAccount builds for an action id. A test signs in when
 * needed with a cookie the stub issues, opens the page, types, clicks submit and then polls until
 * the expected page, session phone or dialog appears. page() idles the main looper before reading,
 * so queued page switches have landed. tearDown stops the server and logs out, so the static
 * session does not carry over to the next test.
 */
package org.velreren.android.video.ui.account.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.register.AuthCallback;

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
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.CustomDialog;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Bind phone, change phone, registration and set password, each opened as the program opens
 * PhoneAccountActivity (its actionid), typed into and clicked, against the passport stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPagesTest {

    private StubServer server;
    private PassportServerStub passport;
    /**
     * The activity last built by open, or null until then, which the timeout message allows for.
     */
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
    }

    @After
    public void tearDown() {
        server.stop();
        PassportManager.logout(false, com.iqiyi.passportsdk.model.UserInfo.USER_STATUS.LOGOUT);
    }

    /**
     * Delegates to DeviceManagementTest.waitFor with a message builder. On timeout it reports the
     * current page, every recorded request path in order and the latest toast, which shows how far
     * the flow got.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        DeviceManagementTest.waitFor(done, () -> {
            List<String> paths = new ArrayList<>();
            for (StubServer.Request r : server.recorded()) {
                paths.add(r.path);
            }
            // activity is null when a wait runs before any open call, as in signIn.
            return "timed out on " + (activity == null ? null : activity.getCurrentPage()) + " after " + paths
                    + " toast " + ShadowToast.getTextOfLatestToast();
        });
    }

    /**
     * The one-element array lets the anonymous callback hand its outcome to the polling lambda.
     * The outcome is "ok" on success, the failure code on failure, and "cancel" on cancel.
     */
    private void signIn(String areaCode, String phone) throws Exception {
        final String[] outcome = new String[1];
        PassportManager.loginByAuthCookie(passport.signIn(areaCode, phone), new AuthCallback() {
            public void onSuccess() { outcome[0] = "ok"; }
            public void onFailed(String code, String msg) { outcome[0] = code; }
            public void onCancel() { outcome[0] = "cancel"; }
        });
        // Polls until any callback has fired, then fails unless it was success, so a refused
        // cookie shows up as its failure code in the assertion.
        waitFor(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
    }

    private PhoneAccountActivity open(int actionId) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from startPhoneAccount, so its extras match what the program sends. It
        // is taken from the shadow application's started activities and built into a fully set-up
        // activity.
        PassportHelper.startPhoneAccount(app, actionId, false, -1);
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhoneAccountActivity.class, started).setup().get();
        return activity;
    }

    private Object page() {
        // Idles first so page switches posted to the main looper have happened. The result can be
        // null while no page is shown, which the waits below check.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getCurrentPage();
    }

    private void type(int id, String text) {
        ((EditText) activity.getCurrentPage().getView().findViewById(id)).setText(text);
    }

    private void typeCode(String code) {
        // Unlike page(), this does not idle, and callers poll afterwards.
        DeviceManagementTest.typeCode(activity.getCurrentPage().getView(), code);
    }

    @Test
    public void bindPhoneSendsACodeAndTheCodeBindsThePhone() throws Exception {
        // The stub signs in this id with an empty area code. The test then expects the session
        // phone to become the bound number.
        signIn("", "wx:bind-user");
        open(3);
        assertTrue(page() instanceof PhoneBindPhoneNumberUI);
        type(AccountRes.Id.et_phone, "13800000031");
        activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).performClick();
        // Pages are matched by simple class name, because this class is not referenced here.
        waitFor(() -> page() != null && page().getClass().getSimpleName().equals("PhoneVerifySmsCodeUI"));
        typeCode(passport.smsCodeFor("13800000031"));
        // Success is observed only as the session's phone changing to the new number.
        waitFor(() -> "13800000031".equals(PassportSession.getUserPhone()));
    }

    @Test
    public void changePhoneSendsACodeToTheNewPhoneAndTheCodeChangesIt() throws Exception {
        signIn("86", "13800000032");
        // Action id 19 opens the change-phone page, as the next assert checks.
        open(19);
        assertTrue(page() instanceof PhoneNumberChangeUI);
        type(AccountRes.Id.et_phone, "13800000033");
        activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).performClick();
        waitFor(() -> page() != null && page().getClass().getSimpleName().equals("PhoneVerifySmsCodeUI"));
        typeCode(passport.smsCodeFor("13800000033"));
        waitFor(() -> "13800000033".equals(PassportSession.getUserPhone()));
    }

    @Test
    public void registrationOfANewPhoneAsksForTheAgreementAndSignsTheNewUserIn() throws Exception {
        // No sign-in is done, and action id 4 opens the registration page.
        open(4);
        type(AccountRes.Id.et_phone, "13800000034");
        activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).performClick();
        // For a phone the stub does not know, a CustomDialog appears before the code page, and
        // only its confirm button leads on.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(org.velreren.resources.ResourceIds.id.confirm_btn).performClick();
        waitFor(() -> page() != null && page().getClass().getSimpleName().equals("PhoneVerifySmsCodeUI"));
        typeCode(passport.smsCodeFor("13800000034"));
        // The code both registers the phone and signs the new user in.
        waitFor(() -> PassportManager.isLogin());
        assertEquals("13800000034", PassportSession.getUserPhone());
    }

    @Test
    public void bindPageKeepsAMalformedPhoneOffAndThePhoneOfAnotherAccountIsRefused() throws Exception {
        // Registering this phone under a separate account on the stub makes it taken before the
        // bind is tried.
        passport.signIn("86", "13800000035");
        signIn("", "wx:bind-user2");
        open(3);
        // A ten-digit number must leave submit disabled.
        type(AccountRes.Id.et_phone, "1380000003");
        assertFalse(activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).isEnabled());
        type(AccountRes.Id.et_phone, "13800000035");
        activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).performClick();
        waitFor(() -> page() != null && page().getClass().getSimpleName().equals("PhoneVerifySmsCodeUI"));
        typeCode(passport.smsCodeFor("13800000035"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("phone already bound to another account", String.valueOf(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(org.velreren.resources.ResourceIds.id.message)).getText()));
        // The refused phone must not become the session's phone.
        assertFalse("13800000035".equals(PassportSession.getUserPhone()));
    }

    /** The set-password page as PhoneVerifyUpSMSUI.jumpToSetPassword opens it, for the phone and its code. */
    private void openSetPassword(String phone, String authCode) {
        // Action id 3 supplies a running activity. SETTING_PWD is then pushed with the bundle keys
        // areaCode, phoneNumber and authCode that the set-password page reads.
        open(3);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("areaCode", "86");
        bundle.putString("phoneNumber", phone);
        bundle.putString("authCode", authCode);
        activity.startPage(PhoneAccountActivity.UiId.SETTING_PWD.ordinal(), true, bundle);
        assertTrue(page() instanceof PhoneSettingPwdUI);
    }

    private void submitPassword(String password) {
        type(AccountRes.Id.et_passwd, password);
        activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_submit).performClick();
        // Idling lets the synchronous checks show their dialog or toast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the message of the latest dialog only while it is a showing CustomDialog, otherwise
     * null, so polling can compare with equals directly.
     */
    private String dialogText() {
        return ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()
                ? String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(org.velreren.resources.ResourceIds.id.message)).getText()) : null;
    }

    @Test
    public void setPasswordBindsThePhoneAndTheServerKeepsThePassword() throws Exception {
        signIn("", "wx:setpwd-user");
        // issueSmsCode makes the stub issue a valid code for the phone without going through the
        // code page.
        openSetPassword("13800000036", passport.issueSmsCode("13800000036"));
        submitPassword("abcd1234");
        // The activity finishing is the sign that the password was accepted.
        waitFor(() -> activity.isFinishing());
        assertEquals("13800000036", PassportSession.getUserPhone());
        // Logs in straight against the stub's mobile_login action with the new password. The "\\A"
        // delimiter makes Scanner return the whole response in one token, which must contain
        // A00000.
        java.net.URL login = new java.net.URL(server.baseUrl() + "/" + PassportServerStub.PASSPORT
                + "/apis/reglogin/mobile_login.action?email=13800000036&passwd=abcd1234");
        assertTrue(new java.util.Scanner(login.openStream(), "UTF-8").useDelimiter("\\A").next().contains("A00000"));
    }

    @Test
    public void setPasswordRefusesEmptyShortAndOneKindPasswordsAndTheServerAWrongCode() throws Exception {
        signIn("", "wx:setpwd-user2");
        openSetPassword("13800000037", "000000");
        // Validation order, traced: "" gives the too-short dialog, and "abc123" gives the length
        // toast. "abcdefgh", letters only, gives the hint dialog. Only "abcd1234" passes the local
        // checks and reaches the server, which refuses the code passed in.
        submitPassword("");
        assertEquals(activity.getString(AccountRes.String.psdk_phone_my_account_reg_phone_pwd_too_short), dialogText());
        // Dismissing matters. Otherwise the old dialog would still be the latest one showing, and
        // dialogText would return its stale message if the next step showed nothing.
        ShadowDialog.getLatestDialog().dismiss();
        submitPassword("abc123");
        // The length rule is reported as a toast, not a dialog.
        assertEquals(activity.getString(AccountRes.String.psdk_modify_pwd_apply_pwd_length), ShadowToast.getTextOfLatestToast());
        submitPassword("abcdefgh");
        assertEquals(activity.getString(AccountRes.String.psdk_phone_my_account_reg_phone_pwd_hint), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        submitPassword("abcd1234");
        waitFor(() -> "wrong verification code(P00180)".equals(dialogText()));
        // After the server's refusal the set-password page must stay current.
        assertTrue(page() instanceof PhoneSettingPwdUI);
    }
}
