/*
 * Robolectric tests of the signed-in user's device pages in PhoneAccountActivity, plus static
 * helpers that the login tests reuse. setUp starts the stub server, clears the device data cached
 * in the MdeviceSession singleton, signs PHONE in with an auth cookie, and waits for the passport
 * switches and a device fingerprint; tearDown signs out, exits the ad SDK and stops the server.
 * The shared helpers cover waiting: waitFor runs the main looper until a condition holds. Others
 * find views by text, lay out lists, type six-box codes, and check that every clickable view is
 * visible, on screen and labelled.
 */
package org.velreren.android.video.ui.account.mdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.SwitchConfig;
import com.velreren.security.fingerprint.FingerPrintManager;
import android.content.Context;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.stubs.DfpServerStub;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.util.List;
import java.util.concurrent.Callable;
import org.velreren.video.module.event.core.BaseUserTracker;
import org.velreren.video.module.event.core.UserTrackerManager;

/**
 * The signed-in user's device pages in PhoneAccountActivity against the passport stand-in:
 * the account page's primary-device row, the trusted devices (add through the dialog, remove
 * with its confirm), the account protection page's online devices (take one offline); a
 * refused removal is the server's, answered by the page's failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {
    public static final String PHONE = "13800000023";
    private StubServer server;
    private PassportServerStub passport;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // MdeviceSession is a singleton whose cached device lists outlive a single test. Clearing
        // them makes every wait below depend on fresh answers from the server.
        MdeviceSession.getInstance().setMdeviceInfo(null);
        MdeviceSession.getInstance().setOnlineDeviceInfo(null);
        MdeviceSession.getInstance().setTrustDevices(null);
        signIn(passport, PHONE);
        deviceReady(server);
    }

    @After
    public void tearDown() {
        signOff(server);
    }

    /** The user signs out and the app exits (ADP lets its network receiver go, as the home screen's exit does). */
    public static void signOff(StubServer server) {
        PassportManager.logout();
        com.sylaro.adplus.ADP.getInstance().exit();
        server.stop();
    }

    /**
     * The stub's signIn returns the cookie that loginByAuthCookie sends. Whichever callback fires
     * first records its outcome, and a failure then shows its error code as the actual value in
     * the assertion.
     */
    public static void signIn(PassportServerStub passport, String phone) throws Exception {
        // An array holds the outcome because the anonymous callback can only change the contents
        // of a final variable, not reassign it.
        final String[] outcome = new String[1];
        PassportManager.loginByAuthCookie("86", phone, passport.signIn("86", phone), new AuthCallback() {
            public void onSuccess() { outcome[0] = "ok"; }
            public void onFailed(String code, String msg) { outcome[0] = code; }
            public void onCancel() { outcome[0] = "cancel"; }
        });
        waitFor(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
    }

    /** What the device pages rest on as in a running app: the passport switches and a device fingerprint. */
    public static void deviceReady(StubServer server) throws Exception {
        server.register(DfpServerStub.HOST, new DfpServerStub(3600));
        final Context app = RuntimeEnvironment.getApplication();
        PassportHelper.isDeviceInfoReady(); // as the account page asks: no dfp yet, the app fetches one
        SwitchConfig.fetchSwitches();
        // Both must hold: the master-device switch from the passport switches, and a non-empty
        // cached fingerprint.
        waitFor(() -> SwitchConfig.isMasterDeviceOpen()
                && !FingerPrintManager.getInstance().getCachedFingerPrint(app).isEmpty());
    }

    /** Types code into the six code boxes under root, one digit a box. */
    public static void typeCode(View root, String code) {
        int[] boxes = {AccountRes.Id.enter_pwd_block1, AccountRes.Id.enter_pwd_block2, AccountRes.Id.enter_pwd_block3,
                AccountRes.Id.enter_pwd_block4, AccountRes.Id.enter_pwd_block5, AccountRes.Id.enter_pwd_block6};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) root.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Uses a fixed "timed out" message when the condition is still false at the end.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, () -> "timed out");
    }

    /** Runs the main looper until done, for 10 s at the most; a time-out fails with what why says then. */
    public static void waitFor(Callable<Boolean> done, Callable<String> why) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(why.call(), done.call());
    }

    /**
     * The "actionid" extra picks the first page: the tests here expect 0 to open UNDERLOGIN, 14 to
     * open ACCOUNT_PROTECT and 31 to open TRUST_DEVICE.
     */
    public static PhoneAccountActivity open(int actionId) {
        return Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent().putExtra("actionid", actionId)).setup().get();
    }

    /** The last view under root showing this text (a button after a title of the same words), or null. */
    public static View withText(View root, String text) {
        View found = root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) ? root : null;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View inChild = withText(((ViewGroup) root).getChildAt(i), text);
            found = inChild != null ? inChild : found;
        }
        return found;
    }

    /** Presses the button of the latest dialog that reads text. */
    public static void pressInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a list shows, laid out. */
    public static RecyclerView rows(View list) {
        RecyclerView rv = list instanceof RecyclerView ? (RecyclerView) list : null;
        for (int i = 0; rv == null && i < ((ViewGroup) list).getChildCount(); i++) {
            if (((ViewGroup) list).getChildAt(i) instanceof RecyclerView) {
                rv = (RecyclerView) ((ViewGroup) list).getChildAt(i);
            }
        }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * As a user sees the window of root: each view in it the code binds a click to, unless hidden, has
     * a size, lies within the window's height (a pager's later pages lie beside it) and shows a word or
     * an icon; each of startDisabled is off.
     */
    public static void assertTappable(View root, int... startDisabled) {
        for (int id : startDisabled) {
            assertFalse(String.valueOf(root.findViewById(id)), root.findViewById(id).isEnabled());
        }
        int[] at = new int[2];
        root.getLocationInWindow(at);
        // A view passes if it is not visible or has no click listener. Otherwise it needs a
        // non-zero size, a top at or below the window's top, a bottom no lower than the root
        // view's height, and a word or icon. Only the vertical position is checked. For example, a
        // clickable view 100 tall at y 800 in a 700-tall window fails.
        assertTrue(String.valueOf(root), root.getVisibility() != View.VISIBLE || !root.hasOnClickListeners()
                || root.getWidth() > 0 && root.getHeight() > 0 && at[1] >= 0
                && at[1] + root.getHeight() <= root.getRootView().getHeight() && showsWhatItDoes(root));
        // The walk does not go below a view that is not visible, so hidden subtrees are never
        // checked.
        for (int i = 0; root.getVisibility() == View.VISIBLE && root instanceof ViewGroup
                && i < ((ViewGroup) root).getChildCount(); i++) {
            assertTappable(((ViewGroup) root).getChildAt(i));
        }
    }

    /**
     * A TextView counts only if it has non-blank text. Otherwise an ImageView with a drawable
     * counts, as does a view that is not a ViewGroup and has a background; failing that, the
     * visible children are searched until one shows something.
     */
    private static boolean showsWhatItDoes(View view) {
        boolean shows = view instanceof TextView ? ((TextView) view).getText().toString().trim().length() > 0
                : view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || !(view instanceof ViewGroup) && view.getBackground() != null;
        for (int i = 0; !shows && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            shows = child.getVisibility() == View.VISIBLE && showsWhatItDoes(child);
        }
        return shows;
    }

    /** The user trackers as the app makes them (the passport module their factory), and one that records each new user. */
    public static BaseUserTracker recordUserChanges(final List<UserInfo> changes) {
        UserTrackerManager.getInstance().setFactory(PassportModule.getInstance());
        return new BaseUserTracker() {
            @Override
            protected void onUserChanged(UserInfo newUser, UserInfo lastUser) {
                changes.add(newUser);
            }
        };
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void primaryDeviceRowOpensThePrimaryDevicePage() throws Exception {
        // Action 0 must open the under-login page before the device data is awaited.
        PhoneAccountActivity activity = open(0);
        assertEquals(UiId.UNDERLOGIN.ordinal(), activity.getCurrentPageId());
        waitFor(() -> MdeviceSession.getInstance().getMdeviceInfo() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTappable(activity.getWindow().getDecorView());
        TextView state = activity.findViewById(R.id.tv_mdset);
        // Once the device info has arrived, the state text shows the
        // psdk_account_primarydevice_benji string.
        assertEquals(str(AccountRes.String.psdk_account_primarydevice_benji), state.getText().toString());

        activity.findViewById(R.id.ll_user_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UiId.PRIMARYDEVICE.ordinal(), activity.getCurrentPageId());
        assertTappable(activity.getWindow().getDecorView());
    }

    @Test
    public void theProtectionRowStillOpensItsPageWhenTheStatusQueryFailed() throws Exception {
        // The handler counts only requests whose path ends in get_online_device.action. The &&
        // stops the count for other paths, so the first such request gets a 500 and every later
        // one goes to the passport stub.
        final int[] asked = new int[1]; // the status query the page sends on opening fails, the row's own gets through
        server.register(PassportServerStub.PASSPORT, request -> request.path.endsWith("/get_online_device.action")
                && ++asked[0] == 1 ? StubServer.Response.text(500, "down") : passport.handle(request));
        PhoneAccountActivity activity = open(0);
        // The page must have sent, and failed, its opening status query before the row is tapped.
        waitFor(() -> asked[0] == 1);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.ll_user_protect).performClick();
        // The row's tap sends its own query, which is the second and therefore succeeds.
        waitFor(() -> activity.getCurrentPageId() == UiId.ACCOUNT_PROTECT.ordinal());
    }

    @Test
    public void theDeviceRowShowsOnTheFirstOpenOnceTheFingerprintArrives() throws Exception {
        Context app = RuntimeEnvironment.getApplication(); // no fingerprint yet, as after a fresh install
        // Both the stored preference and the fingerprint file are cleared, so the page has no
        // fingerprint on its first open.
        org.velreren.basecore.utils.PreferenceUtils.putString(app, "DFP_DEV_FP", "");
        new java.io.File(app.getFilesDir(), "finger/fingerprint").delete();
        PhoneAccountActivity activity = open(0);
        // The row must become visible on this same open once a fingerprint is fetched, without
        // reopening the page.
        waitFor(() -> activity.findViewById(R.id.ll_user_device).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void trustedDevicesAreAddedAndRemoved() throws Exception {
        PhoneAccountActivity activity = open(31);
        assertEquals(UiId.TRUST_DEVICE.ordinal(), activity.getCurrentPageId());
        // this device + the add row, once both lists have arrived
        waitFor(() -> MdeviceSession.getInstance().getAddToTrustDevices() != null
                && rows(activity.findViewById(AccountRes.Id.rcv_online_device)).getAdapter() != null
                && rows(activity.findViewById(AccountRes.Id.rcv_online_device)).getAdapter().getItemCount() == 2);
        RecyclerView list = rows(activity.findViewById(AccountRes.Id.rcv_online_device));

        // Tapping the add row opens the add dialog as a fragment tagged "addTrustDevice".
        withText(list, str(AccountRes.String.psdk_add_trust_device)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addTrustDevice");
        View dialogView = add.getDialog().getWindow().getDecorView();
        // The add button must start disabled until a device is chosen.
        assertTappable(dialogView, AccountRes.Id.btn_add_device);
        RecyclerView offered = rows(dialogView.findViewById(AccountRes.Id.ptr_device_list));
        // Choosing the first offered device enables the add button, and adding it raises the trust
        // list from one device to two.
        offered.getChildAt(0).findViewById(AccountRes.Id.rl_item_root).performClick();
        dialogView.findViewById(AccountRes.Id.btn_add_device).performClick();
        waitFor(() -> MdeviceSession.getInstance().getTrustDevices().devices.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();

        // The list is laid out again after the change; it now has one row more than before.
        list = rows(activity.findViewById(AccountRes.Id.rcv_online_device));
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is the device just added. Its delete action opens a confirm dialog, and only
        // confirming it sends the removal.
        withText(list.getChildAt(1), str(AccountRes.String.psdk_delete)).performClick();
        pressInDialog(str(AccountRes.String.psdk_delete_device));
        waitFor(() -> str(AccountRes.String.psdk_delete_device_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, MdeviceSession.getInstance().getTrustDevices().devices.size());

    }

    @Test
    public void onlineDevicesGoOfflineAndAStaleOneIsRefused() throws Exception {
        // Two more devices are put on the trust list straight through the request, before the page
        // opens. The test only waits for either answer to arrive and does not check which one it
        // was.
        final int[] added = new int[1];
        MdeviceRequests.requestAddTrustDevice(new HttpCallback<JSONArray>() {
            public void onSuccess(JSONArray o) { added[0] = 1; }
            public void onError(Object o) { added[0] = -1; }
        }, "dev-a,dev-b", "28,28");
        waitFor(() -> added[0] != 0);
        PhoneAccountActivity activity = open(14);
        assertEquals(UiId.ACCOUNT_PROTECT.ordinal(), activity.getCurrentPageId());
        waitFor(() -> MdeviceSession.getInstance().getOnlineDeviceInfo() != null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = rows(activity.findViewById(R.id.rcv_online_device));
        // The row count includes this device, the two just added, and a tip row.
        assertEquals(4, list.getAdapter().getItemCount()); // this device, two more, the tip

        // Taking row 1 offline needs the confirm dialog, and the result is reported in the success
        // toast.
        withText(list.getChildAt(1), str(R.string.psdk_offline)).performClick();
        pressInDialog(str(R.string.psdk_offline_device));
        waitFor(() -> str(R.string.psdk_offline_device_success).equals(ShadowToast.getTextOfLatestToast()));

        // the other device was taken offline elsewhere meanwhile: the server refuses
        final int[] kicked = new int[1];
        // The device at index 1 of the session's current online list is kicked straight through
        // the request, and the wait requires success before the page is tried again.
        MdeviceRequests.requestKickDevice(new AuthCallback() {
            public void onSuccess() { kicked[0] = 1; }
            public void onFailed(String code, String msg) { kicked[0] = -1; }
            public void onCancel() { kicked[0] = -1; }
        }, MdeviceSession.getInstance().getOnlineDeviceInfo().devices.get(1), "", "", "", "");
        waitFor(() -> kicked[0] == 1);
        list = rows(activity.findViewById(R.id.rcv_online_device));
        // Tapping offline on row 1 again now gets the failure toast, which the page shows for the
        // server's refusal.
        withText(list.getChildAt(1), str(R.string.psdk_offline)).performClick();
        pressInDialog(str(R.string.psdk_offline_device));
        waitFor(() -> str(R.string.psdk_offline_device_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
