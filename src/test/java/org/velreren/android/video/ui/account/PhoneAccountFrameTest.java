/*
 * Drives PhoneAccountActivity through the intent PassportHelper.startPhoneAccount builds. It
 * checks that each actionid opens the expected page, both signed out and signed in, and that
 * goToPage, the top back button and the back key move through the page stack. setUp installs
 * PassportServerStub on a StubServer, and the current user is cleared before and after every test,
 * so a sign-in never carries over. Each scenario opens a new activity, and idle() runs the main
 * looper after each step, since page switches and fragment transactions take effect only when
 * queued work runs. The table and inflation tests collect failures and compare them to "[]", so
 * one run lists every broken entry.
 */
package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.editinfo.PhoneEditPersonalInfoUI;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.PhoneSafetyInspectionUI;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteMobileLoginUI;
import org.velreren.android.video.ui.account.lite.LiteReSmsLoginUI;
import org.velreren.android.video.ui.account.lite.LiteReSnsLoginUI;
import org.velreren.android.video.ui.account.lite.LiteSmsLoginUI;
import org.velreren.android.video.ui.account.lite.LiteSmsVerifyUI;
import org.velreren.android.video.ui.account.lite.LiteVerifyPhoneUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteBirthUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteEditInfoUINew;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteGenderUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteInfoDefaultUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LitePhotoSelectUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LitePhotoSelectUIWithoutUpload;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteSingeAvatarUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteSingleNicknameUI;
import org.velreren.android.video.ui.account.login.LoginByMobileUI;
import org.velreren.android.video.ui.account.login.LoginByPhoneUI;
import org.velreren.android.video.ui.account.login.LoginByQRCodeUI;
import org.velreren.android.video.ui.account.login.LoginBySMSUI;
import org.velreren.android.video.ui.account.login.logout.PassportLogoutUI;
import org.velreren.android.video.ui.account.mdevice.PhoneAccountProtectUI;
import org.velreren.android.video.ui.account.mdevice.PhoneNumberUI;
import org.velreren.android.video.ui.account.mdevice.PhoneTrustDeviceUI;
import org.velreren.android.video.ui.account.mdevice.PhoneUnderLoginUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdApplyUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdEntranceUI;
import org.velreren.android.video.ui.account.register.BindPhoneH5UI;
import org.velreren.android.video.ui.account.register.PhoneBindPhoneNumberUI;
import org.velreren.android.video.ui.account.register.PhoneNumberChangeUI;
import org.velreren.android.video.ui.account.sns.BaiduLoginUI;
import org.velreren.android.video.ui.account.sns.PhoneSNSLogin;
import org.velreren.android.video.ui.account.verification.VerificationPhoneEntranceUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceH5UI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyUpSMSUI;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of the account screens: PassportHelper.startPhoneAccount (as HomeActivity.openLogin
 * calls it) opens PhoneAccountActivity on the page its actionid asks for, signed out and signed
 * in; the user walks forward and back through the page stack; every page the activity registers,
 * and every page LiteAccountActivity shows, inflates its own layout.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountFrameTest {

    /**
     * The server is made per test. passport is static because the static signIn helper needs it.
     */
    private StubServer server;
    private static PassportServerStub passport;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // Clears any user left by an earlier test before an activity reads the sign-in state.
        PassportManager.setCurrentUser(null);
    }

    @After
    public void tearDown() {
        PassportManager.setCurrentUser(null);
        server.stop();
    }

    /**
     * Builds a logged-in UserInfo with user id 1001 and an authcookie that PassportServerStub
     * issued for a fixed phone number, then makes it the current user.
     */
    private static void signIn() {
        UserInfo user = new UserInfo();
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("1001");
        // a session the stand-in knows, so the app's start-up sync, whenever it runs, keeps it
        response.authcookie = passport.signIn("86", "13800001001");
        user.setLoginResponse(response);
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        PassportManager.setCurrentUser(user);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted page changes and fragment
        // transactions finish before a check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts PhoneAccountActivity the way the app does, from a host activity. */
    private static ActivityController<PhoneAccountActivity> start(int actionId, boolean toastLoginFail, int loginWay,
                                                                  Intent extras) {
        // The host activity exists only to receive the start call. Its shadow records the intent,
        // which must target PhoneAccountActivity before it is launched.
        Activity host = Robolectric.setupActivity(Activity.class);
        PassportHelper.startPhoneAccount(host, actionId, toastLoginFail, loginWay);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PhoneAccountActivity.class.getName(), intent.getComponent().getClassName());
        // Extras are added after startPhoneAccount built the intent, for routes that need data the
        // helper does not set, such as the SNS transfer bundle.
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<PhoneAccountActivity> controller =
                Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Opens with toastLoginFail false and loginWay -1, the values every routing test uses.
     */
    private static PhoneAccountActivity open(int actionId, Intent extras) {
        return start(actionId, false, -1, extras).get();
    }

    private static void pressBack(Activity activity) {
        // A full down and up pair is dispatched, so a handler that reacts on either key event sees
        // the press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static Class<?> pageOf(PhoneAccountActivity activity) {
        A_BaseUIPage page = activity.getCurrentPage();
        // Returns null when no page is showing, which the route checks count as a wrong page.
        return page == null ? null : page.getClass();
    }

    /** Opens each actionid of the table in turn; every row that does not show its page is listed. */
    private static void assertRoutes(Object[][] table) {
        List<String> wrong = new ArrayList<>();
        for (Object[] row : table) {
            try {
                // A new activity per row, so one row's result does not depend on the page stack
                // the row before left behind.
                PhoneAccountActivity activity = open((Integer) row[0], (Intent) (row.length > 2 ? row[2] : null));
                if (pageOf(activity) != row[1] || activity.getCurrentPage().getView() == null) {
                    wrong.add(row[0] + " -> " + pageOf(activity));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                wrong.add(row[0] + " -> " + e);
            }
        }
        assertEquals("[]", wrong.toString());
    }

    @Test
    public void signedOutEachActionOpensItsPage() {
        // Route 25 needs a TRANSFERDATA bundle holding an SNSType under BUNDLEKEY; it is built
        // here and passed as that row's extras.
        Intent sns = new Intent();
        Bundle transfer = new Bundle();
        transfer.putSerializable("BUNDLEKEY", new SNSType());
        sns.putExtra("TRANSFERDATA", transfer);
        assertRoutes(new Object[][]{
                {1, LoginBySMSUI.class},
                {3, PhoneBindPhoneNumberUI.class},
                {4, LoginBySMSUI.class},
                {6, BaiduLoginUI.class},
                {9, PhoneVerifyDeviceUI.class},
                {10, LoginBySMSUI.class},
                {11, LoginByQRCodeUI.class},
                {12, LoginByQRCodeUI.class},
                {13, LoginByQRCodeUI.class},
                {15, ModifyPwdEntranceUI.class},
                {16, VerificationPhoneEntranceUI.class},
                {23, LoginByPhoneUI.class},
                {24, LoginByPhoneUI.class},
                {25, PhoneSNSLogin.class, sns},
                {26, PhoneVerifyUpSMSUI.class},
                {29, PhoneVerifyDeviceH5UI.class},
                {30, LoginByPhoneUI.class},
                {33, LoginByMobileUI.class},
                {38, PassportLogoutUI.class},
                {41, LoginByPhoneUI.class},
        });
    }

    @Test
    public void signedInEachActionOpensItsPage() {
        signIn();
        // Opening actionid 1 while signed in finishes the activity and toasts the
        // already-logged-in text instead of showing a login page.
        PhoneAccountActivity already = open(1, null);
        assertTrue(already.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(AccountRes.String.psdk_phone_my_account_has_login),
                ShadowToast.getTextOfLatestToast());
        assertRoutes(new Object[][]{
                {0, PhoneUnderLoginUI.class},
                {2, PhoneEditPersonalInfoUI.class},
                {3, PhoneBindPhoneNumberUI.class},
                {8, BindPhoneH5UI.class},
                {14, PhoneAccountProtectUI.class},
                {15, ModifyPwdEntranceUI.class},
                {16, VerificationPhoneEntranceUI.class},
                {18, PhoneNumberUI.class},
                {19, PhoneNumberChangeUI.class},
                {20, PhoneNumberUI.class},
                {22, ModifyPwdApplyUI.class},
                {31, PhoneTrustDeviceUI.class},
                {36, PhoneVerifySmsCodeUI.class},
                {37, PassportLogoutUI.class},
                {38, PassportLogoutUI.class},
                {41, LoginByPhoneUI.class},
        });
    }

    @Test
    public void aFailedThirdPartyLoginToastsAndOpensTheLoginPage() {
        // toastLoginFail true with loginWay 4 makes the activity toast the third-party login
        // failure, with that way's title filled in, and still show the SMS login page.
        PhoneAccountActivity activity = start(1, true, 4, null).get();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(AccountRes.String.psdk_sns_login_fail, app.getString(AccountRes.String.psdk_sns_title_qq)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(LoginBySMSUI.class, pageOf(activity));
    }

    @Test
    public void forwardAndBackThroughThePageStack() {
        PhoneAccountActivity activity = open(23, null);
        assertEquals(LoginByPhoneUI.class, pageOf(activity));
        // Two forward steps build a three-page stack: phone login, then SMS login, then QR code
        // login.
        activity.goToPage(UiId.LOGIN_SMS.ordinal());
        idle();
        assertEquals(LoginBySMSUI.class, pageOf(activity));
        activity.goToPage(UiId.LOGIN_QR_CODE.ordinal());
        idle();
        assertEquals(LoginByQRCodeUI.class, pageOf(activity));

        // The top bar's back button and the back key each pop one page. The page returned to must
        // be visible again, not only current.
        activity.findViewById(AccountRes.Id.phoneTopMyAccountBack).performClick();
        idle();
        assertEquals(LoginBySMSUI.class, pageOf(activity));
        assertTrue(activity.getCurrentPage().isVisible());
        pressBack(activity);
        assertEquals(LoginByPhoneUI.class, pageOf(activity));
        assertTrue(activity.getCurrentPage().isVisible());
        // On the first page there is nothing left to pop, so back finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInARecreatedActivityShowsThePageItWasOn() {
        signIn();
        // Actionid 0 while signed in starts on PhoneUnderLoginUI, and one page is pushed on top
        // before recreate.
        ActivityController<PhoneAccountActivity> controller = start(0, false, -1, null);
        controller.get().goToPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
        idle();
        // recreate runs the save and restore cycle. The new activity must show the page it was on
        // and keep the page beneath it for back.
        PhoneAccountActivity activity = controller.recreate().get();
        idle();
        assertEquals(ModifyPwdEntranceUI.class, pageOf(activity));
        pressBack(activity);
        assertEquals(PhoneUnderLoginUI.class, pageOf(activity));
        assertTrue(activity.getCurrentPage().isVisible());
    }

    @Test
    public void everyRegisteredPageInflates() {
        signIn();
        // the re-login page offers the last way used (1: Baidu) and leaves for SMS login without one
        LoginPreferences.setLastLoginWay("1");
        List<String> wrong = new ArrayList<>();
        for (UiId id : UiId.values()) {
            try {
                // A new activity for each UiId, so a page that fails or leaves state behind
                // affects only its own entry.
                PhoneAccountActivity activity = open(0, null);
                // INSPECT_SAFE_PAGE is opened through PhoneSafetyInspectionUI.launch; every other
                // id is shown by its ordinal with a null bundle.
                if (id == UiId.INSPECT_SAFE_PAGE) {
                    PhoneSafetyInspectionUI.launch(activity);
                } else {
                    activity.showPage(id.ordinal(), null);
                }
                idle();
                A_BaseUIPage page = activity.getCurrentPage();
                // A page passes only if it is current, reports the UiId's ordinal as its page id,
                // and has inflated a view.
                if (page == null || page.getPageId() != id.ordinal() || page.getView() == null) {
                    wrong.add(id.name());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                wrong.add(id + ": " + e);
            }
        }
        assertEquals("[]", wrong.toString());
    }

    @Test
    public void everyLitePageInflates() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The intent LiteAccountActivity.start sends from the host is taken from the host's shadow
        // and built into the activity that hosts the dialogs.
        LiteAccountActivity.start(host, 16);
        final FragmentActivity activity = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        // Each entry shows one dialog page through its own static show method, with the arguments
        // that method takes here.
        Runnable[] shows = {
                () -> LiteMobileLoginUI.show(activity),
                () -> LiteReSmsLoginUI.show(activity),
                () -> LiteReSnsLoginUI.show(activity),
                () -> LiteSmsLoginUI.show(activity),
                () -> LiteVerifyPhoneUI.showVerifyPhone(activity),
                () -> LiteSmsVerifyUI.show(activity.getSupportFragmentManager(), "verify", new Bundle()),
                () -> LiteBirthUI.show(activity),
                () -> LiteEditInfoUINew.show(activity, null),
                () -> LiteGenderUI.show(activity),
                () -> LiteInfoDefaultUI.show(activity, 0),
                () -> LitePhotoSelectUI.show(activity, 0),
                () -> LitePhotoSelectUIWithoutUpload.show(activity, 0),
                () -> LiteSingeAvatarUI.show(activity, null),
                () -> LiteSingleNicknameUI.show(activity),
        };
        for (int i = 0; i < shows.length; i++) {
            shows[i].run();
            idle();
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // The last fragment in the manager is taken as the one just shown. That holds only
            // because each dialog is dismissed, and the looper idled, before the next show.
            DialogFragment shown = (DialogFragment) fragments.get(fragments.size() - 1);
            assertTrue("show #" + i + " " + shown.getClass().getSimpleName(),
                    shown.getDialog() != null && shown.getDialog().isShowing());
            // dismissAllowingStateLoss skips the state-loss check a plain dismiss makes, and the
            // idle that follows removes the fragment before the next show.
            shown.dismissAllowingStateLoss();
            idle();
        }
    }
}
