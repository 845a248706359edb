/*
 * Robolectric tests of SMS-code login in PhoneAccountActivity, opened through
 * HomeActivity.openLogin against a stubbed passport server. setUp prepares the stub's account for
 * PHONE under area code 86, calls openLogin on an unstarted HomeActivity, and builds the page from
 * the intent it started; it keeps the controller so a test can recreate the page. Tests ask for a
 * code with askForCode, which moves to the code page, read the code the stub sent, and type it
 * through DeviceManagementTest.typeCode. dialogText and collect read back the latest dialog's
 * texts for tests whose messages have no single view to look up.
 */
package org.velreren.android.video.ui.account.login;

import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.sylaro.adplus.ADP;
import com.selnorio.micro.client.h5game.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;


/**
 * The SMS-code login the game page's login call opens (HomeActivity.openLogin): the phone
 * typed on the SMS page, the code asked for, the code page, the code the passport stand-in sent
 * typed box by box, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    /**
     * This number has eleven digits, the length the input-check test shows is the only one that
     * enables submit.
     */
    private static final String PHONE = "13800000151";

    private StubServer server;
    private PassportServerStub passport;
    private ActivityController<PhoneAccountActivity> controller;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        PassportManager.setCurrentUser(null);
        // Only the stub account matters here; the return value is not used, because the user signs
        // in through the page itself.
        passport.signIn("86", PHONE);
        Application app = RuntimeEnvironment.getApplication();
        // HomeActivity is only built, not set up; openLogin needs the activity only as a starting
        // point, and the shadow application records the intent it starts.
        HomeActivity.openLogin(Robolectric.buildActivity(HomeActivity.class).get());
        Intent started = shadowOf(app).getNextStartedActivity();
        // The controller is kept beside the activity so a test can recreate it as a configuration
        // change would.
        controller = Robolectric.buildActivity(PhoneAccountActivity.class, started).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // as the app's activities do on their way out: MyApp's start began the ad SDK
        ADP.getInstance().exit();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the latest dialog shows. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * A TextView, which includes buttons, is treated as a leaf; only ViewGroups are descended
     * into, and any other view adds nothing.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Types the number and taps submit. The code request is asynchronous, so this waits until the
     * page has switched to the code-entry page.
     */
    private void askForCode(String phone) throws Exception {
        ((EditText) activity.findViewById(AccountRes.Id.et_phone)).setText(phone);
        activity.findViewById(AccountRes.Id.tv_submit).performClick();
        waitFor(() -> activity.getCurrentPage() instanceof PhoneVerifySmsCodeUI);
    }

    private void typeCode(String code) {
        DeviceManagementTest.typeCode(activity.getWindow().getDecorView(), code);
    }

    @Test
    public void theCodeSentToThePhoneSignsIn() throws Exception {
        // The page openLogin opens must be the SMS page.
        assertTrue(activity.getCurrentPage() instanceof LoginBySMSUI);
        askForCode(PHONE);
        // The stub keeps the code it sent for each phone, so the test can type exactly the code a
        // user would receive.
        typeCode(passport.smsCodeFor(PHONE));

        waitFor(() -> PassportManager.isLogin());
        assertEquals(activity.getString(AccountRes.String.psdk_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, PassportManager.getCurrentUser().getUserAccount());
        // the passport offers the phone's other account; the user keeps this one
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(AccountRes.Id.tv_cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(AccountRes.Id.tv_cancel).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(PHONE, PassportManager.getCurrentUser().getUserAccount());
    }

    @Test
    public void aTurnOfTheScreenWhileTheOtherAccountIsOfferedKeepsTheSignedInOne() throws Exception {
        askForCode(PHONE);
        typeCode(passport.smsCodeFor(PHONE));
        // The dialog fragment's tag shows when the offer is up, even before its dialog can be
        // found through ShadowDialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("multiAccount") != null);

        // recreate() destroys and rebuilds the activity, as a rotation does, while the offer
        // dialog is open. The sign-in must survive this.
        controller.recreate();
        idle();
        assertTrue(PassportManager.isLogin());
        assertEquals(PHONE, PassportManager.getCurrentUser().getUserAccount());
    }

    @Test
    public void anEmptyOrMalformedNumberCannotAskForACode() {
        EditText phone = (EditText) activity.findViewById(AccountRes.Id.et_phone);
        View submit = activity.findViewById(AccountRes.Id.tv_submit);
        // An empty number, a ten-digit number and a twelve-digit number must each keep submit
        // disabled, while the eleven-digit PHONE enables it.
        for (String typed : new String[]{"", "1380000015", "138000001511"}) {
            phone.setText(typed);
            assertFalse(typed, submit.isEnabled());
        }
        phone.setText(PHONE);
        assertTrue(submit.isEnabled());
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void everyTapTargetShowsAtPhoneSizeAndNextStartsOff() {
        // Submit must start disabled on an empty number while every other tap target shows.
        DeviceManagementTest.assertTappable(activity.getWindow().getDecorView(), AccountRes.Id.tv_submit);
        // another way's label, not only its icon, takes the tap
        DeviceManagementTest.withText(activity.getWindow().getDecorView(),
                activity.getString(AccountRes.String.psdk_title_my_account_pwd_login)).performClick();
        idle();
        // Tapping the password-login label switches the page to the password page.
        assertTrue(activity.getCurrentPage() instanceof LoginByPhoneUI);
    }

    @Test
    public void aWrongCodeIsRefusedAndSignsNobodyIn() throws Exception {
        askForCode(PHONE);
        String code = passport.smsCodeFor(PHONE);
        // The typed code always differs from the real one in its first digit. For example, a sent
        // code "912345" gets "000000" and "123456" gets "999999", so the code is always wrong.
        typeCode(code.startsWith("9") ? "000000" : "999999");

        // The refusal appears as a dialog rather than a toast, so its text is searched for the
        // message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("wrong verification code"));
        assertFalse(PassportManager.isLogin());
        assertTrue(activity.getCurrentPage() instanceof PhoneVerifySmsCodeUI);
    }
}
