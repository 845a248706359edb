/*
 * Drives the profile page of PhoneAccountActivity, opened with action 2, against the passport stub
 * server. Two users are signed in so their nicknames can collide. Helpers click a view and drain
 * the main looper, pick a birthday in the date popup, and press the top-right save button. The
 * checks then read the page's text views, the latest toast, the server's recorded requests and the
 * current user's login response. setUp and tearDown both clear FileProvider's static roots cache,
 * so every test starts without roots left over from another test.
 */
package org.velreren.android.video.ui.account.editinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.assertTappable;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.open;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.str;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.withText;

import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.R;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.util.Calendar;

/**
 * The profile page (action 2) against the passport stand-in: nickname typed, gender and
 * birthday picked in their popups, saved and seen in the signed-in user; a nickname out of length
 * and a birthday in the future are refused by the page, a nickname another user has by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private StubServer server;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        // A process keeps one external-files folder; Robolectric gives each test its own, so the support
        // FileProvider's static cache of its roots (made for an earlier test's folder) is dropped first.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = StubServer.start();
        PassportServerStub passport = PassportServerStub.install(server);
        passport.signIn("86", "13800000124"); // another user, nickname "user1000"
        // The later sign-in stays current, so the page edits this user, whose nickname is
        // user1001.
        signIn(passport, "13800000024");
        activity = open(2);
        assertEquals(UiId.EDIT_PERSONAL_INFO.ordinal(), activity.getCurrentPageId());
        // The field is filled after the profile loads; tests start only once it shows the current
        // nickname.
        waitFor(() -> nickname().getText().toString().equals("user1001"));
    }

    @After
    public void tearDown() throws Exception {
        // the support FileProvider keeps each authority's roots for the process; this test's
        // storage directories go away with it
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    private EditText nickname() {
        return activity.findViewById(R.id.et_nickname);
    }

    /**
     * Clicks the view, then runs pending main-looper tasks, so popups and toasts exist when the
     * caller looks for them.
     */
    private void press(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month is 0-based, as DatePicker.updateDate takes it: (2000, 2, 5) picks March 5.
     */
    private void pickBirthday(int year, int month, int day) {
        press(R.id.birth_layout);
        // The latest popup is the one the click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(year, month, day);
        // The date popup is confirmed with the same button id as the gender popup.
        popup.getContentView().findViewById(R.id.tv_sexy_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save() {
        // Save is the activity's top-right button, not a view in the page layout.
        activity.getTopRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nicknameGenderAndBirthdayAreSaved() throws Exception {
        nickname().setText("gamer-24");
        press(R.id.sex_layout);
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picks the girl option and confirms it; the gender label then shows the chosen text.
        sex.getContentView().findViewById(R.id.girl).performClick();
        sex.getContentView().findViewById(R.id.tv_sexy_ok).performClick();
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
        pickBirthday(2000, 2, 5);
        // The shown date pads the month but not the day: month index 2 shows as 03, day 5 as 5.
        assertEquals("2000-03-5", ((TextView) activity.findViewById(R.id.tv_birth)).getText().toString());

        save();
        // Saving is asynchronous; the new nickname reaches the login response once the server
        // answers.
        waitFor(() -> "gamer-24".equals(PassportManager.getCurrentUser().getLoginResponse().nickname));
        // After choosing girl, the login response holds gender "0".
        assertEquals("0", PassportManager.getCurrentUser().getLoginResponse().gender);
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void everyRowShowsAtPhoneSize() {
        assertTappable(activity.getWindow().getDecorView());
    }

    @Test
    public void badNicknameAndFutureBirthdayAreRefused() throws Exception {
        // A two-character nickname is refused on the page with a toast, before any request is
        // sent.
        nickname().setText("ab");
        save();
        assertEquals("昵称不合法，昵称必须是4~30位字符", ShadowToast.getTextOfLatestToast());

        // January 1 of next year is always in the future, whatever day the test runs.
        pickBirthday(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(str(R.string.psdk_half_info_year_cant_set_future), ShadowToast.getTextOfLatestToast());

        // user1000 belongs to the other user signed in during setUp, so only the server can refuse
        // it.
        nickname().setText("user1000");
        save();
        // Waits until the update request carrying this nickname is recorded. It then drains the
        // looper so the response is handled before the unchanged nickname is checked.
        waitFor(() -> server.recorded(PassportServerStub.PASSPORT).stream()
                .anyMatch(r -> r.path.equals("/apis/user/update_info.action") && "user1000".equals(r.params().get("nickname"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user1001", PassportManager.getCurrentUser().getLoginResponse().nickname);
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // The permission is granted up front for the avatar flow below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A real 40x40 PNG is written so the picked file can be read as an image.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        press(R.id.avatar_layout);
        // The second menu entry starts a content picker, checked by its GET_CONTENT action.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.avatar_popup_menu_choice_two).performClick();
        android.content.Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker with the file's URI; the page then starts a crop.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // An empty crop result is enough here. The wait ends when the user's icon is an address on
        // the upload host.
        shadowOf(activity).receiveResult(crop, android.app.Activity.RESULT_OK, new android.content.Intent());
        waitFor(() -> PassportManager.getCurrentUser().getLoginResponse().icon.startsWith("https://upload.video.example/headpic/"));
    }
}
