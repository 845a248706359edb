/*
 * Robolectric tests that drive the password login page of PhoneAccountActivity against a stubbed
 * passport server. setUp starts the stub server, installs the passport stub, clears the signed-in
 * user, gives PHONE a password under area code 852, and opens the page the way PassportHelper
 * starts it. The tests call pickArea first and login second: pickArea runs the area picker and
 * hands its result back to the page, and login fills the fields and taps the button. Because the
 * work is asynchronous, every wait goes through DeviceManagementTest.waitFor, which idles the main
 * looper until its condition holds.
 */
package org.velreren.android.video.ui.account.login;

import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.iqiyi.passportsdk.PassportManager;
import com.sylaro.adplus.ADP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

/**
 * The password login page (opened as the half-screen pages open it, action 24): an area
 * picked in AreaCodeListActivity comes back to the page, phone and password typed, signed in,
 * and the phone's second account, which the passport offers, chosen in the multi-account dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the side index measures its letters
public class PwdLoginTest {

    /**
     * Only this number with the password from setUp signs in; any other pair should be refused by
     * the stub.
     */
    private static final String PHONE = "61234567";

    private StubServer server;
    private PassportServerStub passport;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // PassportManager keeps its user in static state that outlives a single test, so each test
        // starts signed out.
        PassportManager.setCurrentUser(null);
        // The tests pick Hong Kong before logging in, so the login is sent with the area code this
        // password is stored under.
        passport.setPassword("852", PHONE, "s3cret-pw");
        // Robolectric records the started activity without running it, so the next lines take the
        // intent from the shadow application and build the activity from that intent.
        PassportHelper.startPhoneAccount(RuntimeEnvironment.getApplication(), 24, false, -1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhoneAccountActivity.class, started).setup().get();
        // setup() has already created and resumed the activity; idling runs the work it posted, so
        // the first page is in place before a test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // as the app's activities do on their way out: MyApp's start began the ad SDK
        ADP.getInstance().exit();
        // The ad SDK is exited before the server stops, in the same order the app uses on its way
        // out.
        server.stop();
    }

    /** Opens the area picker from the page and taps the row of regionName. */
    private void pickArea(String regionName) throws Exception {
        // Tapping the region row starts the picker for a result, and the shadow records that
        // request instead of launching it.
        activity.findViewById(AccountRes.Id.phone_my_account_region_choice).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AreaCodeListActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from the page's own request intent, so the extras the page sent
        // reach it.
        AreaCodeListActivity picker = Robolectric.buildActivity(AreaCodeListActivity.class, request.intent).setup().get();
        ViewGroup list = (ViewGroup) picker.findViewById(AccountRes.Id.rv);
        // The picker's rows are filled asynchronously; until the list has children there is
        // nothing to scan or tap.
        waitFor(() -> list.getChildCount() > 0);
        // a finger slid down the side index shows each letter in turn, A to Z
        View bar = picker.findViewById(AccountRes.Id.indexBar);
        TextView hint = picker.findViewById(AccountRes.Id.tvSideBarHint);
        List<String> shown = new ArrayList<>();
        // This walks one pixel at a time down the bar's full height, using DOWN for the first
        // event and MOVE for the rest, and records the hint text only when it differs from the
        // last entry recorded.
        for (int y = 0; y < bar.getHeight(); y++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 1, y, 0));
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(hint.getText().toString())) {
                shown.add(hint.getText().toString());
            }
        }
        // Lifting the finger ends the gesture so the index bar does not stay in its pressed state.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 0, 0));
        // The list must equal its sorted, de-duplicated copy, which means the letters rose
        // strictly with no repeat. For example, [A, B, C] passes, while [A, C, B] and [A, B, A]
        // fail, and a list of two or fewer letters fails as well.
        assertTrue(shown.toString(), shown.size() > 2 && shown.equals(new ArrayList<>(new TreeSet<>(shown))));
        View row = null;
        // Only rows currently attached to the list are searched. If none shows regionName, row
        // stays null and the click below throws a NullPointerException.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(AccountRes.Id.phone_register_region);
            if (regionName.equals(name.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        // Tapping the row's content sets the picker's result and finishes it, as the next
        // assertion checks.
        row.findViewById(AccountRes.Id.content).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not return results between activities by itself, so the picker's result
        // code and intent are handed to the page here, as onActivityResult would receive them.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Sets the phone and password fields and taps login; the sign-in finishes later, so callers
     * must wait for it.
     */
    private void login(String phone, String password) {
        ((EditText) activity.findViewById(AccountRes.Id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(org.velreren.android.video.ui.account.R.id.et_pwd)).setText(password);
        activity.findViewById(org.velreren.android.video.ui.account.R.id.tv_login).performClick();
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void pickedAreaAndPasswordSignInThenTheOtherAccountIsChosen() throws Exception {
        // The page opened with action 24 must be the password page before any input is made.
        assertTrue(activity.getCurrentPage() instanceof LoginByPhoneUI);
        pickArea("Hong Kong");
        // The picked area's name comes back onto the region choice itself.
        assertEquals("Hong Kong", ((TextView) activity.findViewById(AccountRes.Id.phone_my_account_region_choice)).getText().toString());

        login(PHONE, "s3cret-pw");
        // The multi-account dialog can appear only after sign-in, so the test waits for the login
        // first and then for the dialog holding the account panel.
        waitFor(() -> PassportManager.isLogin());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(AccountRes.Id.pl_multi_account) != null);
        // The stub names the phone's second account after the first one. For example, a first user
        // id of 1001 gives a row labelled "user10012" and a new id of "10012", and the test taps
        // that label's parent row.
        String firstUid = PassportManager.getCurrentUser().getLoginResponse().getUserId();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DeviceManagementTest.assertTappable(dialog);
        ((View) DeviceManagementTest.withText(dialog, "user" + firstUid + "2").getParent()).performClick();

        // Choosing the other account finishes the page; after that, the signed-in id and the toast
        // must both name the second account.
        waitFor(() -> activity.isFinishing());
        assertEquals(firstUid + "2", PassportManager.getCurrentUser().getLoginResponse().getUserId());
        assertEquals(activity.getString(AccountRes.String.psdk_use_account_login, "user" + firstUid + "2"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void everyTapTargetShowsAtPhoneSizeAndLogInStartsOff() {
        // With both fields still empty, the login button must start disabled while every other tap
        // target is visible and labelled.
        DeviceManagementTest.assertTappable(activity.getWindow().getDecorView(), org.velreren.android.video.ui.account.R.id.tv_login);
    }

    /**
     * This test uses the default screen size, since it has no Config qualifiers.
     */
    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        pickArea("Hong Kong");
        login(PHONE, "guess");
        // A refused password leaves the user signed out and the same page open, so the phone and
        // password can be typed again.
        waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PassportManager.isLogin());
        assertTrue(activity.getCurrentPage() instanceof LoginByPhoneUI);

    }
}
