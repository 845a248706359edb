/*
 * Drives the half-screen login and the full-screen account screen against a passport server stub,
 * then checks the session, the recorded user changes, toasts and dialogs. Pages are
 * DialogFragments found by tag, and the helpers chain them. openLite starts the activity as a
 * caller would. askForCode and askToVerify fill in a phone number and wait both for the code page
 * and for the code the stub recorded. typeCode then enters that code. setUp clears the current
 * user and the cached preference helpers and starts recording user changes; tearDown releases that
 * recorder and stops the server.
 */
package org.velreren.android.video.ui.account.lite;

import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.model.UserInfo;
import com.selnorio.micro.client.h5game.HomeActivity;
import com.selnorio.micro.client.h5game.sdklogin.QQInfoActivity;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.login.LoginByResmsUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;
import org.velreren.android.video.ui.account.sns.ThirdpartyLoginTest;
import org.velreren.stubs.ImageHostHandler;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.event.core.BaseUserTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The half-screen login as the program opens it (LiteAccountActivity.start, action 1): the SMS
 * page takes a phone number, the code page takes the code the stand-in sent, and the user is
 * signed in with the trackers told. A short number keeps the button off; a wrong code is refused.
 * The verify-phone page (actions 34 and 16) binds a checked phone to the signed-in account, or signs
 * a signed-out user in on it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteAccountActivityTest {

    /**
     * The number given an account in most tests; the re-login page shows it masked as "+86
     * 138****0191", keeping the first three and last four digits.
     */
    private static final String PHONE = "13800000191";

    private StubServer server;
    private PassportServerStub passport;
    /**
     * Filled with each user change; tests check that it is empty after a failure, or that its last
     * entry carries the new uid or phone.
     */
    private final List<UserInfo> changes = new ArrayList<>();
    private BaseUserTracker tracker;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // Starts with no user, so each test that needs one signs in itself.
        PassportManager.setCurrentUser(null);
        // a new app opens its preference files anew (the profile steps' flags), not those an earlier app opened
        java.lang.reflect.Field prefs = org.velreren.basecore.utils.SharedPreferenceHelper.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        ((java.util.Map<?, ?>) prefs.get(null)).clear();
        tracker = DeviceManagementTest.recordUserChanges(changes);
    }

    @After
    public void tearDown() {
        // Released so that user changes made after this test do not land in its list.
        tracker.release();
        server.stop();
    }

    /** Opens the lite login as the program does and returns it, its SMS page showing. */
    private static LiteAccountActivity openLite(int actionId) {
        // A plain Activity is the caller; start only has to start an intent, which is taken and
        // built with setup().
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LiteAccountActivity.start(caller, actionId);
        Intent started = shadowOf(caller).getNextStartedActivity();
        LiteAccountActivity lite = Robolectric.buildActivity(LiteAccountActivity.class, started).setup().get();
        // Runs the work that shows the first page, so the SMS page exists when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return lite;
    }

    private static Dialog page(LiteAccountActivity lite, String tag) {
        DialogFragment fragment = (DialogFragment) lite.getSupportFragmentManager().findFragmentByTag(tag);
        // findFragmentByTag returns null until the page is shown, and the message names the
        // missing tag.
        assertNotNull(tag + " shown", fragment);
        return fragment.getDialog();
    }

    /** Types the phone on the SMS page and asks for the code; returns the code page. */
    private LiteSmsVerifyUI askForCode(LiteAccountActivity lite) throws Exception {
        return askForCode(lite, PHONE);
    }

    private LiteSmsVerifyUI askForCode(LiteAccountActivity lite, String phone) throws Exception {
        Dialog sms = page(lite, LiteSmsLoginUI.TAG);
        ((EditText) sms.findViewById(AccountRes.Id.et_phone)).setText(phone);
        // An 11-digit number must enable rl_btl before it is clicked.
        assertTrue(sms.findViewById(AccountRes.Id.rl_btl).isEnabled());
        sms.findViewById(AccountRes.Id.rl_btl).performClick();
        // Any number other than PHONE is treated as one with no account, so the agree button on
        // the register prompt must be clicked. The wait excludes sms so that the SMS page is not
        // mistaken for the prompt.
        if (!phone.equals(PHONE)) {
            // a number with no account: the register protocol first
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != sms
                    && ThirdpartyLoginTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    lite.getString(org.velreren.android.video.ui.account.R.string.psdk_agree)) != null);
            ThirdpartyLoginTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    lite.getString(org.velreren.android.video.ui.account.R.string.psdk_agree)).performClick();
        }
        LiteSmsVerifyUI codePage = codePage(lite);
        // Waiting for the recorded code means smsCodeFor returns non-null when typeCode is called.
        waitFor(() -> passport.smsCodeFor(phone) != null);
        return codePage;
    }

    /** The code page, once the code was sent and it shows. */
    private static LiteSmsVerifyUI codePage(LiteAccountActivity lite) throws Exception {
        // Polls because the code page is added only after the send request is answered.
        waitFor(() -> lite.getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI") != null);
        return (LiteSmsVerifyUI) lite.getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI");
    }

    private static void typeCode(LiteSmsVerifyUI codePage, String code) {
        DeviceManagementTest.typeCode(codePage.getDialog().getWindow().getDecorView(), code);
    }

    @Test
    public void smsCodeSignsInFromTheHalfScreenPage() throws Exception {
        // Gives PHONE an account on the stub, so askForCode skips the register prompt.
        passport.signIn("86", PHONE);
        LiteAccountActivity lite = openLite(1);
        LiteSmsVerifyUI codePage = askForCode(lite);

        typeCode(codePage, passport.smsCodeFor(PHONE));
        // In order: the login, the tracker's entry carrying the session's uid, then the page
        // finishing. The final logout leaves the next test signed out.
        waitFor(PassportManager::isLogin);
        assertEquals(PHONE, PassportSession.getUserPhone());
        waitFor(() -> !changes.isEmpty());
        assertEquals(PassportSession.getUserId(), changes.get(changes.size() - 1).getLoginResponse().getUserId());
        waitFor(lite::isFinishing);
        PassportManager.logout();
    }

    /** The user signs in on the half-screen SMS page, then out: the app remembers the phone. */
    private void signInBySmsAndOut() throws Exception {
        passport.signIn("86", PHONE);
        typeCode(askForCode(openLite(1)), passport.smsCodeFor(PHONE));
        waitFor(PassportManager::isLogin);
        PassportManager.logout();
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void afterLogoutTheSmsUserSignsInAgainFromItsReLoginPage() throws Exception {
        signInBySmsAndOut();
        ShadowToast.reset();
        LiteAccountActivity lite = openLite(1);
        Dialog again = page(lite, LiteReSmsLoginUI.TAG);
        assertFalse("the user has no fingerprint login: none starts", ShadowToast.showedToast(
                lite.getString(AccountRes.String.psdk_tips_network_fail_and_try)));
        TextView name = again.findViewById(AccountRes.Id.tv_relogin_name);
        // The masked form of PHONE: "138" plus four stars plus "0191".
        assertEquals("+86 138****0191", name.getText().toString());
        DeviceManagementTest.assertTappable(again.getWindow().getDecorView());
        again.findViewById(AccountRes.Id.rl_submit).performClick(); // the code goes to the remembered phone
        typeCode(codePage(lite), passport.smsCodeFor(PHONE));
        waitFor(PassportManager::isLogin);
        assertEquals(PHONE, PassportSession.getUserPhone());
        PassportManager.logout();
    }

    @Test
    public void afterLogoutTheHubsLoginOpensTheFullScreenReLoginPageWhoseNextSignsIn() throws Exception {
        signInBySmsAndOut();
        // Home is built but not set up, and the account screen is taken from the Application's
        // next started intent.
        HomeActivity.openLogin(Robolectric.buildActivity(HomeActivity.class).get());
        PhoneAccountActivity account = Robolectric.buildActivity(PhoneAccountActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.getCurrentPage() instanceof LoginByResmsUI);
        DeviceManagementTest.assertTappable(account.findViewById(AccountRes.Id.tv_submit)); // at Robolectric's 320x470 dp

        account.findViewById(AccountRes.Id.tv_submit).performClick(); // the code goes to the remembered phone
        // On the full-screen path, the code page is PhoneVerifySmsCodeUI, and the code is typed
        // into the whole window.
        waitFor(() -> account.getCurrentPage() instanceof PhoneVerifySmsCodeUI);
        DeviceManagementTest.typeCode(account.getWindow().getDecorView(), passport.smsCodeFor(PHONE));
        waitFor(PassportManager::isLogin);
        assertEquals(PHONE, PassportSession.getUserPhone());
        PassportManager.logout();
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void aShortNumberKeepsTheButtonOffAndAWrongCodeIsRefused() throws Exception {
        passport.signIn("86", PHONE);
        LiteAccountActivity lite = openLite(1);
        Dialog sms = page(lite, LiteSmsLoginUI.TAG);
        // Checks that rl_btl is tappable on the SMS page at the configured size.
        DeviceManagementTest.assertTappable(sms.getWindow().getDecorView(), AccountRes.Id.rl_btl);
        ((EditText) sms.findViewById(AccountRes.Id.et_phone)).setText("1380000");
        // Seven digits leave the button disabled.
        assertFalse(sms.findViewById(AccountRes.Id.rl_btl).isEnabled());

        LiteSmsVerifyUI codePage = askForCode(lite);
        // Picks a code that must differ from the real one: "000000", or "111111" if that is the
        // real code.
        String wrong = passport.smsCodeFor(PHONE).equals("000000") ? "111111" : "000000";
        typeCode(codePage, wrong);
        // Waiting for the authcode login request shows the wrong code reached the server before
        // the dialog is looked for.
        waitFor(() -> server.recorded(PassportServerStub.PASSPORT).stream()
                .anyMatch(r -> r.path.equals("/apis/reglogin/cellphone_authcode_login.action")));
        // the server's message in a dialog
        waitFor(() -> ThirdpartyLoginTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "wrong verification code") != null);
        assertFalse(PassportManager.isLogin());
        // A refused code adds no user change.
        assertTrue(changes.isEmpty());
    }

    /** A new user signs up by SMS code; the caller then opens the profile steps (action 32), nickname and avatar first. */
    private LiteAccountActivity signUpAndOpenTheProfileSteps() throws Exception {
        // A number with no account, so askForCode goes through the register prompt; PHONE is given
        // an account only so that the stub knows one.
        String phone = "13800000192";
        passport.signIn("86", PHONE);
        LiteAccountActivity lite = openLite(1);
        typeCode(askForCode(lite, phone), passport.smsCodeFor(phone));
        waitFor(PassportManager::isLogin);
        // Action 32 is opened only after the login page has finished.
        waitFor(lite::isFinishing);
        return openLite(32);
    }

    @Test
    public void aNewUserCompletesTheProfileAfterLogin() throws Exception {
        LiteAccountActivity info = signUpAndOpenTheProfileSteps();
        Dialog names = page(info, "LiteEditInfoUINew");
        EditText name = names.findViewById(AccountRes.Id.psdk_half_info_edit_name);
        name.setText("abc");
        names.findViewById(AccountRes.Id.psdk_half_info_save).performClick();
        // "abc" is refused before any request, with the illegal-nickname toast.
        assertEquals(info.getString(AccountRes.String.psdk_half_info_nickname_must_be_legal), ShadowToast.getTextOfLatestToast());

        // the nickname the stand-in gave the account signed up first (uid 1000)
        name.setText("user1000");
        names.findViewById(AccountRes.Id.psdk_half_info_save).performClick();
        // The server's refusal shows as the already-used label, not as a toast.
        waitFor(() -> names.findViewById(AccountRes.Id.psdk_half_info_nickname_already_used).getVisibility() == View.VISIBLE);

        name.setText("Star Player");
        names.findViewById(AccountRes.Id.psdk_half_info_save).performClick();
        // An accepted nickname moves on to the gender page and is saved on the current user.
        waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("LiteGenderUI") != null);
        assertEquals("Star Player", PassportManager.getCurrentUser().getLoginResponse().nickname);
        PassportManager.logout();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the QQ avatar is decoded
    public void useQqProfileFillsTheNicknameAndUploadsTheQqAvatar() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers the QQ package with the package manager before the profile page opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        server.register("img.example", new ImageHostHandler());
        // The graph handler puts the openid into the nickname, so openid "qq-profile-24" gives "QQ
        // qq-profile-24".
        server.register("graph.qq.com", request -> StubServer.Response.json("{\"ret\":0,\"nickname\":\"QQ "
                + request.param("openid") + "\",\"figureurl_qq_2\":\"http://img.example/qq.png\"}"));
        LiteAccountActivity info = signUpAndOpenTheProfileSteps();
        Dialog names = page(info, "LiteEditInfoUINew");
        names.findViewById(AccountRes.Id.psdk_half_qq).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QQInfoActivity.class.getName(), started.getComponent().getClassName());
        // Only created: it asks for a result, and the test answers that request with qqAnswer and
        // RESULT_OK.
        QQInfoActivity qqInfo = Robolectric.buildActivity(QQInfoActivity.class, started).create().get();
        Intent asked = shadowOf(qqInfo).getNextStartedActivityForResult().intent;
        shadowOf(qqInfo).receiveResult(asked, Activity.RESULT_OK, ThirdpartyLoginTest.qqAnswer("qq-profile-24"));
        // The avatar upload is complete once the user icon points at the upload host's headpic
        // path.
        waitFor(() -> PassportSession.getUserIcon().startsWith("https://upload.video.example/headpic/"));
        assertEquals("QQ qq-profile-24", ((EditText) names.findViewById(AccountRes.Id.psdk_half_info_edit_name)).getText().toString());
        assertTrue(names.findViewById(AccountRes.Id.psdk_half_info_save).isEnabled());
        PassportManager.logout();
    }

    private void signIn(String phone) throws Exception {
        DeviceManagementTest.signIn(passport, phone);
        // Cleared so the sign-in itself is not counted as a change the test makes.
        changes.clear();
    }

    /** Types the phone on the verify-phone page and asks for the code; returns the code page. */
    private LiteSmsVerifyUI askToVerify(LiteAccountActivity lite, String phone) throws Exception {
        // Same flow as askForCode on the verify-phone page, without the enabled check or the
        // register prompt.
        Dialog verify = page(lite, "LiteVerifyPhoneUI");
        ((EditText) verify.findViewById(AccountRes.Id.et_phone)).setText(phone);
        verify.findViewById(AccountRes.Id.rl_btl).performClick();
        LiteSmsVerifyUI codePage = codePage(lite);
        waitFor(() -> passport.smsCodeFor(phone) != null);
        return codePage;
    }

    @Test
    public void verifyPhoneBindsTheCheckedNumberToTheSignedInAccount() throws Exception {
        String phone = "13800000193";
        signIn("wx:lite-user"); // a third-party account: no phone yet
        // Action 34 opens the verify-phone page for a signed-in user.
        LiteAccountActivity lite = openLite(34);
        typeCode(askToVerify(lite, phone), passport.smsCodeFor(phone));
        waitFor(() -> phone.equals(PassportSession.getUserPhone()));
        assertEquals(lite.getString(AccountRes.String.psdk_phone_my_account_bind_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !changes.isEmpty());
        // The last change carries the newly bound phone.
        assertEquals(phone, changes.get(changes.size() - 1).getLoginResponse().phone);
        waitFor(lite::isFinishing);
        PassportManager.logout();
    }

    @Test
    public void verifyPhoneSignsASignedOutUserInOnTheCheckedNumber() throws Exception {
        String phone = "13800000194";
        // Action 16 with no user signed in: the checked number signs the user in.
        LiteAccountActivity lite = openLite(16);
        typeCode(askToVerify(lite, phone), passport.smsCodeFor(phone));
        waitFor(PassportManager::isLogin);
        assertEquals(phone, PassportSession.getUserPhone());
        waitFor(() -> !changes.isEmpty());
        assertEquals(PassportSession.getUserId(), changes.get(changes.size() - 1).getLoginResponse().getUserId());
        waitFor(lite::isFinishing);
        PassportManager.logout();
    }

    @Test
    public void anAccountWithAPhoneMovesToANewNumberOrSignsInToTheAccountOfAKnownOne() throws Exception {
        String phone = "13800000196";
        signIn("13800000197");
        LiteAccountActivity lite = openLite(34);
        // The account's number changes to the new one, and its uid is kept for the comparison
        // below.
        typeCode(askToVerify(lite, phone), passport.smsCodeFor(phone)); // a new number: bind_login
        waitFor(lite::isFinishing);
        assertEquals(phone, PassportSession.getUserPhone());
        String uid = PassportSession.getUserId();

        passport.signIn("86", PHONE);
        lite = openLite(34);
        typeCode(askToVerify(lite, PHONE), passport.smsCodeFor(PHONE)); // another account's number: verify_account
        waitFor(() -> PHONE.equals(PassportSession.getUserPhone()));
        // PHONE belongs to another account, so the session switches to that account's uid.
        assertFalse(uid.equals(PassportSession.getUserId()));
        waitFor(lite::isFinishing);
        PassportManager.logout();
    }

    @Test
    public void verifyPhoneKeepsAShortNumberOffAndRefusesAWrongCode() throws Exception {
        String phone = "13800000195";
        signIn("wx:lite-user2");
        LiteAccountActivity lite = openLite(34);
        Dialog verify = page(lite, "LiteVerifyPhoneUI");
        ((EditText) verify.findViewById(AccountRes.Id.et_phone)).setText("1380000019");
        // Ten digits leave the button disabled.
        assertFalse(verify.findViewById(AccountRes.Id.rl_btl).isEnabled());

        LiteSmsVerifyUI codePage = askToVerify(lite, phone);
        typeCode(codePage, passport.smsCodeFor(phone).equals("000000") ? "111111" : "000000");
        // On this page a wrong code shows as a toast, not as the dialog the SMS login uses.
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.equals(PassportSession.getUserPhone()));
        // The phone stays unchanged and no user change is recorded.
        assertTrue(changes.isEmpty());
        PassportManager.logout();
    }
}
