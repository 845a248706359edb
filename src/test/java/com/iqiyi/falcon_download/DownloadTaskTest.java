/*
 * Drives DownloadManager2 against the stub update server. A listener records each task's error
 * callback as "code message" keyed by URL, and a finished download arrives there as code 0 with an
 * empty message. One test plants a half-written temp file and a saved record that overstates its
 * size, then checks that the resumed request starts at the real file length and that the finished
 * file matches the content. The other test checks that a wrong checksum and a wrong expected size
 * both end in DOWNLOAD_ERROR_CHECK, each with its own message.
 */
package com.iqiyi.falcon_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.iqiyi.falcon.FalconTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.stubs.FalconUpdateHandler;
import org.velreren.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/** The resumable download of falcon_download and the checks of a finished file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTaskTest {
    private StubServer server;
    private final FalconUpdateHandler updates = new FalconUpdateHandler();
    /**
     * The listener writes and the waiting test thread reads, possibly from different threads, so a
     * concurrent map is used.
     */
    private final Map<String, String> results = new ConcurrentHashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        FalconTestSupport.resetSingletons();
        server = StubServer.start().register(FalconUpdateHandler.HOST, updates);
        app = RuntimeEnvironment.getApplication();
        // Every download below is marked wifiOnly, so the network is made to report Wi-Fi before
        // any task is created.
        FalconTestSupport.useWifi(app);
        DownloadManager2.getInstance(app).addListener(new DownloadListener() {
            @Override
            public void onTaskChanged(DownloadTask task) {
            }

            @Override
            public void onTaskError(DownloadTask task, int errorCode, String errorMessage) {
                // This is the only callback that writes results, so download() waits on it for
                // success and failure alike.
                results.put(task.getUrl(), errorCode + " " + errorMessage);
            }

            @Override
            public void onTaskProgress(DownloadTask task, long progress, long full) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pausedDownloadResumesFromTheBytesReallyOnDisk() throws Exception {
        // 65536 seeded random bytes give repeatable content in which a misplaced byte range would
        // show up in the final comparison.
        byte[] content = bytes(65536, 1);
        String url = updates.publish("com.example.part", 1, "1", content);
        // the record says 30000 bytes were saved, but only 20000 reached the temp file
        File target = new File(app.getExternalFilesDir("falcon"), "falcon_1000");
        // The temp file is the target path plus "._tmp". It holds the first 20000 bytes, as a
        // download cut off midway would leave it.
        try (FileOutputStream out = new FileOutputStream(target.getPath() + "._tmp")) {
            out.write(content, 0, 20000);
        }
        JSONObject record = new JSONObject();
        record.put("record_path", target.getAbsolutePath());
        record.put("state_chain", "134");
        record.put("downloaded_size", 30000);
        record.put("full_size", content.length);
        // The record is keyed by the download URL and written with commit, so it is on disk before
        // the task looks it up.
        app.getSharedPreferences("falcon_download", Context.MODE_PRIVATE).edit().putString(url, record.toString()).commit();

        download(url, sha256(content), content.length);

        assertEquals("0 ", results.get(url));
        // Resuming from the record's 30000 would leave a 10000-byte gap. The Range header shows
        // the task started from the temp file's real 20000 instead.
        assertEquals("bytes=20000-", server.recorded(FalconUpdateHandler.HOST).get(0).header("Range"));
        // The complete 65536 bytes end up at the target path itself, with the temp suffix gone.
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void finishedDownloadFailsItsChecks() throws Exception {
        byte[] content = bytes(10000, 2);
        String wrongHash = updates.publish("com.example.hash", 1, "1", content);
        String wrongSize = updates.publish("com.example.size", 1, "1", content);

        // The hash is taken over seed-3 bytes of the same length, so only the checksum check can
        // fail.
        download(wrongHash, sha256(bytes(10000, 3)), content.length);
        // The hash is correct but the expected size is one byte too large, so the size check
        // against the response header fails.
        download(wrongSize, sha256(content), content.length + 1);

        assertEquals(DownloadTask.DOWNLOAD_ERROR_CHECK + " sha1 not match", results.get(wrongHash));
        assertEquals(DownloadTask.DOWNLOAD_ERROR_CHECK + " size not match in resp header", results.get(wrongSize));
    }

    private void download(final String url, String sha256, long size) throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.checksum = sha256;
        info.expectedSize = size;
        info.wifiOnly = true;
        DownloadManager2.getInstance(app).getOrCreateTask(info);
        FalconTestSupport.waitFor(() -> results.containsKey(url));
    }

    /**
     * A fixed seed gives the same bytes on every run. Seeds 2 and 3 at equal length differ, which
     * the hash test relies on.
     */
    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /**
     * Produces lowercase hex, two digits per digest byte, so a SHA-256 digest becomes 64
     * characters.
     */
    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
