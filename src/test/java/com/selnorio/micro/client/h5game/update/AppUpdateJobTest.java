/*
 * Follows the app update flow from the check to the install prompt, against an
 * AppUpdateInfoHandler on a local StubServer. Each test publishes entries under POSITION, then
 * either starts HomeActivity or calls UpdateAppManager directly, and waits for the update dialog.
 * Clicking download enqueues a DownloadManager request. completeDownload then does the system's
 * part: it copies a chosen file to the request's destination and broadcasts completion. setUp sets
 * the installed package's signature to the "app" signer, so the published sign (an MD5 of the
 * certificate) can be made to match it or not.
 */
package com.selnorio.micro.client.h5game.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.falcon.FalconTestSupport;
import com.iqiyi.falcon.webkit.WebView;
import com.selnorio.micro.client.h5game.HomeActivity;
import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.bridge.JsBridge2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.velreren.stubs.AppUpdateInfoHandler;
import org.velreren.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The update check of the started app (Home after the permissions, or the page's checkUpdate)
 * asks the vendor's operation server, offers the update in its dialog, downloads it with the
 * system's DownloadManager and, once the download is complete, checks MD5 and signature before the
 * install prompt goes out through the app's FileProvider. The installed app (manifest versionCode
 * 2131) is signed by "app".
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    /**
     * Key under which every test publishes its update entries.
     */
    private static final String POSITION = "1699";
    /**
     * Every offer points here, and completeDownload checks that the enqueued request asked for
     * this URL.
     */
    private static final String APK_URL = "https://gameapi.example/apk/playhub-2132.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private AppUpdateInfoHandler updates;
    private Application app;
    private FalconTestSupport.Signer appSigner;

    @Before
    public void setUp() throws Exception {
        // A process keeps one external-files folder; Robolectric gives each test its own, so the support
        // FileProvider's static cache of its roots (made for an earlier test's folder) is dropped first.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = StubServer.start();
        // updates holds what is published and answers the app's checks; requests it receives are
        // recorded under AppUpdateInfoHandler.HOST.
        updates = new AppUpdateInfoHandler().registerOn(server);
        app = RuntimeEnvironment.getApplication();
        appSigner = new FalconTestSupport.Signer(tmp.getRoot(), "app");
        // The installed package now reports the "app" signer's certificate, which is compared with
        // the downloaded file's signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{appSigner.signature()};
        // Granted up front, so HomeActivity goes on to the update check instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void forcedUpdateIsDownloadedCheckedAndOfferedForInstall() throws Exception {
        File apk = apk("new", appSigner);
        // Two entries are published: the installed version 2131 with status "1", and the offer of
        // 2132. With status "1" on the installed version the offer is forced and has no skip; the
        // soft test publishes status "0" and gets a skip button.
        updates.publish(POSITION, version("2131", "1"));
        updates.publish(POSITION, offer("2132", md5(apk), sign(appSigner), "1"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog dialog = awaitDialog(null);
        assertEquals("2.13.2", text(dialog, R.id.tv_update_title));
        assertEquals("更快更稳", text(dialog, R.id.tv_vice_title));
        // The "%%" in the published content appears as a line break in the dialog.
        assertEquals("修复若干问题\n新增游戏", text(dialog, R.id.tv_description));
        assertEquals("forced: no skip", View.GONE, dialog.findViewById(R.id.tv_skip).getVisibility());

        dialog.findViewById(R.id.tv_download).performClick();
        assertTrue("a forced update keeps its dialog", dialog.isShowing());
        // The served file is the one whose MD5 and signature were published, so both checks pass
        // and an install Intent goes out.
        Intent install = completeDownload(apk);

        assertNotNull("install prompt", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("com.selnorio.micro.client.h5game.fileprovider", uri.getAuthority());
        // Querying the FileProvider uri returns the name download.apk and the same size as the
        // served APK, so the prompt points at the downloaded file.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("download.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void softUpdateIsOfferedOncePerPeriodUnlessThePageAsks() throws Exception {
        File apk = apk("new", appSigner);
        // status "0" on the installed version makes this offer soft, with showFrequency "1" in the
        // offer.
        updates.publish(POSITION, version("2131", "0"));
        updates.publish(POSITION, offer("2132", md5(apk), sign(appSigner), "1"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog first = awaitDialog(null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_skip).getVisibility());
        first.findViewById(R.id.tv_skip).performClick();
        assertFalse(first.isShowing());

        // the same day: the next start asks again but shows nothing
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the second check and its answer. The latest dialog is still the first one, so
        // that answer opened nothing.
        awaitRequests(2);
        assertSame(first, ShadowDialog.getLatestDialog());

        // the page's own "check for updates" always shows it
        WebView webView = again.findViewById(R.id.webview);
        // The first child of the Falcon WebView is the Android WebView, on which the page's bridge
        // is registered as "JavaExecutor".
        JsBridge2 page = (JsBridge2) shadowOf((android.webkit.WebView) webView.getChildAt(0))
                .getJavascriptInterface("JavaExecutor");
        page.checkUpdate();
        // awaitDialog(first) ignores the old dialog and waits for a new one.
        assertNotSame(first, awaitDialog(first));
    }

    @Test
    public void aFileWhoseMd5OrSignatureDoesNotMatchIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File signed = apk("new", appSigner);
        File foreign = apk("other", new FalconTestSupport.Signer(tmp.getRoot(), "other"));
        UpdateAppManager manager = UpdateAppManager.getInstance();

        // The published MD5 is the foreign file's, while the served file is the signed one, so the
        // MD5 check fails and no install prompt goes out.
        manager.downloadApk(activity, APK_URL, "t", "d", md5(foreign), sign(appSigner));
        assertNull("MD5 differs", completeDownload(signed));

        // Now the foreign file is served, so its MD5 matches. But it is signed by "other", while
        // the published sign is the MD5 of the "app" certificate.
        manager.downloadApk(activity, APK_URL, "t", "d", md5(foreign), sign(appSigner));
        assertNull("signed by another key", completeDownload(foreign));
        // The refused download.apk must be gone from the app's external Downloads folder.
        assertFalse("refused file deleted",
                new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "download.apk").exists());
    }

    /** The host's DownloadManager: fetches the last enqueued file, then broadcasts its completion. */
    private Intent completeDownload(File served) throws Exception {
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Uses the newest request, so each call completes the download enqueued just before it;
        // the second download in the refusal test gets id 1.
        long id = downloads.getRequestCount() - 1; // the ids count from 0
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        // Puts the served bytes where the request asked DownloadManager to save them, replacing
        // any earlier copy.
        Files.copy(served.toPath(), new File(shadowOf(request).getDestination().getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling runs the app's completion receiver, which checks the file; the next started
        // activity is the install prompt, or null if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Polls for up to 10 seconds for a showing dialog that is not other; passing null accepts any
     * showing dialog.
     */
    private Dialog awaitDialog(Dialog other) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != other && latest.isShowing()) {
                return latest;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no update dialog");
    }

    /** Waits until the update server has had n checks and their answers have been handled. */
    private void awaitRequests(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (server.recorded(AppUpdateInfoHandler.HOST).size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, server.recorded(AppUpdateInfoHandler.HOST).size());
        // Runs 50 more rounds of 10 ms after the count is reached, so the answer to the last check
        // has been handled before the test looks for a dialog.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Builds an entry with only a version and a status.
     */
    private static Map<String, String> version(String version, String status) {
        Map<String, String> e = new HashMap<>();
        e.put(AppUpdateInfoHandler.VERSION, version);
        e.put(AppUpdateInfoHandler.STATUS, status);
        return e;
    }

    private static Map<String, String> offer(String version, String md5, String sign, String showFrequency) {
        // Every offer starts from status "0" and adds the URL, the texts, the MD5, the sign and
        // showFrequency.
        Map<String, String> e = version(version, "0");
        e.put(AppUpdateInfoHandler.URL, APK_URL);
        e.put(AppUpdateInfoHandler.TITLE, "2.13.2");
        e.put(AppUpdateInfoHandler.VICE_TITLE, "更快更稳");
        e.put(AppUpdateInfoHandler.CONTENT, "修复若干问题%%新增游戏");
        e.put(AppUpdateInfoHandler.MD5, md5);
        e.put(AppUpdateInfoHandler.SIGN, sign);
        e.put(AppUpdateInfoHandler.SHOW_FREQUENCY, showFrequency);
        return e;
    }

    /**
     * Zips two entries whose bytes come from name, so "new" and "other" give different files and
     * MD5s. It then signs the zip with signer into name.apk in a fresh temporary folder.
     */
    private File apk(String name, FalconTestSupport.Signer signer) throws Exception {
        File dir = tmp.newFolder();
        File unsigned = new File(dir, name + "-unsigned.apk");
        FalconTestSupport.zip(unsigned, Arrays.asList("AndroidManifest.xml", "classes.dex"),
                Arrays.asList(name.getBytes(), (name + " code").getBytes()));
        return signer.sign(unsigned, new File(dir, name + ".apk"));
    }

    /** The MD5 of a file, as the operation server publishes it. */
    private static String md5(File file) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
    }

    /** The signature as the operation server publishes it: the MD5 of the signing certificate. */
    private static String sign(FalconTestSupport.Signer signer) throws Exception {
        // Hashes the certificate's encoded bytes from getEncoded, not the APK itself.
        return hex(MessageDigest.getInstance("MD5").digest(signer.certificate.getEncoded()));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints each byte as two lowercase hex digits and treats negative bytes as
            // unsigned: byte -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
