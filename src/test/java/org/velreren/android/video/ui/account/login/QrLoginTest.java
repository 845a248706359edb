/*
 * Runs the QR-code login flows of PhoneAccountActivity against the passport stub, with native
 * graphics so the QR image view actually draws. Unlike the password test, the activity is not
 * opened in setUp. Each test first arranges the stub and then calls open with its action, which is
 * why requireQrVerify must come before open. shownToken reads the token out of the recorded
 * QR-image request. poll advances the main looper's clock so the page's delayed polling runs.
 * Tests confirm the token on the stub and repeat poll until isLogin.
 */
package org.velreren.android.video.ui.account.login;

import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportManager;
import com.sylaro.adplus.ADP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.verify.PhoneVerifyQRCodeUI;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.time.Duration;

/**
 * The QR-code login page (action 11) shows the code of a token the passport gave; the page
 * polls it, and once the phone's signed-in app confirms it, the page signs in; a password login the
 * server holds for a QR check goes on in the QR verify page the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrLoginTest {

    private static final String PHONE = "13800000171";

    private StubServer server;
    private PassportServerStub passport;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        PassportManager.setCurrentUser(null);
        // Stored under area 86; only the QR-verify test types this password.
        passport.setPassword("86", PHONE, "s3cret-pw");
    }

    /** Opens the account activity with actionId, as the program's callers of startPhoneAccount do. */
    private void open(int actionId) {
        PassportHelper.startPhoneAccount(RuntimeEnvironment.getApplication(), actionId, false, -1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhoneAccountActivity.class, started).setup().get();
        // the window manager's part, which Robolectric leaves out: it tells the shown window's root
        // that the app is visible, so the page's image view (Fresco) loads what it is given
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Runs the work posted by setup and by the visibility change, which includes the page's
        // first token requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // as the app's activities do on their way out: MyApp's start began the ad SDK
        ADP.getInstance().exit();
        server.stop();
    }

    /** The token in the QR image the page loaded, as a scanning phone reads it. */
    private String shownToken() throws Exception {
        // The image request goes out in the background, so the test waits until the server has
        // recorded at least one before reading it.
        waitFor(() -> server.recorded(PassportServerStub.PASSPORT).stream()
                .anyMatch(r -> r.path.equals("/apis/qrcode/token_qrcode.action")));
        StubServer.Request image = server.recorded(PassportServerStub.PASSPORT).stream()
                .filter(r -> r.path.equals("/apis/qrcode/token_qrcode.action")).findFirst().get();
        // The data parameter is read as a query string behind a throwaway URI so Uri.parse can
        // extract token. For example, data "token=abc&w=300" yields "abc"; if there is no token
        // key, the result is null, which the first test asserts against.
        return Uri.parse("qr://image?" + image.param("data")).getQueryParameter("token");
    }

    private void poll() throws Exception {
        // idleFor moves the paused looper clock two seconds so delayed poll tasks fall due. The
        // sleep lets the network call they start get its answer off the main thread, and the last
        // idle delivers what that call posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theShownCodeSignsInOnceConfirmed() throws Exception {
        open(11);
        assertTrue(activity.getCurrentPage() instanceof LoginByQRCodeUI);
        String token = shownToken();
        assertNotNull(token);
        // One poll before confirmation shows that polling alone never signs in.
        poll();
        assertFalse(PassportManager.isLogin());

        passport.confirmQrToken(token, PHONE);
        // poll runs on every retry, so the clock keeps moving until a poll sees the confirmed
        // token.
        waitFor(() -> {
            poll();
            return PassportManager.isLogin();
        });
        assertEquals(PHONE, PassportManager.getCurrentUser().getUserAccount());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPasswordLoginTheServerHoldsIsConfirmedByTheQrVerifyPage() throws Exception {
        // Set before open, so the server holds the password login for QR verification.
        passport.requireQrVerify(PHONE);
        open(24);
        ((EditText) activity.findViewById(AccountRes.Id.et_phone)).setText(PHONE);
        ((EditText) activity.findViewById(org.velreren.android.video.ui.account.R.id.et_pwd)).setText("s3cret-pw");
        activity.findViewById(org.velreren.android.video.ui.account.R.id.tv_login).performClick();

        // The held login switches pages inside the same activity rather than starting a new one.
        waitFor(() -> activity.getCurrentPage() instanceof PhoneVerifyQRCodeUI);
        String token = shownToken();
        // The verify page's token request must carry new_device_auth "1"; findFirst().get() throws
        // if no gen_login_token request was recorded.
        assertEquals("1", server.recorded(PassportServerStub.PASSPORT).stream()
                .filter(r -> r.path.equals("/apis/qrcode/gen_login_token.action")).findFirst().get().param("new_device_auth"));
        assertFalse(PassportManager.isLogin());
        passport.confirmQrToken(token, PHONE);
        waitFor(() -> {
            poll();
            return PassportManager.isLogin();
        });
        assertEquals(PHONE, PassportManager.getCurrentUser().getUserAccount());
    }
}
