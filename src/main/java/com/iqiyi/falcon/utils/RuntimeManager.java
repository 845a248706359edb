/*
 * Finds, installs and selects a WebView provider runtime that the app can load in place of the
 * system WebView. A process-wide singleton holds the Application and looks for a runtime in three
 * places: its private data directory, an installed provider package, or a symlink to another app's
 * runtime. It caches the first valid one until updateProvider resets it. Installs run as one
 * AsyncTask at a time: a package is unpacked into a temp directory, optionally patched with bsdiff
 * files, stamped with a version property and then renamed over the live runtime directory. Only
 * the first load error is kept, and install results go to a single OnInstallStatusListener.
 */
package com.iqiyi.falcon.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.falcon.webkit.WebViewFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Scanner;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuntimeManager {
    /**
     * Format templates filled by String.format with a version label and the ABI from
     * getRealCPUABI; the callers here only pass the label "newest".
     */
    private static final String RuntimeReleaseUrl = "https://browser.vendor.example/webview/release/%s/%s/falcon.7z";
    private static final String RuntimeAPKReleaseUrl = "https://browser.vendor.example/webview/release/%s/%s/falcon.apk";
    private static final String RuntimeSystemAPKReleaseUrl = "https://browser.vendor.example/webview/release/%s/%s/falcon_system.apk";
    private static final String VERSION_PROP = "version";
    /**
     * Shared directory on external storage; handleInstallComplete writes a file here named after
     * the app's package, and getSharedRuntimes treats every entry name as a package name to look
     * up.
     */
    private final String RUNTIME_PROVIDERS_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/FalconRuntimeProviders/";
    private File mProvidersDir = new File(RUNTIME_PROVIDERS_DIR);

    /**
     * 90 * 1000 = 90000 ms; only installLocalRuntime arms this timeout.
     */
    public static final int EXTRACT_INSTALL_TIMEOUT_MS = 90 * 1000;

    public static final String DEFAULT_WEBVIEW_PROVIDER_PACKAGE_NAME = "com.iqiyi.falcon.webview";

    /**
     * Appended to "<runtime>/lib/<abi>", so getRuntimeFromPath probes e.g.
     * "<runtime>/lib//x86/libwebviewfalcon.so" when choosing an ABI directory.
     */
    private static final String LIBWEBVIEWFALCON_SO = "/libwebviewfalcon.so";
    private static final String LOCAL_FALCON_RUNTIME_DIR = "/app_qiyi_plugin/IQIYIWebView";
    /**
     * Staging directory for every install; its contents only replace LOCAL_FALCON_RUNTIME_DIR
     * after renameTempLocalRuntime has checked them.
     */
    private static final String LOCAL_TEMP_FALCON_RUNTIME_DIR = "/app_qiyi_plugin/IQIYIWebView.temp";
    /**
     * Symlink inside the app's data dir that selectRuntime points at another runtime directory;
     * getCurrentRuntime reads it only when FLAG_SOURCE_SHARED is set.
     */
    private static final String SHARED_FALCON_RUNTIME_LINK = "/SharedWebViewRuntime";

    /**
     * Properties file written into the staging dir after install; its "version" entry must equal
     * the staged APK's versionName before the rename is allowed.
     */
    private static final String PROPERTY_FILE = "falcon.prop";

    public static final int FLAG_SOURCE_SYSTEM = 1 << 0;
    public static final int FLAG_SOURCE_LOCAL = 1 << 1;
    /**
     * Equals 3, so by default local and installed-package runtimes are searched but shared links
     * (4) are not, and sharing (8) is off.
     */
    public static final int FLAG_SOURCE_DEFAULT = FLAG_SOURCE_SYSTEM | FLAG_SOURCE_LOCAL;
    public static final int FLAG_SHARE_LOCAL_RUNTIME = 1 << 3;
    public static final int FLAG_SOURCE_SHARED = 1 << 2;
    /**
     * Bit set checked by getCurrentRuntime for lookup order and by handleInstallComplete for
     * FLAG_SHARE_LOCAL_RUNTIME.
     */
    private int mSourceFilter = FLAG_SOURCE_DEFAULT;

    /**
     * Cached lookup result; getCurrentRuntime returns it directly while non-null, and
     * updateProvider clears it.
     */
    private PackageInfo currentRuntime;
    /**
     * Static, so the bridge start in startUpdateRuntime is attempted at most once per process,
     * even if it fails.
     */
    private static boolean chipmunkStarted = false;

    // Default value of UseSystemWebView
    private boolean usingSystemWebView = false;

    //This switch controls whether using system webview outside Falcon.
    private boolean usingSystemWebViewByEmbedder = false;

    /**
     * Static and set by the first constructor call; nearly every method dereferences it, so it
     * must be non-null before any other member is used.
     */
    private static Application mApp;

    protected static final String TAG = "RuntimeManager";

    /**
     * Cached result of getDefaultDeviceABI; an empty or null value forces a rescan of the build
     * properties.
     */
    private static String defaultDeviceABI = null;

    /**
     * 0 means no error; setLoadError only overwrites it while it is still 0, so the first failure
     * in a lookup or install sticks until updateProvider resets it.
     */
    private int loadError = 0;
    private String errMsg;

    /**
     * -1 means not yet read from preferences; getInstalledVersionCode lazily fills it.
     */
    private int mInstalledVersionCode = -1;
    /**
     * Set by getCurrentRuntime: 3 for the local runtime, 2 for the installed package, 5 for the
     * shared link, and 0 when falling back to the system WebView.
     */
    private int mRuntimeStat;

    private static volatile RuntimeManager singleton;
    private OnInstallStatusListener mListener;
    /**
     * At most one install task exists; new install calls while it is set only replace mListener,
     * and it is cleared in handleInstallComplete or by the timeout.
     */
    private AsyncTask<String, String, Result> mExtraTask;

    public static Application getApp() {
        return mApp;
    }

    /**
     * Private; only getInstanceFromApp creates the single instance.
     */
    private RuntimeManager(Application app) {
        if (app != null) {
            mApp = app;
        } else if (mApp == null) {
            // With no Application given and none stored, the hidden
            // AppGlobals.getInitialApplication is called reflectively; any failure is printed and
            // mApp stays null.
            try {
                Class<?> activityThread = Class.forName("android.app.AppGlobals");
                Method s_getInitialAppMethod = activityThread.getMethod("getInitialApplication");
                mApp = (Application) s_getInitialAppMethod.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Promotes a finished install only while WebViewFactory reports no loaded provider package, so
     * the live runtime directory is not replaced in that state.
     */
    public void tryRenameTempLocalRuntime() {
        if (WebViewFactory.getLoadedPackageInfo() == null) {
            String tempDir = mApp.getApplicationInfo().dataDir + LOCAL_TEMP_FALCON_RUNTIME_DIR;
            renameTempLocalRuntime(tempDir);
            // The staging directory is removed afterwards whether or not the rename succeeded, so
            // a bad staged install is never retried.
            File tempDirFile = new File(tempDir);
            if (tempDirFile.isDirectory()) {
                try {
                    deleteContents(tempDirFile);
                    tempDirFile.delete();
                } catch (Throwable t) {
                }
            }

            // Drops the cached runtime so the next getCurrentRuntime sees the renamed directory.
            updateProvider();
        }
    }

    /**
     * The preference is written, and the provider reloaded, only when the value actually changes.
     */
    public void setFalconEnable(boolean enable) {
        if (enable != getFalconEnable()) {
            SharedPreferences sharedPref = mApp.getSharedPreferences("falcon_runtime_manager", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("falcon_enable", enable);
            editor.apply();
            updateProvider();
        }
    }

    public boolean getFalconEnable() {
        SharedPreferences sharedPref = mApp.getSharedPreferences("falcon_runtime_manager", Context.MODE_PRIVATE);
        // Defaults to enabled when the preference has never been written.
        return sharedPref.getBoolean("falcon_enable", true);
    }

    /**
     * Starts an optional bridge class by reflection, calling its static start(Application); a
     * missing class or any invocation error is swallowed.
     */
    public void startUpdateRuntime() {
        // Skipped after a first attempt, and when the embedder has forced the system WebView.
        if (chipmunkStarted == true || usingSystemWebViewByEmbedder)
            return;

        chipmunkStarted = true;
        try {
            Class<?> activityThread = Class
                    .forName("com.iqiyi.falcon.chipmunk_bridge.FalconChipmunkBridge");
            Method startChipmunkClient = activityThread.getMethod("start",
                    Application.class);
            startChipmunkClient.invoke(null, mApp);
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked locking on the volatile field; the Application argument only matters on the
     * very first call, and later calls ignore it.
     */
    public static RuntimeManager getInstanceFromApp(Application app) {
        if (singleton == null) {
            synchronized (RuntimeManager.class) {
                if (singleton == null) {
                    // Construction runs with disk writes allowed and the caller's StrictMode
                    // policy is restored straight after.
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                    singleton = new RuntimeManager(app);
                    StrictMode.setThreadPolicy(oldPolicy);
                }
            }
        }
        return singleton;
    }

    /**
     * Takes effect on the next uncached lookup; call updateProvider to drop a runtime already
     * chosen.
     */
    public void setSourceFilter(int sourceFilter) {
        mSourceFilter = sourceFilter;
    }

    public int getSourceFilter() {
        return mSourceFilter;
    }

    /**
     * Clears the status, the first-error slot, the system-WebView fallback and the cached runtime,
     * then asks WebViewFactory to reload, so the next getCurrentRuntime searches from scratch.
     */
    public void updateProvider() {
        setRuntimeStat(0);
        loadError = 0;
        usingSystemWebView = false;
        currentRuntime = null;
        WebViewFactory.updateProvider();
    }

    /**
     * Returns 0 when no runtime has been resolved yet or the lookup fell back to the system
     * WebView.
     */
    public int getSelectedRuntimeVersion() {
        if (currentRuntime == null)
            return 0;
        return currentRuntime.versionCode;
    }

    public int getRuntimeStat() {
        return mRuntimeStat;
    }

    public int getLoadError() {
        return loadError;
    }

    public String getErrMessage() {
        return errMsg;
    }

    /**
     * Returns null whenever the system WebView is in use, either forced by the embedder, chosen by
     * an earlier failed lookup, or because the runtime is disabled in preferences.
     */
    public PackageInfo getCurrentRuntime() {
        if (usingSystemWebView || usingSystemWebViewByEmbedder || !getFalconEnable())
            return null;

        if (currentRuntime != null) {
            return currentRuntime;
        }

        // The local data-dir runtime is tried first, so a private install wins over an installed
        // provider package and a shared link.
        if ((mSourceFilter & FLAG_SOURCE_LOCAL) != 0) {
            final String localFalconRuntimeDir = mApp.getApplicationInfo().dataDir + LOCAL_FALCON_RUNTIME_DIR;
            final File localFalconRuntime = new File(localFalconRuntimeDir);
            if (localFalconRuntime.exists()) {
                currentRuntime = getRuntimeFromPath(localFalconRuntimeDir, new RuntimeLoadErrorHandler() {
                    @Override
                    public void onException(Throwable e) {
                        setLoadError(-200, e.getMessage());
                    }

                    @Override
                    public void onNoMatchSoFound() {
                        setLoadError(-201, "");
                    }

                    // A directory without the lib folder or without the APK is treated as broken
                    // and wiped, so later lookups stop retrying it.
                    @Override
                    public void onNoLibFound() {
                        setLoadError(-202, "");
                        uninstallLocalRuntime();
                    }

                    @Override
                    public void onNoApkFound() {
                        setLoadError(-203, "");
                        uninstallLocalRuntime();
                    }

                    @Override
                    public void onCpuArchNotSupported(String deviceCpu) {
                        setLoadError(-204, deviceCpu);
                    }
                });
                if (currentRuntime != null) {
                    setRuntimeStat(3);
                    return currentRuntime;
                }
            }
        }

        if ((mSourceFilter & FLAG_SOURCE_SYSTEM) != 0) {
            currentRuntime = getSystemInstalledRuntime();
            if (currentRuntime != null) {
                setRuntimeStat(2);
                return currentRuntime;
            }
        }

        if ((mSourceFilter & FLAG_SOURCE_SHARED) != 0) {
            // No error handler is passed, so failures from the shared link leave loadError
            // untouched.
            currentRuntime = getRuntimeFromPath(mApp.getApplicationInfo().dataDir + SHARED_FALCON_RUNTIME_LINK, null);
            if (currentRuntime != null) {
                setRuntimeStat(5);
                return currentRuntime;
            }
        }

        // Nothing matched: -1 is recorded if no earlier error exists, and usingSystemWebView makes
        // later calls return null until updateProvider.
        useSystemWebview(-1);
        return null;
    }

    private void setRuntimeStat(int stat) {
        if (stat == 3 && loadError >= -100 && loadError < -199)
            mRuntimeStat = 4;
        else
            mRuntimeStat = stat;
    }

    /**
     * Keeping only the first code keeps the root cause. For example, if the rename fails with -107
     * and the later lookup fails with -203, getLoadError still reports -107.
     */
    public void setLoadError(int errCode, String msg) {
        //only set the first error
        if (loadError == 0) {
            loadError = errCode;
            errMsg = msg;
        }
    }

    public void forceUseSystemWebview() {
        usingSystemWebViewByEmbedder = true;
    }

    /**
     * Sets status 0 and the sticky fallback flag; getCurrentRuntime returns null until
     * updateProvider clears it.
     */
    public void useSystemWebview(int errCode) {
        setRuntimeStat(0);
        setLoadError(errCode, "");
        usingSystemWebView = true;
    }

    /**
     * Looks the provider up by its fixed package name and returns null when it is not installed.
     */
    public PackageInfo getSystemInstalledRuntime() {
        PackageManager pm = mApp.getPackageManager();
        PackageInfo provider = null;
        try {
            provider = pm.getPackageInfo(DEFAULT_WEBVIEW_PROVIDER_PACKAGE_NAME, pm.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return provider;
    }

    /**
     * Callbacks that let each caller map lookup failures to its own error codes and side effects.
     */
    private interface RuntimeLoadErrorHandler {
        void onException(Throwable e);

        void onNoMatchSoFound();

        void onNoLibFound();

        void onNoApkFound();

        void onCpuArchNotSupported(String deviceCpu);
    }

    /**
     * Builds a PackageInfo from "<runtimePath>/falcon.apk" plus "<runtimePath>/lib/". It returns
     * null and fires one handler callback when either is missing, when no ABI folder matches, when
     * the ABI is unusable, or when an exception occurs.
     */
    public PackageInfo getRuntimeFromPath(String runtimePath, RuntimeLoadErrorHandler loadErrorHandler) {
        // Every return path, including those inside the try, restores the caller's StrictMode
        // policy in the finally block.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        String falconApkPath = runtimePath + "/falcon.apk";
        String nativeLibraryPath = runtimePath + "/lib/";
        File apkFile = new File(falconApkPath);

        String so_name = null;
        try {
            if (apkFile.exists() && (new File(nativeLibraryPath)).exists()) {
                PackageInfo provider = mApp.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_META_DATA);
                if (provider.applicationInfo == null) {
                    provider.applicationInfo = new ApplicationInfo();
                }
                // The ABI search and nativeLibraryDir setup only run when the archive info came
                // back without a sourceDir.
                if (provider.applicationInfo.sourceDir == null) {
                    provider.applicationInfo.sourceDir = falconApkPath;

                    // The primary ABI folder wins over the secondary one. For example, CPU_ABI
                    // "arm64-v8a" with only lib/armeabi-v7a present picks CPU_ABI2 if that is
                    // "armeabi-v7a".
                    if ((new File(nativeLibraryPath + "/" + Build.CPU_ABI + LIBWEBVIEWFALCON_SO).exists())) {
                        so_name = Build.CPU_ABI;
                    } else if ((new File(nativeLibraryPath + "/" + Build.CPU_ABI2 + LIBWEBVIEWFALCON_SO).exists())) {
                        so_name = Build.CPU_ABI2;
                    }

                    if (so_name != null) {
                        provider.applicationInfo.nativeLibraryDir = nativeLibraryPath + "/" + so_name;

                        String cpuABI = so_name;
                        String deviceABI = getDefaultDeviceABI();

                        // Rejects ARM libraries when the build properties name a non-ARM default
                        // ABI. For example, so_name "armeabi-v7a" on a device whose property is
                        // "x86" reports "x86" and returns null.
                        if (cpuABI.startsWith("arm") && !deviceABI.startsWith("arm")) {
                            if (loadErrorHandler != null)
                                loadErrorHandler.onCpuArchNotSupported(deviceABI);

                            return null;
                        }

                    } else {
                        if (loadErrorHandler != null)
                            loadErrorHandler.onNoMatchSoFound();
                        return null;
                    }
                }

                return provider;
            } else {
                // The APK exists but the lib directory does not; otherwise the APK itself is
                // missing.
                if (apkFile.exists()) {
                    if (loadErrorHandler != null)
                        loadErrorHandler.onNoLibFound();
                } else {
                    if (loadErrorHandler != null)
                        loadErrorHandler.onNoApkFound();
                }
            }
        } catch (Throwable e) {
            if (loadErrorHandler != null)
                loadErrorHandler.onException(e);

            return null;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return null;
    }

    /**
     * Resolves another installed package's data directory and checks the runtime under it; an
     * unknown package yields null.
     */
    public PackageInfo getRuntimeFromPackage(String packageName, String runtimeDir) {
        try {
            PackageInfo provider = mApp.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return getRuntimeFromPath(provider.applicationInfo.dataDir + runtimeDir, null);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Links the shared symlink to the directory containing the runtime's APK, which is the parent
     * of sourceDir; returns false if that APK path no longer exists.
     */
    public boolean selectRuntime(PackageInfo runtime) {
        File runtimeDir = new File(runtime.applicationInfo.sourceDir);
        if (runtimeDir.exists()) {
            FileSystemHelper.symlink(runtimeDir.getParent(), mApp.getApplicationInfo().dataDir + SHARED_FALCON_RUNTIME_LINK);
            return true;
        } else
            return false;
    }


    /**
     * Each entry in the external providers directory is taken as a package name, and only those
     * whose private runtime directory passes getRuntimeFromPath are returned; a missing or
     * unreadable directory yields an empty array.
     */
    public PackageInfo[] getSharedRuntimes() {
        ArrayList<PackageInfo> runtimes = new ArrayList<PackageInfo>();

        if (mProvidersDir.isDirectory() && mProvidersDir.list() != null) {
            for (String s : mProvidersDir.list()) {
                PackageInfo pkg = getRuntimeFromPackage(s, LOCAL_FALCON_RUNTIME_DIR);
                if (pkg != null)
                    runtimes.add(pkg);
            }
        }

        return runtimes.toArray(new PackageInfo[runtimes.size()]);
    }

    public interface OnInstallStatusListener {
        void onStartInstall();

        void onProgressUpdate(int percentage);

        void onCompleted(int errCode, String msg);
    }

    public void installNewestRuntime(OnInstallStatusListener listener) {
        installRuntime("newest", listener);
    }

    /**
     * Deletes everything below dir depth-first but leaves dir itself; returns false if any single
     * delete failed, and true for an empty or unlistable directory.
     */
    public static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    success = false;
                }
            }
        }
        return success;
    }


    /**
     * Validates the staged runtime before swapping it in, recording -101 to -110 through
     * setLoadError. The property file must hold a version, the staged files must load, and the
     * APK's versionName must equal that version.
     */
    private void renameTempLocalRuntime(String localFalconRuntimeTempDir) {
        File propFile = new File(localFalconRuntimeTempDir, PROPERTY_FILE);
        String propVer = "";
        if (propFile.exists()) {
            Properties prop = new Properties();
            try {
                InputStream is = new FileInputStream(propFile);
                prop.load(is);
                propVer = prop.getProperty(VERSION_PROP);
                is.close();
            } catch (IOException e) {
                setLoadError(-101, e.getMessage());
                e.printStackTrace();
            }

            // A readable file without a "version" entry also ends here, because getProperty
            // returns null for it.
            if (TextUtils.isEmpty(propVer)) {
                setLoadError(-102, "");
            } else {
                PackageInfo pi = getRuntimeFromPath(localFalconRuntimeTempDir, new RuntimeLoadErrorHandler() {
                    @Override
                    public void onException(Throwable e) {
                        setLoadError(-100, e.getMessage());
                    }

                    @Override
                    public void onNoMatchSoFound() {
                        setLoadError(-104, "");
                    }

                    @Override
                    public void onNoLibFound() {
                        setLoadError(-105, "");
                    }

                    @Override
                    public void onNoApkFound() {
                        setLoadError(-106, "");
                    }

                    @Override
                    public void onCpuArchNotSupported(String deviceCpu) {
                        setLoadError(-110, deviceCpu);
                    }
                });
                if (pi != null) {
                    // For example, property "1.2" against an APK versionName "1.3" records -109
                    // with message "1.2 vs 1.3" and leaves the live runtime untouched.
                    if (propVer.equals(pi.versionName)) {
                        final File localFalconRuntimeDir = new File(mApp.getApplicationInfo().dataDir + LOCAL_FALCON_RUNTIME_DIR);
                        if (localFalconRuntimeDir.exists()) {
                            RuntimeManager.deleteContents(localFalconRuntimeDir);
                            localFalconRuntimeDir.delete();
                        }

                        // The old directory must be fully gone, because the rename target must not
                        // exist; a leftover directory records -108 instead.
                        if (!localFalconRuntimeDir.exists()) {
                            final File localFalconRuntimeTemp = new File(localFalconRuntimeTempDir);
                            if (!localFalconRuntimeTemp.renameTo(localFalconRuntimeDir))
                                setLoadError(-107, "");
                        } else {
                            setLoadError(-108, "");
                        }
                    } else {
                        setLoadError(-109, propVer + " vs " + pi.versionName);
                    }
                }
            }
        } else if (new File(localFalconRuntimeTempDir).exists()) {
            setLoadError(-103, localFalconRuntimeTempDir);
        }
    }

    private void handleInstallStart(OnInstallStatusListener listener) {
        if (mListener != null) {
            mListener.onStartInstall();
        }
    }

    /**
     * Creates the directory if needed and overwrites version.txt with the plain version string.
     */
    private void writeFalconVersionInfo(String version, String dir) throws IOException {
        if (!new File(dir).exists())
            new File(dir).mkdirs();
        OutputStreamWriter writer = new FileWriter(dir + "/version.txt");
        writer.write(version);
        writer.close();
    }

    /**
     * Runs on the main thread after an install task. On success it stamps the staged runtime,
     * records the version code, promotes it and notifies mListener. With no listener it relaunches
     * the app's launch activity and exits the process.
     */
    private void handleInstallComplete(Result result, OnInstallStatusListener listener) {
        if (mExtraTask != null) {
            mExtraTask = null;
        }
        int versionCode = 0;
        if (result.isSuccess()) {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {

                // The staged APK must parse; its versionName becomes the property that
                // renameTempLocalRuntime later compares against.
                PackageInfo pi = mApp.getPackageManager().getPackageArchiveInfo(mApp.getApplicationInfo().dataDir + LOCAL_TEMP_FALCON_RUNTIME_DIR + "/" + "falcon.apk", PackageManager.GET_META_DATA);

                if (pi == null) {
                    result = new Result(-204,"");
                } else {
                    Properties prop = new Properties();
                    prop.setProperty(VERSION_PROP, pi.versionName);
                    final String propFileName = mApp.getApplicationInfo().dataDir + LOCAL_TEMP_FALCON_RUNTIME_DIR + "/" + PROPERTY_FILE;
                    OutputStream os = new FileOutputStream(propFileName);
                    prop.store(os, "");
                    os.close();

                    //写入 Falcon 版本信息
                    writeFalconVersionInfo(pi.versionName, mApp.getApplicationInfo().dataDir + LOCAL_TEMP_FALCON_RUNTIME_DIR);
                    writeFalconVersionInfo(pi.versionName, mApp.getApplicationInfo().dataDir + LOCAL_FALCON_RUNTIME_DIR);

                    versionCode = pi.versionCode;

                    Log.d(TAG, "propFile write ready: " + new File(propFileName).getAbsolutePath());

                    // When sharing is on, a "READY" marker named after this package is published
                    // for getSharedRuntimes in other apps, and this app's own shared link is
                    // removed so its local runtime is used.
                    if ((mSourceFilter & FLAG_SHARE_LOCAL_RUNTIME) != 0) {
                        mProvidersDir.mkdirs();
                        File putFile = new File(RUNTIME_PROVIDERS_DIR + mApp.getPackageName());
                        FileWriter writer = new FileWriter(putFile);
                        writer.write("READY\n");
                        writer.close();

                        File symlink = new File(mApp.getApplicationInfo().dataDir + SHARED_FALCON_RUNTIME_LINK);
                        symlink.delete();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                result = new Result(-220, e.getMessage());
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }

            // The rename only runs if stamping did not replace result with -204 or -220.
            if (result.err == 0) {
                setInstalledVersionCode(versionCode);
                tryRenameTempLocalRuntime();
            }
            if (mListener != null) {
                mListener.onCompleted(result.err, result.msg);
                mListener = null;
            } else {
                Intent i = mApp.getPackageManager()
                        .getLaunchIntentForPackage(mApp.getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mApp.startActivity(i);
                System.exit(0);
            }
        } else {
            if (mListener != null) {
                mListener.onCompleted(result.err, result.msg);
                mListener = null;
            }
        }
    }

    /**
     * Outcome of an install step: err 0 means success; negative codes identify the failing step,
     * and msg carries detail such as a path or an exception message.
     */
    static class Result {
        int err;
        String msg;

        Result() {
            err = 0;
            msg = "";
        }

        Result(int errCode, String errMsg) {
            err = errCode;
            msg = errMsg;
        }

        boolean isSuccess() {
            return err == 0;
        }
    }

    /**
     * Extracts an already downloaded 7z archive into the staging directory and verifies it off the
     * main thread. If a task is already running, only the listener is replaced.
     */
    public void extraRuntime7z(String filePath, OnInstallStatusListener listener) {
        Log.d(TAG, "Call ExtraRuntime 7Z:" + filePath);
        mListener = listener;
        if (mExtraTask == null) {
            mExtraTask = new AsyncTask<String, String, Result>() {
                @Override
                protected Result doInBackground(String... args) {
                    Log.d(TAG, "Enter ExtraRuntime 7Z");
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                    try {
                        File localFalconRuntimeTemp = new File(mApp.getApplicationInfo().dataDir + LOCAL_TEMP_FALCON_RUNTIME_DIR);
                        if (localFalconRuntimeTemp.exists()) {
                            RuntimeManager.deleteContents(localFalconRuntimeTemp);
                        }

                        localFalconRuntimeTemp.mkdirs();

                        // extra7Zip's return is read as: above 0 success, 0 gives -201, below 0
                        // gives -217.
                        int err = FileSystemHelper.extra7Zip(args[0], localFalconRuntimeTemp.getAbsolutePath());
                        if (err > 0) {
                            // Permissions are normalised before verification so that the staged
                            // files are readable.
                            FileSystemHelper.chmodFolder(localFalconRuntimeTemp, "0644", true);

                            //Verify runtime integrity.
                            return VerifyHelper.verifyRuntime(localFalconRuntimeTemp.getAbsolutePath());
                        } else if (err == 0) {
                            return new Result(-201,"");
                        } else {
                            return new Result(-217, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new Result(-202, e.getMessage());
                    } finally {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                }

                @Override
                protected void onPostExecute(Result result) {
                    handleInstallComplete(result, listener);
                }
            };
            mExtraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filePath});
        }
    }

    /**
     * The diff is deleted whatever the outcome; success needs bspatch to return 0 and a non-empty
     * output file.
     */
    private boolean patchFile(File oldFile, File newFile, File diffFile) {
        int ret = BsPatchHelper.bspatch(oldFile.getAbsolutePath(), newFile.getAbsolutePath(), diffFile.getAbsolutePath());
        diffFile.delete();
        if (ret != 0)
            Log.e(TAG, "patch file: " + newFile.getAbsolutePath() + " ret: " + ret);
        return ret == 0 && newFile.isFile() && newFile.length() > 0;
    }

    /**
     * Compares canonical paths with a trailing separator, so "/a/bc/x" is not treated as inside
     * "/a/b", and ".." or symlink escapes resolve before the check.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Applies the per-file bsdiff entries listed in diffDir/update.json. Each old file comes from
     * runtimeDir and each patched result is written into diffDir. It stops at the first failing
     * file with its path, and any exception gives -209.
     */
    public Result patchRuntimeDiff(File diffDir, File runtimeDir) {
        try {
            FileInputStream inputStream = new FileInputStream(new File(diffDir, "update.json"));
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();

            JSONObject jsonObject = new JSONObject(new String(buffer, "UTF-8"));
            final String verFrom = jsonObject.optString("from", "");
            final String verTo = jsonObject.optString("to", "");

            JSONArray files = jsonObject.optJSONArray("files");

            if (files == null)
                return new Result(-210, "");

            // Null entries and entries with an empty path are skipped, not treated as errors.
            for (int i = 0; i < files.length(); i++) {
                JSONObject item = files.optJSONObject(i);
                if (item == null)
                    continue;
                final String path = item.optString("path", "");
                String oldSha256 = "";
                String newSha256 = "";
                JSONObject oldFileInfo = item.optJSONObject("old");
                JSONObject newFileInfo = item.optJSONObject("new");

                if (oldFileInfo != null)
                    oldSha256 = oldFileInfo.optString("sha256", "");

                if (newFileInfo != null)
                    newSha256 = newFileInfo.optString("sha256", "");

                if (TextUtils.isEmpty(path))
                    continue;

                File oldFile = new File(runtimeDir, path);
                File newFile = new File(diffDir, path);
                File diffFile = new File(diffDir, path + ".bsdiff");

                // All three paths must stay inside their base directories; a path like "../x"
                // fails here with -213.
                if (!isInsideDir(runtimeDir, oldFile) || !isInsideDir(diffDir, newFile)
                        || !isInsideDir(diffDir, diffFile)) {
                    return new Result(-213, path);
                }

                if (!oldFile.exists()) {
                    return new Result(-213, path);
                }

                // The old file's hash is checked before patching and the new file's hash after, so
                // a patch is only applied to the expected input and only accepted if it gives the
                // expected output.
                if (!FileSystemHelper.checkSha256(oldFile, oldSha256)) {
                    return new Result(-214, path);
                }

                if (!patchFile(oldFile, newFile, diffFile)) {
                    return new Result(-211, path);
                }

                if (!newFile.exists()) {
                    return new Result(-215, path);
                }

                if (!FileSystemHelper.checkSha256(newFile, newSha256)) {
                    return new Result(-216, path);
                }
            }
            return new Result();
        } catch (Throwable t) {
            return new Result(-209, t.getMessage());
        }
    }

    /**
     * Differential install: verifies the downloaded package, extracts its embedded runtime.7z into
     * staging, then patches the current live runtime into staging. handleInstallComplete then
     * promotes the result as a full runtime.
     */
    public void extractRuntimeDiffApk(String path, OnInstallStatusListener listener) {
        Log.d(TAG, "Call extractRuntimeDiffApk:" + path);
        mListener = listener;
        if (mExtraTask == null) {
            mExtraTask = new AsyncTask<String, String, Result>() {
                @Override
                protected Result doInBackground(String... args) {
                    long beginMs = System.currentTimeMillis();

                    int err = 0;
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                    try {
                        Log.d(TAG, "Enter extractRuntimeDiffApk");

                        // Nothing is deleted or extracted if the package fails verification; its
                        // Result goes straight to handleInstallComplete.
                        Result result = VerifyHelper.verifyInstallPackage(path);
                        if (!result.isSuccess())
                            return result;

                        File localFalconRuntimeTemp = new File(
                                mApp.getApplicationInfo().dataDir + LOCAL_TEMP_FALCON_RUNTIME_DIR);
                        if (localFalconRuntimeTemp.exists()) {
                            RuntimeManager.deleteContents(localFalconRuntimeTemp);
                        }

                        localFalconRuntimeTemp.mkdirs();

                        JarFile downloadFile = new JarFile(args[0]);
                        InputStream is = downloadFile.getInputStream(
                                downloadFile.getJarEntry("runtime.7z")
                        );
                        // The inner archive is copied to a fixed file in the data dir and deleted
                        // after extraction, so only one such extraction should run at a time.
                        File tempTarget = new File(mApp.getApplicationInfo().dataDir + "/runtime.7z");
                        OutputStream os = new FileOutputStream(tempTarget);
                        byte[] buffer = new byte[128 * 1024];
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                        is.close();
                        os.flush();
                        os.close();
                        downloadFile.close();

                        err = FileSystemHelper.extra7Zip(tempTarget.getAbsolutePath(), localFalconRuntimeTemp.getAbsolutePath());
                        tempTarget.delete();

                        long endMs = System.currentTimeMillis();
                        Log.d(TAG, "decompression cost " + (endMs - beginMs) + " ms");

                        if (err > 0) {
                            FileSystemHelper.chmodFolder(localFalconRuntimeTemp, "0644", true);

                            return patchRuntimeDiff(localFalconRuntimeTemp, new File(mApp.getApplicationInfo().dataDir + LOCAL_FALCON_RUNTIME_DIR));

                        } else if (err == 0) {
                            return new Result(-201,"");
                        } else {
                            return new Result(-217, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new Result(-202, e.getMessage());
                    } finally {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                }

                @Override
                protected void onPostExecute(Result result) {
                    handleInstallComplete(result, mListener);
                }
            };
            mExtraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{path});
        }
    }

    /**
     * Wraps the caller's listener so every completion is also reported through StatUpload before
     * being forwarded; a null caller listener is allowed.
     */
    public void extraRuntimeAPK(String path, OnInstallStatusListener listener) {
        Log.d(TAG, "Call extraRuntimeAPK:" + path);
        OnInstallStatusListener l = new OnInstallStatusListener() {
            @Override
            public void onStartInstall() {
                if (listener != null)
                    listener.onStartInstall();
            }

            @Override
            public void onProgressUpdate(int percentage) {
                if (listener != null)
                    listener.onProgressUpdate(percentage);
            }

            @Override
            public void onCompleted(int errCode, String msg) {
                StatUpload.uploadFalconInstall(mApp, 0, 0, 0, errCode, msg, "0");
                if (listener != null)
                    listener.onCompleted(errCode, msg);
            }
        };

        installLocalRuntime(path, l);
    }


    /**
     * Full install from a local package: verify it, copy its runtime.7z entry out, and extract it
     * into staging. Unlike the other paths, this one succeeds without an extra verification or
     * patch step.
     */
    public void installLocalRuntime(String path, OnInstallStatusListener listener) {
        mListener = listener;
        if (mExtraTask == null) {
            mExtraTask = new AsyncTask<String, String, Result>() {
                @Override
                protected Result doInBackground(String... args) {
                    Log.d(TAG, "Enter extraRuntimeAPK");
                    long beginMs = System.currentTimeMillis();
                    int err = 0;
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                    try {
                        Result result = VerifyHelper.verifyInstallPackage(path);
                        if (!result.isSuccess())
                            return result;

                        File localFalconRuntimeTemp = new File(mApp.getApplicationInfo().dataDir + LOCAL_TEMP_FALCON_RUNTIME_DIR);

                        if (localFalconRuntimeTemp.exists()) {
                            RuntimeManager.deleteContents(localFalconRuntimeTemp);
                        }

                        localFalconRuntimeTemp.mkdirs();

                        JarFile downloadFile = new JarFile(args[0]);
                        InputStream is = downloadFile.getInputStream(
                                downloadFile.getJarEntry("runtime.7z")
                        );
                        File tempTarget = new File(mApp.getApplicationInfo().dataDir + "/runtime.7z");
                        OutputStream os = new FileOutputStream(tempTarget);
                        byte[] buffer = new byte[128 * 1024];
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                        is.close();
                        os.flush();
                        os.close();
                        downloadFile.close();

                        err = FileSystemHelper.extra7Zip(tempTarget.getAbsolutePath(), localFalconRuntimeTemp.getAbsolutePath());
                        tempTarget.delete();

                        long endMs = System.currentTimeMillis();
                        Log.d(TAG, "decompression cost " + (endMs - beginMs) + " ms");

                        if (err > 0) {
                            FileSystemHelper.chmodFolder(localFalconRuntimeTemp, "0644", true);
                            return new Result();
                        } else if (err == 0) {
                            return new Result(-201, "");
                        } else {
                            return new Result(-217, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new Result(-202, e.getMessage());
                    } finally {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                }

                @Override
                protected void onPostExecute(Result result) {
                    handleInstallComplete(result, mListener);
                }
            };
            mExtraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{path});
            // The timeout compares against this exact task so that a later install is not
            // cancelled by an earlier timer.
            final AsyncTask<String, String, Result> currentTask = mExtraTask;
            Handler mHandler = new Handler(Looper.getMainLooper());
            // After 90 s, if this task is still the current one and someone is listening, -212 is
            // reported and the task is cancelled. A cancelled AsyncTask skips onPostExecute, so
            // the listener is not called a second time.
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (mExtraTask == currentTask) {
                                             if (mListener != null) {
                                                 mListener.onCompleted(-212, "Extract Timeout");
                                                 currentTask.cancel(false);

                                                 mExtraTask = null;
                                                 mListener = null;
                                             }
                                         }
                                     }
                                 }, EXTRACT_INSTALL_TIMEOUT_MS
            );
        }
    }

    /**
     * Downloads the archive for the given version and the device ABI to dataDir/runtime.7z, then
     * hands it to extraRuntime7z. Download progress is scaled into 0 to 80 percent, so 50 becomes
     * 40.
     */
    public void installRuntime(String version, OnInstallStatusListener listener) {
        String downloadPath = mApp.getApplicationInfo().dataDir + "/runtime.7z";
        handleInstallStart(listener);

        DynamicDownloader d = new DynamicDownloader(downloadPath, new DynamicDownloader.Client() {
            @Override
            public void onProgressUpdate(Integer percentage) {
                if (listener != null) {
                    listener.onProgressUpdate((int) (percentage * 0.8));
                }
            }

            @Override
            public void onPostExecute(String filePath) {
                // A null path means the download failed; -100 goes directly to the caller and no
                // extraction runs.
                if (filePath == null) {
                    if (listener != null) {
                        listener.onCompleted(-100, "download 7z failed");
                    }
                } else {
                    extraRuntime7z(filePath, listener);
                }
            }
        });
        d.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.format(RuntimeReleaseUrl, new Object[]{version, getRealCPUABI()})});
    }

    /**
     * Prefers x86 if either ABI reports it. For example, CPU_ABI "armeabi-v7a" with CPU_ABI2 "x86"
     * gives "x86"; otherwise CPU_ABI is returned.
     */
    String getRealCPUABI() {
        if (Build.CPU_ABI.equals("x86") ||
                Build.CPU_ABI2.equals("x86"))
            return "x86";
        return Build.CPU_ABI;
    }

    /**
     * Empties the local runtime directory but keeps the directory itself, records version 0 and
     * forces a fresh lookup.
     */
    public void uninstallLocalRuntime() {
        File localFalconRuntimeDir = new File(mApp.getApplicationInfo().dataDir + LOCAL_FALCON_RUNTIME_DIR);
        if (localFalconRuntimeDir.exists()) {
            RuntimeManager.deleteContents(localFalconRuntimeDir);
        }
        setInstalledVersionCode(0);
        updateProvider();
    }

    public String getReleaseUrl() {
        return String.format(RuntimeReleaseUrl, new Object[]{"newest", getRealCPUABI()});
    }

    public String getAPKReleaseUrl() {
        return String.format(RuntimeAPKReleaseUrl, new Object[]{"newest", getRealCPUABI()});
    }

    public String getSystemAPKReleaseUrl() {
        return String.format(RuntimeSystemAPKReleaseUrl, new Object[]{"newest", getRealCPUABI()});
    }

    /**
     * Lazily reads the stored code. If none was ever stored, it resolves the current runtime and
     * stores its version, or 0, which can switch the manager to the system-WebView fallback as a
     * side effect.
     */
    public int getInstalledVersionCode() {
        if (mInstalledVersionCode == -1) {
            SharedPreferences sharedPref = mApp.getSharedPreferences("falcon_runtime_manager", Context.MODE_PRIVATE);
            mInstalledVersionCode = sharedPref.getInt("falcon_installed_runtime_version_code", -1);
            if (mInstalledVersionCode == -1) {
                getCurrentRuntime();
                setInstalledVersionCode(getSelectedRuntimeVersion());
            }
        }
        return mInstalledVersionCode;
    }

    /**
     * Preferences are written only when the value changes, and the in-memory copy is updated with
     * them.
     */
    public void setInstalledVersionCode(int versionCode) {
        if (mInstalledVersionCode != versionCode) {
            SharedPreferences sharedPref = mApp.getSharedPreferences("falcon_runtime_manager", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("falcon_installed_runtime_version_code", versionCode);
            editor.apply();
            mInstalledVersionCode = versionCode;
        }
    }

    /**
     * Reads the default ABI from the system build properties once per process and falls back to
     * Build.CPU_ABI when the file is missing or has no such line.
     */
    private static String getDefaultDeviceABI() {
        if (!TextUtils.isEmpty(defaultDeviceABI)) {
            return defaultDeviceABI;
        } else {
            String FIELD_DEFAULT_CPU_ABI = "ro.product.cpu.abi=";
            String deviceABI = Build.CPU_ABI;

            Scanner propFileScan = null;
            try {
                propFileScan = new Scanner(new File("/system/build.prop"));
                String line;
                // stop at the end of the file instead of letting nextLine() throw
                while (propFileScan.hasNextLine()) {
                    line = propFileScan.nextLine();
                    if (line.startsWith(FIELD_DEFAULT_CPU_ABI)) {
                        // For example, the line "ro.product.cpu.abi=x86" yields "x86".
                        deviceABI = line.substring(FIELD_DEFAULT_CPU_ABI.length());
                        break;
                    }
                }

            } catch (FileNotFoundException e) {
            } finally {
                if (propFileScan != null)
                    propFileScan.close();
            }
            defaultDeviceABI = deviceABI;
        }
        return defaultDeviceABI;
    }
}
