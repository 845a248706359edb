/*
 * Drives the game screen and the page bridge through the calls a web page makes. setUp starts a
 * fresh StubServer with the stats, passport, update and ad collectors registered, then launches
 * Home. Tests call JsBridge2 methods on the object the Home or Game page exposes. openGame turns a
 * jumpToGameWithUrl call into the intent Home started and builds GameActivity from it, so every
 * game test goes through Home first. Results are read from views, started intents, toasts,
 * recorded server requests and the page's last loaded URL, each after idle() has run the
 * main-thread work the call queued.
 */
package com.selnorio.micro.client.h5game;

import static com.selnorio.micro.client.h5game.HomeScreenTest.idle;
import static com.selnorio.micro.client.h5game.HomeScreenTest.launch;
import static com.selnorio.micro.client.h5game.HomeScreenTest.nextStarted;
import static com.selnorio.micro.client.h5game.HomeScreenTest.page;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.iqiyi.passportsdk.PassportManager;
import com.selnorio.micro.client.h5game.ads.AdTestPage;
import com.selnorio.micro.client.h5game.ads.BannerAdUtils;
import com.selnorio.micro.client.h5game.ads2.FullScreenVideoAd;
import com.selnorio.micro.client.h5game.ads2.NativeInterstitialAd;
import com.selnorio.micro.client.h5game.bridge.JsBridge2;
import com.selnorio.micro.client.h5game.report.DeviceIds;
import com.selnorio.micro.client.h5game.report.UserSession;
import com.selnorio.micro.client.h5game.startup.StartupHelper;
import com.selnorio.micro.client.h5game.gameload.GameLoadManager;
import com.sylaro.adplus.ADP;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWebView;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.stubs.AdpCollector;
import org.velreren.stubs.AppUpdateInfoHandler;
import org.velreren.stubs.H5StatsCollector;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Game screen opened by the page's jumpToGameWithUrl; the "JavaExecutor" calls as the
 * page makes them, one test a family.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * The URL handed to jumpToGameWithUrl; the first test checks that the game loads exactly this
     * string and that its orientation=1 query makes the screen landscape.
     */
    private static final String GAME = "https://h5.playhub.example/game/8327?orientation=1";

    /**
     * Started anew in setUp and stopped in tearDown; tests read its recorded requests to see what
     * reached a host.
     */
    private StubServer server;
    private Application app;
    /**
     * Every test that opens a game starts from this Home page's bridge.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The handlers are registered before Home launches, so any request Home sends while
        // starting finds them.
        new H5StatsCollector().registerOn(server);
        PassportServerStub.install(server);
        new AppUpdateInfoHandler().registerOn(server);
        new AdpCollector().registerOn(server);
        app = RuntimeEnvironment.getApplication();
        AdTestPage.resetSingleton(GameLoadManager.class);  // a lazy singleton; each test starts it anew
        home = launch(true);
    }

    @After
    public void tearDown() {
        // ADP is reached through getInstance and so outlives one test unless it is exited here,
        // before the server it talks to stops.
        ADP.getInstance().exit();
        server.stop();
    }

    private static JsBridge2 bridge(ShadowWebView page) {
        // The cast throws ClassCastException if some other type is registered under JAVA_BRIDGE;
        // the first test asserts that the type is right.
        return (JsBridge2) page.getJavascriptInterface(JsBridge2.JAVA_BRIDGE);
    }

    /** The page on Home asks for a game: the Game screen as the system starts it from that intent. */
    private GameActivity openGame() {
        bridge(page(home)).jumpToGameWithUrl(GAME);
        // The component is checked before building, so an intent meant for another screen is not
        // silently built as GameActivity.
        Intent intent = nextStarted(home);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the page has loaded GAME and both bridges are
        // attached when this returns.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    @Test
    public void jumpToGameOpensTheGameWithItsLoadingBarAndBridgesAndTheClearBroadcastEndsIt() throws Exception {
        GameActivity game = openGame();
        ShadowWebView page = page(game);

        assertEquals(GAME, page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface(JsBridge2.JAVA_BRIDGE) instanceof JsBridge2);
        assertNotNull("gcbridge", page.getJavascriptInterface("GCBridge"));
        assertNotNull(game.findViewById(R.id.bannerContainer));
        assertEquals("orientation=1", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        View loading = game.findViewById(R.id.rl_loading_game);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.lbv_loading_processbar).getVisibility());

        // showLoadingImg does not change the view at once; idle() must run before the visibility
        // is read.
        bridge(page).showLoadingImg(false);
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        // the page's bridge thread shows and hides it before the screen's thread has run the show
        Thread pageThread = new Thread(() -> {
            bridge(page).showLoadingImg(true);
            bridge(page).showLoadingImg(false);
        });
        // join waits until both calls have returned on the other thread. The cover must still end
        // up hidden, so the later hide wins over the earlier show even though neither had run on
        // the main thread yet.
        pageThread.start();
        pageThread.join();
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        // A plain show afterwards still shows the cover, so the step above left it working.
        bridge(page).showLoadingImg(true);
        idle();
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The com.clear.game broadcast finishes the game but leaves the Home screen that launched
        // it running.
        app.sendBroadcast(new Intent("com.clear.game"));
        idle();
        assertTrue(game.isFinishing());
        assertFalse(home.isFinishing());

        // a game asked for with no URL shows nothing and closes without a crash
        Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)).setup().destroy();
    }

    @Test
    public void finishAndBackAskBeforeClosingTheGame() {
        GameActivity game = openGame();
        // back() opens the exit dialog rather than closing the game; tv_cancel dismisses the
        // dialog and the game keeps running.
        bridge(page(game)).back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        bridge(page(game)).finish();
        // The dialog is fetched again because getLatestDialog returns the most recently shown one,
        // which is the dialog finish() opened.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_exit).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void setUidLoginAndLogoutReachTheSessionTheAccountScreenAndTheGame() {
        JsBridge2 page = bridge(page(home));
        page.setUid("1001", "c");
        // idle() lets the setUid work run before the session's uid is read.
        idle();
        assertEquals("1001", UserSession.getInstance().getUid());

        page.login("{\"type\":\"1\"}");
        Intent account = nextStarted(home);
        assertEquals(PhoneAccountActivity.class.getName(), account.getComponent().getClassName());
        // The JSON type "1" arrives as the int extra actionid 1; the default 0 passed to
        // getIntExtra would expose a missing extra.
        assertEquals(1, account.getIntExtra("actionid", 0));
        // a page that calls login() without its parameters still gets the login
        page.login(null);
        assertEquals(PhoneAccountActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // The game is opened from the same Home, so the logout called on Home's bridge must reach
        // the Game screen and finish it; the toast is compared with its exact text.
        GameActivity game = openGame();
        page.logout();
        idle();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(PassportManager.isLogin());
        assertTrue("the logout ends the open game", game.isFinishing());
    }

    @Test
    public void nativeValuesOrientationAndTheStartCover() {
        // the device is on WiFi (the platform names the network type)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName reads mTypeName, so the field is set by reflection; the bridge answers
        // "WIFI" lower-cased as "wifi".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        JsBridge2 page = bridge(page(home));
        assertEquals("wifi", page.getNativeValue(JsBridge2.KEY_NETWORK));
        assertEquals(DeviceIds.getDeviceId(home), page.getNativeValue(JsBridge2.KEY_DEVICE_ID));
        // Compared with a literal, so this line must follow the app's versionName.
        assertEquals("2.13.1", page.getNativeValue(JsBridge2.KEY_VERSION_NAME));
        assertFalse(page.getNativeValue(JsBridge2.KEY_OS_VERSION).isEmpty());
        for (String key : new String[]{JsBridge2.KEY_CHANNEL_ID, JsBridge2.KEY_SHARE_SUPPORT, JsBridge2.KEY_VENDOR,
                JsBridge2.KEY_MANUFACTURER, JsBridge2.KEY_MODEL, JsBridge2.KEY_SCREEN_SIZE, JsBridge2.KEY_UDID,
                JsBridge2.KEY_NETWORK, JsBridge2.KEY_GPS, JsBridge2.KEY_INFO_FOR_AD_SDK}) {
            // Each listed key only has to answer something non-null; the values themselves are not
            // checked.
            assertNotNull(key, page.getNativeValue(key));
        }
        // An unknown key answers the empty string, not null.
        assertEquals("", page.getNativeValue("no_such_key"));

        // "1" asks for landscape and "2" for portrait; after "2", a "3" still leaves the request
        // at portrait.
        page.setOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        page.setOrientation("2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        page.setOrientation("3");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        // the start cover stays until the page dismisses it
        assertNotNull(home.getWindow().getDecorView().findViewWithTag("StartupHelper"));
        // The start cover is found through its "StartupHelper" tag. dismissAppLoadingImg removes
        // that view and clears the static loadingShown flag, and idle() must run before either is
        // checked.
        page.dismissAppLoadingImg();
        idle();
        assertNull(home.getWindow().getDecorView().findViewWithTag("StartupHelper"));
        assertFalse(StartupHelper.loadingShown);

        // the page's own loading cover shows on Home as on a game
        page.showLoadingImg(true);
        idle();
        // Both the progress bar and the cover container become visible on Home.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lbv_loading_processbar).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_loading_game).getVisibility());
    }

    @Test
    public void sdkCallsReachTheAdpCollector() throws Exception {
        JsBridge2 page = bridge(page(home));
        page.sdkActive("u1", "Ann", "r1");
        page.sdkAccount("u1", "Ann");
        page.sdkRole("u1", "Ann", "r1", "Hero", "s1", "3", "0", "10");
        page.sdkPay("u1", "Ann", "r1", "o1", "g1", "Gems", 6.5f, "CNY");
        page.sdkSetEvent("u1", "Ann", "r1", "buy", "{}");
        // the host reports the network: ADP sends what waited for it
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        waitFor(() -> actions().containsAll(java.util.Arrays.asList("active", "account", "role", "pay", "event")));
    }

    /** The ADP actions that reached its server. */
    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        // Keeps the last path segment of each request to AdpCollector.HOST, so "/a/b/pay" gives
        // "pay"; a path with no slash is kept whole, since lastIndexOf returns -1 and the
        // substring starts at 0.
        for (StubServer.Request r : server.recorded(AdpCollector.HOST)) {
            actions.add(r.path.substring(r.path.lastIndexOf('/') + 1));
        }
        return actions;
    }

    @Test
    public void downloadApkHandsTheFileToTheDownloadManager() throws Exception {
        bridge(page(home)).downloadApk("{\"url\":\"https://gameapi.example/apk/g.apk\",\"title\":\"game\",\"des\":\"d\"}");
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // The newest request's id is taken as count minus one, so ids are assumed to start at 0
        // and rise by one per request; with one request queued, the id is 0.
        long id = downloads.getRequestCount() - 1;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("https://gameapi.example/apk/g.apk", shadowOf(request).getUri().toString());
        assertEquals("game", shadowOf(request).getTitle().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The file name comes from the title plus ".apk": "game" gives "game.apk", not the "g.apk"
        // at the end of the URL.
        assertEquals("game.apk", apk.getName());

        // its completion is awaited (the install prompt that follows is AppUpdateJobTest's)
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());

        // Input that is not JSON must not throw and must queue nothing, so the count stays at id +
        // 1.
        bridge(page(home)).downloadApk("not json");
        assertEquals(id + 1, downloads.getRequestCount());
    }

    @Test
    public void jumpToCommonOpensAnotherHomeOnThatPage() {
        String url = "https://h5.playhub.example/activity/7";
        // Rather than loading in place, jumpToCommonWithUrl starts a new HomeActivity; the copy
        // built from that intent loads the passed URL.
        bridge(page(home)).jumpToCommonWithUrl(url);
        Intent intent = nextStarted(home);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity common = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(url, page(common).getLastLoadedUrl());
    }

    @Test
    public void adCallsReachTheAdClassesAndAnswerThePage() throws Exception {
        // All three ad classes are lazy singletons; resetting them keeps ad state left by an
        // earlier test out of this one.
        AdTestPage.resetSingleton(BannerAdUtils.class);
        AdTestPage.resetSingleton(NativeInterstitialAd.class);
        AdTestPage.resetSingleton(FullScreenVideoAd.class);
        GameActivity game = openGame();
        ShadowWebView page = page(game);

        bridge(page).showBannerAd("{\"posid\":\"p1\"}");
        idle();
        // The banner answers the page by loading a javascript: URL. Only the callback name is
        // checked by prefix; its arguments are not.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:onBannerADExposure("));
        // One child in bannerContainer is the banner, and dismissBannerAd empties the container
        // again.
        assertEquals(1, ((RelativeLayout) game.findViewById(R.id.bannerContainer)).getChildCount());
        bridge(page).dismissBannerAd();
        idle();
        assertEquals(0, ((RelativeLayout) game.findViewById(R.id.bannerContainer)).getChildCount());

        bridge(page).loadTTInterAd("{\"posid\":\"t1\"}");
        idle();
        // Each ad load answers with its own callback, so the last loaded URL tells which call
        // answered last.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:onTTInterADLoad("));
        bridge(page).loadTTFullScreenAd("{\"posid\":\"t1\"}");
        idle();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:onTTFullScreenVideoCached("));
    }
}
