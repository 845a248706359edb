/*
 * Runs one whole runtime update through the bridge. The test signs a runtime package with the same
 * key it installs as the host app's signature and publishes it as version 2 on the update handler.
 * It then starts the bridge and lets the main looper run until an install event shows up in the
 * stat queue preferences. The same run is then checked from three sides: the recorded install
 * event, the version RuntimeManager reports with the file on disk, and the two requests the server
 * saw.
 */
package com.iqiyi.falcon.chipmunk_bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.iqiyi.falcon.FalconTestSupport;
import com.iqiyi.falcon.utils.RuntimeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.stubs.FalconUpdateHandler;
import org.velreren.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The runtime update through the chipmunk bridge, the update stand-in and falcon_download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FalconChipmunkBridgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private final FalconUpdateHandler updates = new FalconUpdateHandler();

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared so that RuntimeManager starts from installed version 0 in every
        // test, not from state an earlier test left behind.
        FalconTestSupport.resetSingletons();
        server = StubServer.start().register(FalconUpdateHandler.HOST, updates);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateCheckDownloadsAndInstallsNewerRuntime() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        FalconTestSupport.useWifi(app);
        FalconTestSupport.Signer signer = new FalconTestSupport.Signer(tmp.getRoot(), "host");
        // The host's signatures are replaced with the signer's, so the package signed below
        // carries the host's own signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signer.signature()};
        File runtime = FalconTestSupport.runtimePackage(tmp.newFolder(), 2, "2.0", signer);
        updates.publish("com.iqiyi.falcon.webview", 2, "2.0", Files.readAllBytes(runtime.toPath()));

        RuntimeManager runtimes = RuntimeManager.getInstanceFromApp(app);
        assertEquals(0, runtimes.getInstalledVersionCode());

        FalconChipmunkBridge.start(app);
        // Advances the main looper's clock by ten seconds so that work start posted with a delay
        // gets to run. The install may still finish off the main thread, which is why the polling
        // wait follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        FalconTestSupport.waitFor(() -> installEvents(app).length() > 0);

        JSONObject install = installEvents(app).getJSONObject(0);
        // The whole event is the failure message, so a nonzero err shows every field of the event.
        assertEquals(install.toString(), "0", install.getString("err"));
        assertEquals("0", install.getString("oldver"));
        assertEquals("2", install.getString("newver"));
        assertEquals(2, runtimes.getInstalledVersionCode());
        assertTrue(new File(app.getApplicationInfo().dataDir, "app_qiyi_plugin/IQIYIWebView/falcon.apk").isFile());

        StubServer.Request check = server.recorded(FalconUpdateHandler.HOST).get(0);
        assertEquals("/update-service", check.path);
        // The first recorded request is the check, and its body reports versionCode 0, the version
        // read before start.
        assertEquals(0, new JSONObject(check.bodyText()).getJSONObject("pkg_info").getInt("versionCode"));
        // The second recorded request is the package download itself.
        assertEquals("GET", server.recorded(FalconUpdateHandler.HOST).get(1).method);
    }

    /**
     * Install events are stored as a JSON array string under "install". A missing key reads as
     * "[]", so length 0 means no install has been recorded yet.
     */
    private static JSONArray installEvents(Context context) throws Exception {
        return new JSONArray(context.getSharedPreferences("falcon_stat_queue", Context.MODE_PRIVATE)
                .getString("install", "[]"));
    }
}
