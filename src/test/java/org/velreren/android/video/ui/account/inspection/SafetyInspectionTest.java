/*
 * Tests the account-page paths of PhoneAccountActivity (action 0) that pass through the safety
 * inspection page. setUp signs in, prepares device data on the server, clears the cached
 * MdeviceSession info and waits until opening the page fetches it again. Every test therefore
 * starts from freshly loaded device info. inspect() waits for the initpage request, advances the
 * main looper by 3 seconds and then waits for the inspection result view. The tests click on from
 * that result, or start the inspection from the no-network state.
 */
package org.velreren.android.video.ui.account.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.assertTappable;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.deviceReady;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.open;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signIn;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity.UiId;
import org.velreren.android.video.ui.account.R;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.time.Duration;

/**
 * From the account page, the password row runs the safety inspection (the environment check
 * on the passport stand-in) and its level-1 answer leads on to the password change; the e-mail row
 * opens the security web page in PWebViewActivity; the phone row's inspection leads to the change
 * page, whose new number is inspected afresh; with no network the inspection page offers a
 * retry and inspects once tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyInspectionTest {
    private StubServer server;
    private PhoneAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        signIn(PassportServerStub.install(server), "13800000025");
        deviceReady(server);
        // Clearing the info makes the wait below prove it came from the page just opened, not from
        // an earlier test.
        MdeviceSession.getInstance().setMdeviceInfo(null);
        activity = open(0);
        waitFor(() -> MdeviceSession.getInstance().getMdeviceInfo() != null);
    }

    @After
    public void tearDown() {
        org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.signOff(server);
    }

    private void inspect() throws Exception {
        waitFor(() -> server.recorded().stream()
                .anyMatch(r -> r.path.equals("/api/outer/verifycenter/initpage")));
        // Advances the looper clock by 3 seconds so delayed tasks posted by the page run; idle()
        // alone would run only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The inspection is done once rl_inspect is visible.
        waitFor(() -> activity.findViewById(R.id.rl_inspect).getVisibility() == View.VISIBLE);
    }

    @Test
    public void passwordRowInspectsThenLeadsToThePasswordChange() throws Exception {
        activity.findViewById(R.id.ll_user_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UiId.INSPECT_SAFE_PAGE.ordinal(), activity.getCurrentPageId());
        inspect();
        // The first result button leads on from the inspection to the password change page.
        activity.findViewById(R.id.tv_inspect_btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UiId.MODIFY_PWD_APPLY.ordinal(), activity.getCurrentPageId());
    }

    @Test
    public void theChangePageInspectsTheNewNumberAfresh() throws Exception {
        activity.findViewById(R.id.bind_phone_layout).performClick();
        inspect();
        activity.findViewById(R.id.tv_inspect_btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View change = activity.getCurrentPage().getView();
        ((EditText) change.findViewById(R.id.et_phone)).setText("13900000025");
        // Submitting the new number goes straight back to the inspection page.
        change.findViewById(R.id.tv_submit).performClick();
        assertEquals(UiId.INSPECT_SAFE_PAGE.ordinal(), activity.getCurrentPageId());
        // Two env_check requests are expected: one for the first inspection and one for the new
        // number.
        waitFor(() -> server.recorded().stream().filter(r -> r.path.equals("/apis/eye/env_check.action")).count() == 2);
    }

    @Test
    public void emailRowOpensTheSecurityWebPage() {
        activity.findViewById(R.id.ll_user_email).performClick();
        // The e-mail row starts a separate activity rather than a page inside
        // PhoneAccountActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so it gets the same H5URL extra.
        PWebViewActivity web = Robolectric.buildActivity(PWebViewActivity.class, next).setup().get();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals(next.getStringExtra("H5URL"), shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if there is
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void withoutNetworkTheInspectionOffersARetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With a null active network, the app sees no connection when the password row is clicked.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ll_user_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_network).getVisibility());
        assertTappable(activity.getWindow().getDecorView());

        // The network is restored before the tap, so the retry can reach the server.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Tapping the no-network view retries; inspect() then waits for the same request and
        // result as a normal run.
        activity.findViewById(R.id.rl_no_network).performClick();
        inspect();
    }
}
