/*
 * Runs PhoneAccountActivity's password pages against a passport stub whose stored password for the
 * test phone starts as "oldPass123". Pages are recognised by the simple class name of
 * activity.getCurrentPage(), and each wait reports the current page and the latest toast if it
 * times out. After every flow the test signs in to the stub over plain HTTP with the new and the
 * old password, so the change is checked at the server and not only in the UI. Error cases are
 * read from the message of the latest CustomDialog or from the latest toast.
 */
package org.velreren.android.video.ui.account.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.AuthCallback;

import org.json.JSONObject;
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
import org.velreren.resources.ResourceIds;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Modify password (signed in) and forgotten password (signed out), opened with actionid 15 as
 * the program opens PhoneAccountActivity: the code sent to the phone, typed, opens the new-password
 * page, whose password the passport stand-in then takes for sign-in; the account page's password
 * row changes it after the safety inspection.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdPagesTest {

    private static final String PHONE = "13800000041";

    private StubServer server;
    private PassportServerStub passport;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // Every test starts from this known password, so the closing checks can expect a different
        // answer for it once it has changed.
        passport.setPassword("86", PHONE, "oldPass123");
    }

    @After
    public void tearDown() {
        server.stop();
        // Logs out through the overload with an explicit status. Unlike
        // DeviceManagementTest.signOff, this teardown makes no app-exit call.
        PassportManager.logout(false, UserInfo.USER_STATUS.LOGOUT);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // The failure message reads activity, so a field must have been set before any wait that
        // can time out.
        DeviceManagementTest.waitFor(done, () -> "timed out on " + activity.getCurrentPage() + ", toast " + ShadowToast.getTextOfLatestToast());
    }

    private void open(int actionId) {
        // The production helper builds and starts the intent, and the test reads it back from the
        // shadow application's queue, so the extras are the ones the program sets. If nothing was
        // started, the intent is null and building the activity fails. The final idle runs the
        // page setup that was posted.
        Application app = RuntimeEnvironment.getApplication();
        PassportHelper.startPhoneAccount(app, actionId, false, -1);
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhoneAccountActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForPage(final String name) throws Exception {
        // A null current page keeps the wait going instead of throwing.
        waitFor(() -> activity.getCurrentPage() != null && activity.getCurrentPage().getClass().getSimpleName().equals(name));
    }

    /**
     * Writes into a field of the current page's view. An id that is not on that page gives null
     * and throws.
     */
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

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the message only when the latest dialog is a CustomDialog that is still showing.
        // A dismissed dialog or another kind gives null, which the waits treat as no dialog yet.
        return dialog instanceof CustomDialog && dialog.isShowing() ? String.valueOf(((TextView) dialog.findViewById(ResourceIds.id.message)).getText()) : null;
    }

    /**
     * There is no wait after the submit. The assertions that follow each call expect the page's
     * local checks to answer within the click's idle.
     */
    private void newPassword(String pwd, String confirm) {
        type(AccountRes.Id.et_passwd, pwd);
        type(AccountRes.Id.et_passwd2, confirm);
        click(AccountRes.Id.tv_submit);
    }

    /** Signs in with a password at the passport stand-in; returns its answer code. */
    private String passwordSignInCode(String password) throws Exception {
        // Phone and password go into the query unencoded, which works for the plain ASCII
        // passwords used here, including the hyphen.
        URL url = new URL(server.baseUrl() + "/" + PassportServerStub.PASSPORT + "/apis/reglogin/mobile_login.action?email="
                + PHONE + "&passwd=" + password);
        // The "\A" delimiter makes next() return the whole response body. The test then returns
        // the JSON "code" field without judging it.
        return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next()).getString("code");
    }

    @Test
    public void signedInUserModifiesThePasswordWithTheCodeSentToThePhone() throws Exception {
        final String[] outcome = new String[1];
        PassportManager.loginByAuthCookie("86", PHONE, passport.signIn("86", PHONE), new AuthCallback() {
            public void onSuccess() { outcome[0] = "ok"; }
            public void onFailed(String code, String msg) { outcome[0] = code; }
            public void onCancel() { outcome[0] = "cancel"; }
        });
        // Polls the main looper until the login callback fires or 10 s pass. The outcome is not
        // asserted; the entrance-page check below depends on the login having finished.
        long end = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        open(15);
        // Signed in, action 15 opens ModifyPwdEntranceUI, and its submit leads to SMS
        // verification.
        assertTrue(activity.getCurrentPage() instanceof ModifyPwdEntranceUI);
        click(AccountRes.Id.tv_submit);
        waitForPage("PhoneVerifySmsCodeUI");
        typeCode(passport.smsCodeFor(PHONE));
        waitForPage("ModifyPwdApplyUI");
        newPassword("newPass456", "newPass456");
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(AccountRes.String.psdk_modify_pwd_apply_success), ShadowToast.getTextOfLatestToast());
        // The stub must now answer A00000 for the new password and P00117 for the old one.
        assertEquals("A00000", passwordSignInCode("newPass456"));
        assertEquals("P00117", passwordSignInCode("oldPass123"));
    }

    @Test
    public void theAccountPagesPasswordRowChangesThePasswordAfterTheInspection() throws Exception {
        DeviceManagementTest.signIn(passport, PHONE);
        activity = DeviceManagementTest.open(0);
        activity.findViewById(org.velreren.android.video.ui.account.R.id.ll_user_pwd).performClick();
        // The password row first sends the verify-center request. Once it is recorded, the clock
        // is moved 3 seconds on before the inspection panel is waited for.
        waitFor(() -> server.recorded().stream().anyMatch(r -> r.path.equals("/api/outer/verifycenter/initpage")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> activity.findViewById(AccountRes.Id.rl_inspect).isShown());
        // The inspection panel's first button leads straight to the new-password page.
        click(AccountRes.Id.tv_inspect_btn1);
        waitForPage("ModifyPwdApplyUI");
        newPassword("newPass456", "newPass456");
        waitFor(() -> activity.getString(AccountRes.String.psdk_modify_pwd_apply_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A00000", passwordSignInCode("newPass456"));
        assertEquals("P00117", passwordSignInCode("oldPass123"));
    }

    @Test
    public void forgottenPasswordRefusesAWrongCodeAndBadPasswordsThenSetsTheNewOne() throws Exception {
        // Signed out, the same action id opens a page whose submit goes to phone entry.
        open(15);
        click(AccountRes.Id.tv_submit);
        waitForPage("ModifyPwdPhoneUI");
        type(AccountRes.Id.et_phone, PHONE);
        click(AccountRes.Id.tv_submit);
        waitForPage("PhoneVerifySmsCodeUI");

        // Picks a code that always differs from the real one: "000000", unless that is the real
        // code, in which case "111111".
        typeCode("000000".equals(passport.smsCodeFor(PHONE)) ? "111111" : "000000");
        waitFor(() -> dialogText() != null && dialogText().startsWith("wrong verification code"));
        assertEquals("PhoneVerifySmsCodeUI", activity.getCurrentPage().getClass().getSimpleName());
        // Confirming closes the error dialog. The clock is then moved one second on before the
        // correct code is typed.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        typeCode(passport.smsCodeFor(PHONE));
        waitForPage("ModifyPwdApplyUI");
        // Three rejections in a row: a mismatch shows a dialog, the six-character "short1" gets
        // the length toast, and letters only get the hint dialog. Each dialog is dismissed so that
        // the next dialogText call reads a new one.
        newPassword("newPass456", "newPass457");
        assertEquals(activity.getString(AccountRes.String.psdk_modify_pwd_apply_notequals), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        newPassword("short1", "short1");
        assertEquals(activity.getString(AccountRes.String.psdk_modify_pwd_apply_pwd_length), ShadowToast.getTextOfLatestToast());
        newPassword("onlyletters", "onlyletters");
        assertEquals(activity.getString(AccountRes.String.psdk_phone_my_account_reg_phone_pwd_hint), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // P00117 for newPass456 shows that none of the refused attempts changed the stored
        // password.
        assertEquals("P00117", passwordSignInCode("newPass456"));

        // a hyphen is one of the allowed special characters
        newPassword("new-Pass456", "new-Pass456");
        waitFor(() -> activity.isFinishing());
        assertEquals("A00000", passwordSignInCode("new-Pass456"));
    }

    @Test
    public void forgottenPasswordByEmailSendsTheResetMailAndRefusesAnUnknownEmail() throws Exception {
        // Binds an email to the account in the stub; tv_submit2 then takes the email route.
        passport.bindEmail(PHONE, "ann@example.com");
        open(15);
        click(AccountRes.Id.tv_submit2);
        waitForPage("ModifyPwdEmailUI");
        type(AccountRes.Id.phoneMyAccountEmail, "ann@");
        // An incomplete address keeps the send button disabled, so no request can go out.
        assertFalse(activity.getCurrentPage().getView().findViewById(AccountRes.Id.tv_sendemail).isEnabled());
        type(AccountRes.Id.phoneMyAccountEmail, "bob@example.com");
        click(AccountRes.Id.tv_sendemail);
        // An address the stub does not know is answered with a dialog message.
        waitFor(() -> "no account with this email".equals(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();
        type(AccountRes.Id.phoneMyAccountEmail, "ann@example.com");
        click(AccountRes.Id.tv_sendemail);
        waitForPage("ModifyPwdSentUI");
        // The stub recorded exactly one reset mail, to the bound address; the unknown address
        // produced none.
        assertEquals("[ann@example.com]", passport.resetMails.toString());
    }
}
