/*
 * Signs a user in on the passport stub server, opens PassportTestActivity and taps its grid items
 * in order. Each tap is checked by its effect: an activity started, a toast and clipboard text, a
 * stored value cleared, requests seen by the server, a different user signed in, and finally a
 * sign-out. The taps share the signed-in session, so their order matters. Item 8 signs out and
 * must come last, and item 7 needs the user still signed in.
 */
package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.pressInDialog;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

/**
 * The passport test page reaches each of its items: the account page, the log page, the wiki
 * address, clearing the renewal cap, the primary device and the verified phone on the passport stand-in (each
 * confirmed first), the sub-account login (the device's sub-account signs in) and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportTestPageTest {
    /**
     * The preference file holding the renewal time; put and get both pass it, so both use the same
     * store.
     */
    private static final String SP = "com.iqiyi.passportsdk.SharedPreferences";
    private StubServer server;
    private PassportTestActivity page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        signIn(PassportServerStub.install(server), "13800000027");
        page = Robolectric.buildActivity(PassportTestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    private void tap(int item) {
        GridView grid = page.findViewById(R.id.gv_main);
        // Position and id are both the item index; the row view is passed as null.
        grid.performItemClick(null, item, item);
        // Runs the work the click posted to the main looper before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean asked(String path) {
        // True once any request recorded by the stub server has exactly this path.
        return server.recorded().stream().anyMatch(r -> r.path.equals(path));
    }

    @Test
    public void eachItemIsReached() throws Exception {
        // The button shows its signed-in text before any tap; after item 8 it shows the signed-out
        // text.
        assertEquals("查看用户信息", ((Button) page.findViewById(R.id.bt_login)).getText().toString());
        tap(1);
        Intent account = shadowOf(page).getNextStartedActivity();
        assertEquals(PhoneAccountActivity.class.getName(), account.getComponent().getClassName());
        // The default -1 makes a missing actionid extra fail the check.
        assertEquals(0, account.getIntExtra("actionid", -1));
        tap(2);
        assertEquals("org.velreren.android.video.activitys.SearchLogActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        tap(3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已复制:"));
        assertTrue(((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString().startsWith("http://wiki.example/"));
        tap(4);
        // Items 4 to 6 each open a dialog that must be confirmed before they act.
        pressInDialog("y");
        // The key depends on the user id. A nonzero value is written first, so that item 5
        // clearing it to 0 can be seen.
        String renewKey = "Last_RenewAuthcookie_Time_" + PassportSession.getUserId();
        PassportManager.getPreferenceStore().putLong(renewKey, 1L, SP);
        tap(5);
        pressInDialog("y");
        assertEquals(0L, PassportManager.getPreferenceStore().getLong(renewKey, 0L, SP));
        tap(6);
        pressInDialog("y");
        // Item 6 makes two server calls; the wait ends only once both paths are recorded.
        waitFor(() -> asked("/apis/dev/del_master_device.action") && asked("/apis/dev/clear_verify_phone.action"));

        // The user id is read before item 7, so the wait can see it change to the sub-account's
        // id.
        String uid = PassportSession.getUserId();
        tap(7);
        waitFor(() -> PassportManager.isLogin() && !uid.equals(PassportSession.getUserId()));
        tap(8);
        // Item 8 signs out at once, with no wait needed.
        assertFalse(PassportManager.isLogin());
        assertEquals("未登录", ((Button) page.findViewById(R.id.bt_login)).getText().toString());
    }
}
