/*
 * Starts Home as the launcher would and checks what follows: the permission request and its
 * answer, the hub URL with from and deviceid appended, the stat events, back-key handling, the
 * links the WebViewClient takes over, the file chooser, and a sign-in reaching the page with its
 * cookies. The static helpers launch, answer, nextStarted, page and idle are also used by
 * GameScreenTest, so a change to them changes both classes. Stats and passport callbacks arrive
 * off the test thread, so wdFuncs and the login test poll with waitFor instead of asserting at
 * once. tearDown exits ADP and stops the server, the same cleanup as in GameScreenTest.
 */
package com.selnorio.micro.client.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.ValidationView;
import com.selnorio.micro.client.h5game.bridge.JsBridge2;
import com.selnorio.micro.client.h5game.report.DeviceIds;
import com.sylaro.adplus.ADP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.velreren.stubs.AppUpdateInfoHandler;
import org.velreren.stubs.H5StatsCollector;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.event.core.UserTrackerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Home screen as the launcher starts it (permissions asked and answered, the hub page
 * loaded with its parameters, the stats, back key, links, file chooser); a sign-in reaches
 * the page through Home's user tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The hub URL Home loads; launch's page has from and deviceid appended to it, and the cookie
     * checks read cookies for this URL.
     */
    static final String HUB = "https://h5.playhub.example?startfrom=weiduan&game_id=8327";

    private StubServer server;
    /**
     * Kept so tests can read the recorded stat events.
     */
    private H5StatsCollector stats;
    /**
     * Kept so the sign-in test can have the stub issue an SMS code it will accept.
     */
    private PassportServerStub passport;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        stats = new H5StatsCollector().registerOn(server);
        passport = PassportServerStub.install(server);
        new AppUpdateInfoHandler().registerOn(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ADP.getInstance().exit();
        server.stop();
    }

    /** The launcher's start of the app's MAIN/LAUNCHER activity; the user answers the permission request. */
    static HomeActivity launch(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from the manifest, not named, so the test follows what
        // the manifest declares; the cast below requires it to be HomeActivity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class,
                new Intent(main).setClassName(app.getPackageName(), name)).setup().get();
        // Answering here means the returned Home is past its permission step; with allow false it
        // has no page, as refusedPermissionsOfferTheSettings shows.
        answer(home, allow);
        return home;
    }

    static void answer(Activity activity, boolean allow) {
        // Only the latest request is answered; a screen that asks again needs another call, as the
        // file chooser test makes.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null) {
            return;  // granted before: nothing asked
        }
        if (allow) {
            // Granting in the shadow application first keeps later permission checks in line with
            // the result delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // One result per requested permission, all the same: two permissions with allow false give
        // DENIED, DENIED.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Runs whatever the activity posted while handling the result.
        idle();
    }

    /** The next activity the screen started, past the system's permission screens. */
    static Intent nextStarted(Activity activity) {
        // Each call takes the intent off the shadow's queue, so a started activity is returned
        // once; permission screens are skipped in the loop.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Null when nothing else was started.
        return next;
    }

    /** The platform WebView inside the screen's falcon WebView: what was loaded and the bridges added. */
    static ShadowWebView page(Activity activity) {
        // The screen's WebView wraps the platform WebView as its first child; the shadow of that
        // child records the loads and the bridges added.
        WebView webView = activity.findViewById(R.id.webview);
        return shadowOf((android.webkit.WebView) webView.getChildAt(0));
    }

    static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> wdFuncs(int atLeast) throws Exception {
        // Waits until at least atLeast events have arrived, then lists each event's wd_func in
        // arrival order; an event without it adds null.
        waitFor(() -> stats.events().size() >= atLeast);
        List<String> funcs = new ArrayList<>();
        for (Map<String, String> e : stats.events()) {
            funcs.add(e.get("wd_func"));
        }
        return funcs;
    }

    @Test
    public void launcherStartLoadsTheHubPageAndBackGoesThroughHistoryThenTheExitDialog() throws Exception {
        HomeActivity home = launch(true);
        ShadowWebView page = page(home);

        // The loaded URL is HUB followed by from=H5_micro_client and then the device id.
        assertEquals(HUB + "&from=H5_micro_client&deviceid=" + DeviceIds.getDeviceId(home), page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface(JsBridge2.JAVA_BRIDGE) instanceof JsBridge2);
        List<String> funcs = wdFuncs(2);
        assertTrue(funcs.toString(), funcs.contains("1") && funcs.contains("2"));  // start, load

        // a page with history goes back in it
        page.setCanGoBack(true);
        // Only ACTION_DOWN is dispatched, and it alone triggers the go-back.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        // No dialog appears while the page can go back.
        assertNull(ShadowDialog.getLatestDialog());

        // on the hub page without history: the exit dialog, shown and cancelled, each reported
        page.setCanGoBack(false);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(findText(exit.getWindow().getDecorView(), home.getString(R.string.exit_message)));
        // The third event, wd_func 5, reports the dialog shown.
        assertEquals("5", wdFuncs(3).get(2));
        exit.findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancelling reports one more event, making four.
        assertEquals(4, wdFuncs(4).size());
        assertFalse(home.isFinishing());
    }

    @Test
    public void refusedPermissionsOfferTheSettings() {
        // the user refuses and ticks "don't ask again"
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        HomeActivity home = launch(false);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertNotNull(refusal.getButton(DialogInterface.BUTTON_NEGATIVE));  // "cancel" ends the process
        assertNull("no page before the grant", home.findViewById(R.id.webview));

        // The positive button opens this app's details page in the system settings and closes the
        // dialog.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", home.getPackageName(), null), settings.getData());
        assertFalse(refusal.isShowing());
    }

    @Test
    public void payLinksOpenTheirAppOrAskToInstallItAndTelSmsOpenTheSystem() {
        HomeActivity home = launch(true);
        android.webkit.WebView system = (android.webkit.WebView) ((WebView) home.findViewById(R.id.webview)).getChildAt(0);
        android.webkit.WebViewClient client = page(home).getWebViewClient();

        // With neither app installed the link is still taken over, and a dialog asks for the app;
        // dialogText confirms and closes it.
        assertTrue(client.shouldOverrideUrlLoading(system, "weixin://wap/pay?prepayid=1"));
        assertEquals(home.getString(R.string.need_wx), dialogText(home, R.string.need_wx));
        assertTrue(client.shouldOverrideUrlLoading(system, "alipays://platformapi/startApp?appId=1"));
        assertEquals(home.getString(R.string.need_ali), dialogText(home, R.string.need_ali));
        // Nothing was started for either link while the apps are missing.
        assertNull(nextStarted(home));

        // Adding the two packages to the shadow package manager makes the pay links open their
        // apps.
        for (String pkg : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Each URL, tel and sms included, is handed on unchanged in an ACTION_VIEW intent.
        for (String url : new String[]{"weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?appId=1",
                "tel:10086", "sms:10086"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(system, url));
            Intent opened = nextStarted(home);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(url, opened.getDataString());
        }
    }

    /** The text of the latest dialog's message view, which must be the given string. */
    private static String dialogText(Activity activity, int string) {
        // Confirming also checks the dialog closes; when no text view shows the wanted string this
        // returns null, so the caller's assertEquals fails showing both values.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        String wanted = activity.getString(string);
        return findText(dialog.getWindow().getDecorView(), wanted) ? wanted : null;
    }

    private static boolean findText(android.view.View view, String wanted) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters.
        if (view instanceof TextView && wanted.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches the subtree depth first, and the first match ends the search.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), wanted)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theFileChooserAsksForTheCameraAndHandsThePickToThePage() {
        HomeActivity home = launch(true);
        android.webkit.WebView system = (android.webkit.WebView) ((WebView) home.findViewById(R.id.webview)).getChildAt(0);
        final List<Uri[]> picked = new ArrayList<>();
        // The callback is picked::add, so what the page would receive is collected in the list.
        page(home).getWebChromeClient().onShowFileChooser(system, picked::add, null);

        // Opening the chooser first asks for the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        answer(home, true);
        // Only after the grant is the chooser intent started.
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the result as if the picker returned this photo; the page then
        // gets an array holding only that Uri.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

        assertEquals(1, picked.size());
        assertEquals(Arrays.asList(photo), Arrays.asList(picked.get(0)));
    }

    /** What the page's login answer sees: each signed-in step's outcome. */
    private static class Step implements AuthCallback, ValidationView {
        /**
         * volatile because the passport calls back off the test thread while waitFor reads these
         * fields.
         */
        volatile String outcome;
        volatile String authcookie;
        public void onSuccess() { outcome = "ok"; }
        public void onFailed(String code, String msg) { outcome = code; }
        public void onCancel() { outcome = "cancel"; }
        /**
         * The SMS check hands over the auth cookie here, and the cookie login below uses it.
         */
        public void setFieldState(String authcookie, boolean isNewUser) { this.authcookie = authcookie; outcome = "ok"; }
        public void showError(String description) { outcome = description; }
        public void clearInput() { outcome = "cancel"; }
        public void showHint(String description) { outcome = description; }
    }

    @Test
    public void aSignInReachesThePageAndTheLogoutFromThePageIsReported() throws Exception {
        // Home's user tracker must be built from the passport module for a sign-in to reach the
        // page.
        UserTrackerManager.getInstance().setFactory(PassportModule.getInstance());
        HomeActivity home = launch(true);
        ShadowWebView page = page(home);

        String phone = "13800000031";
        final Step check = new Step();
        // issueSmsCode gives the code the stub will accept for this phone.
        PassportManager.loginBySmsCode(1, "86", phone, passport.issueSmsCode(phone), check);
        waitFor(() -> check.outcome != null);
        final Step login = new Step();
        PassportManager.loginByAuthCookie("86", phone, check.authcookie, login);
        waitFor(() -> login.outcome != null);
        assertEquals("ok", login.outcome);
        String authcookie = PassportSession.getAuthCookie();

        // The page hears of the sign-in through onLoginCallback with code 0 and the session's auth
        // cookie.
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:onLoginCallback"));
        assertEquals("javascript:onLoginCallback('{\"code\":0,\"cookie\":\"" + authcookie + "\"}')", page.getLastLoadedUrl());
        String cookies = android.webkit.CookieManager.getInstance().getCookie(HUB);
        // Both cookie names carry the same auth cookie for the hub URL.
        assertTrue(cookies, cookies.contains("P00001=" + authcookie));
        assertTrue(cookies, cookies.contains("GC_P00001=" + authcookie));

        // the next start finds the session and sets them before its page loads
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        launch(true);
        cookies = android.webkit.CookieManager.getInstance().getCookie(HUB);
        assertTrue(cookies, cookies != null && cookies.contains("P00001=" + authcookie));

        // a game opened while signed in sets them too
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        ((JsBridge2) page.getJavascriptInterface(JsBridge2.JAVA_BRIDGE)).jumpToGameWithUrl(HUB + "&orientation=2");
        // setup() alone is enough: the game sets the cookies while it starts.
        Robolectric.buildActivity(GameActivity.class, nextStarted(home)).setup();
        cookies = android.webkit.CookieManager.getInstance().getCookie("https://h5.playhub.example/game/8327");
        assertTrue(cookies, cookies != null && cookies.contains("P00001=" + authcookie));

        // the page's logout comes on the WebView's bridge thread; the page hears of it on the main thread
        android.os.HandlerThread javaBridge = new android.os.HandlerThread("JavaBridge");
        javaBridge.start();
        // logout runs on a thread named JavaBridge, as the WebView would call it.
        new android.os.Handler(javaBridge.getLooper()).post(((JsBridge2) page.getJavascriptInterface(JsBridge2.JAVA_BRIDGE))::logout);
        // quitSafely lets the posted logout finish before join returns.
        javaBridge.quitSafely();
        javaBridge.join();
        // When the bridge thread has finished, the page has not yet been told; the code 1 callback
        // arrives later, and waitFor waits for it.
        assertFalse(page.getLastLoadedUrl().contains("\"code\":1"));
        waitFor(() -> page.getLastLoadedUrl().contains("\"code\":1"));
        assertFalse(PassportManager.isLogin());
        // After logout the stored auth cookie is the empty string.
        assertEquals("", PassportSession.getAuthCookie());
    }
}
