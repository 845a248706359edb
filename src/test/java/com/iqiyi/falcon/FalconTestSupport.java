package com.iqiyi.falcon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test support: fresh singletons, Wi-Fi, waiting on the main looper, runtime packages. */
public final class FalconTestSupport {
    /**
     * One password for both the store and the key, used by keytool and jarsigner alike.
     */
    private static final String PASS = "falcon-test";
    /**
     * aapt -I needs this framework package at this path on the machine that runs the tests.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private FalconTestSupport() {
    }

    /** The falcon singletons keep the Application of an earlier test; each test starts them anew. */
    public static void resetSingletons() throws Exception {
        // Class and field names are plain strings, so renaming any of them surfaces only at run
        // time as ClassNotFoundException or NoSuchFieldException.
        clear("com.iqiyi.falcon.utils.RuntimeManager", "singleton", null);
        clear("com.iqiyi.falcon.utils.RuntimeManager", "mApp", null);
        // Boolean fields are reset to false, not null; Field.set with null on a primitive field
        // throws IllegalArgumentException.
        clear("com.iqiyi.falcon.utils.RuntimeManager", "chipmunkStarted", false);
        clear("com.iqiyi.falcon.utils.StatUploadManager", "instance", null);
        clear("com.iqiyi.falcon.utils.DeviceUtils", "sUUIDPref", null);
        clear("com.iqiyi.falcon.chipmunk_bridge.FalconChipmunkBridge", "sStarted", false);
        clear("com.iqiyi.chipmunk_sdk.UpdateChecker", "instance", null);
        clear("com.iqiyi.chipmunk_sdk.DownloadCache", "instance", null);
        clear("com.iqiyi.chipmunk_sdk.DeviceInfo", "instance", null);
        clear("com.iqiyi.falcon_download.DownloadManager2", "instance", null);
        clear("com.iqiyi.falcon_download.NetworkObserver", "instance", null);
        clear("com.iqiyi.falcon_download.DownloadRecordStore", "instance", null);
        clear("com.iqiyi.falcon.webkit.WebViewFactory", "sProviderInstance", null);
    }

    private static void clear(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        // Needed for private fields. The null receiver works only on static fields, and a static
        // final field rejects the set.
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void useWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are state, type, subtype, isAvailable and state: a connected, available
        // Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (background threads post to it), 30 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 30000 ms.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked first, so one that already holds returns without idling the
        // looper; exceptions it throws propagate.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main looper; the sleep gives the background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A key and self-signed certificate made with keytool, to sign packages with jarsigner. */
    public static final class Signer {
        final File keystore;
        public final Certificate certificate;

        public Signer(File dir, String name) throws Exception {
            keystore = new File(dir, name + ".p12");
            // keytool comes from the running JDK's bin directory. The alias falcon must match the
            // alias in getCertificate and in sign, and the certificate is valid for 365 days.
            run(tool("keytool"), "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASS, "-keypass", PASS, "-alias", "falcon", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "365", "-dname", "CN=" + name);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, PASS.toCharArray());
            }
            // Returns null if the alias is absent from the store.
            certificate = ks.getCertificate("falcon");
        }

        public Signature signature() throws Exception {
            // The certificate's DER bytes, the form android.content.pm.Signature holds.
            return new Signature(certificate.getEncoded());
        }

        public File sign(File jar, File out) throws Exception {
            run(tool("jarsigner"), "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", PASS,
                    "-signedjar", out.getPath(), jar.getPath(), "falcon");
            return out;
        }
    }

    /**
     * A runtime package as the update service hands it out: a jar whose runtime.7z holds falcon.apk
     * (a package made with aapt) and the engine library for this device's ABI; signed when a signer is
     * given.
     */
    public static File runtimePackage(File dir, int versionCode, String versionName, Signer signer) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        // versionName is inserted into the XML as it is, so it must contain no quote, < or &.
        write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.iqiyi.falcon.webview\" android:versionCode=\"" + versionCode + "\""
                + " android:versionName=\"" + versionName + "\" />").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "falcon.apk");
        // Unlike keytool, aapt is looked up on PATH.
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK_RES, "-F", apk.getPath());
        File sevenZ = new File(dir, "runtime.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            add(out, "falcon.apk", Files.readAllBytes(apk.toPath()));
            // The library path is keyed by the ABI Build reports in this environment, so a reader
            // that looks up lib/<abi>/ finds it.
            add(out, "lib/" + Build.CPU_ABI + "/libwebviewfalcon.so", "engine".getBytes(StandardCharsets.UTF_8));
        }
        File jar = new File(dir, "runtime-unsigned.apk");
        // The jar holds a single entry, runtime.7z.
        zip(jar, Arrays.asList("runtime.7z"), Arrays.asList(Files.readAllBytes(sevenZ.toPath())));
        // Both files stay in dir; without a signer the caller gets the unsigned jar.
        return signer == null ? jar : signer.sign(jar, new File(dir, "runtime.apk"));
    }

    /**
     * Names and contents pair up by index; contents must have at least as many entries as names.
     */
    public static void zip(File file, List<String> names, List<byte[]> contents) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < names.size(); i++) {
                zip.putNextEntry(new ZipEntry(names.get(i)));
                zip.write(contents.get(i));
                zip.closeEntry();
            }
        }
    }

    private static void add(SevenZOutputFile out, String name, byte[] bytes) throws IOException {
        SevenZArchiveEntry entry = new SevenZArchiveEntry();
        entry.setName(name);
        out.putArchiveEntry(entry);
        out.write(bytes);
        out.closeArchiveEntry();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static String tool(String name) {
        return new File(System.getProperty("java.home"), "bin/" + name).getPath();
    }

    private static void run(String... command) throws Exception {
        // stderr is merged into stdout, so one read drains both streams. Draining before waitFor
        // keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try (InputStream in = p.getInputStream()) {
            while ((n = in.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
        }
        if (p.waitFor() != 0) {
            // A non-zero exit fails with the command and everything it printed.
            throw new IOException(Arrays.toString(command) + ": " + output.toString("UTF-8"));
        }
    }
}
