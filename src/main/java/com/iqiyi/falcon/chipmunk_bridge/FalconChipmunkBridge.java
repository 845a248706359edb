/*
 * Schedules periodic update checks for the Falcon web runtime on a Handler and installs what the
 * checker delivers. Only the first start call sets things up: it builds updateWorker and posts its
 * first run 10 seconds later. The worker reads the current runtime package, adds SDK version, a
 * disabled flag and an optional test tag as extra info, then calls UpdateChecker.checkUpdate. The
 * UpdateCallback installs a full package, or extracts a patch and falls back to a full download if
 * the patch fails. It reports outcomes through StatUpload and reposts the worker after failures
 * and some check results. Callbacks passed to start learn the result of each patch extraction.
 */
package com.iqiyi.falcon.chipmunk_bridge;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.util.Log;

import com.iqiyi.chipmunk_sdk.UpdateChecker;
import com.iqiyi.chipmunk_sdk.ChipmunkPackage;
import com.iqiyi.chipmunk_sdk.UpdateCallback;
import com.iqiyi.chipmunk_sdk.UpdateCheckTask;
import com.iqiyi.falcon.utils.RuntimeManager;
import com.iqiyi.falcon.utils.StatUpload;
import com.iqiyi.falcon.utils.VersionUtils;
import com.iqiyi.falcon.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FalconChipmunkBridge {
    /**
     * 43,200,000 ms is 12 hours, the wait after a failure or an up-to-date result.
     */
    private static final int UPDATE_CHECK_INTERVAL = 43200000;
    /**
     * 10,000 ms is the delay before the first check and after a re-enable code.
     */
    private static final int FIRST_UPDATE_CHECK_DELAYED = 10000;
    protected static final String TAG = "FalconChipmunkBridge";
    private static Handler uiMessageHandler;
    private static Runnable updateWorker;
    private static Application sAppContext;
    private static boolean sStarted = false;
    /**
     * Guarded by its own monitor because start can add to it while a listener copies it.
     */
    private static Set<ValueCallback<Integer>> sCallbacks = new HashSet<ValueCallback<Integer>>();

    /**
     * The callback is added even when start has already run, so later callers are still told of
     * the next patch extraction; duplicates collapse in the set.
     */
    public static void start(Application application, ValueCallback<Integer> callback) {
        synchronized (sCallbacks) {
            sCallbacks.add(callback);
        }
        start(application);
    }

    /**
     * Removing first keeps at most one pending run of updateWorker, whichever path reschedules it.
     */
    private static void rescheduleUpdateWorkerTask(int delay) {
        uiMessageHandler.removeCallbacks(updateWorker);
        uiMessageHandler.postDelayed(updateWorker, delay);
    }

    public static void start(final Application application) {
        synchronized (FalconChipmunkBridge.class) {
            // The flag is checked and set under the class lock so concurrent callers cannot both
            // build a Handler and worker.
            if (sStarted)
                return;
            sStarted = true;
        }
        sAppContext = application;
        // new Handler() binds to the calling thread's Looper, so start must be called on a thread
        // that has one, normally the main thread.
        uiMessageHandler = new Handler();

        updateWorker = new Runnable() {
            @Override
            public void run() {
                PackageInfo currentPkgInfo = RuntimeManager.getInstanceFromApp(sAppContext).getCurrentRuntime();
                final UpdateChecker updateChecker = UpdateChecker.getInstance(sAppContext);

                // Without a current runtime, a placeholder package with the installed version code
                // and version name 0.0 is checked so an update check still happens.
                if (currentPkgInfo == null) {
                    Log.e(TAG, "Current pkg Info is null");
                    currentPkgInfo = new PackageInfo();
                    currentPkgInfo.packageName = "com.iqiyi.falcon.webview";
                    currentPkgInfo.versionCode = RuntimeManager.getInstanceFromApp(sAppContext).getInstalledVersionCode();
                    currentPkgInfo.versionName = "0.0";
                }
                ChipmunkPackage currentPkg = updateChecker.buildPackageInfo(currentPkgInfo);
                HashMap<String, String> extraInfo = new HashMap<>();
                extraInfo.put("falcon_sdk", Integer.toString(VersionUtils.getSDKVersion(null)));
                // forbidden is the inverse of the runtime's enable flag, sent as true or false.
                extraInfo.put("forbidden", Boolean.toString(!RuntimeManager.getInstanceFromApp(sAppContext).getFalconEnable()));
                // A test tag is sent only when one is stored under test_tag in the
                // chipmunk_test_tag preferences.
                String testTag = application.getSharedPreferences("chipmunk_test_tag", 0).getString("test_tag", null);
                if (testTag != null) {
                    extraInfo.put("test_tag", testTag);
                }
                // A new callback is built for each run, so install_mode starts at 0 for every
                // check; no tags are sent.
                updateChecker.checkUpdate(currentPkg, extraInfo, null, new UpdateCallback() {
                    // Records how this update was installed for StatUpload. 0 is a direct full
                    // install and 1 is set once patch extraction starts. 2 is a full install that
                    // follows a patch, because the patch path sets 1 before any fallback download.
                    int install_mode = 0;
                    @Override
                    public void startInstall(final UpdateCheckTask task, String path, final String dlstat) {
                        Log.d(TAG, "Start install path = " + path);
                        // A null patch means path is a full package, installed directly.
                        if (task.getUpdateInfo().getPatch() == null) {
                            Log.d(TAG, "Start installLocalRuntime ");
                            if (install_mode == 1) {
                                install_mode = 2;
                            }
                            RuntimeManager.getInstanceFromApp(sAppContext).installLocalRuntime(
                                    path, new RuntimeManager.OnInstallStatusListener() {
                                        @Override
                                        public void onStartInstall() {
                                            Log.d(TAG, "on start install installLocalRuntime");
                                        }

                                        @Override
                                        public void onProgressUpdate(int progress) {
                                        }

                                        @Override
                                        public void onCompleted(int errCode, String errMsg) {
                                            Log.d(TAG, "onCompleted errCode = " + errCode + " ErrorMsg: " + errMsg);
                                            int from = 0;
                                            int to = 0;
                                            try {
                                                // from and to stay 0 if the package or update info
                                                // is missing, so the stat is still uploaded.
                                                from = task.getPackageInfo().getVersionCode();
                                                to = task.getUpdateInfo().getVersionCode();
                                            } catch (NullPointerException npe) {
                                                npe.printStackTrace();
                                            }
                                            StatUpload.uploadFalconInstall(sAppContext, from, to, install_mode, errCode, errMsg, dlstat);
                                            // Only a failed install reposts the worker; after
                                            // success no further check is scheduled from this
                                            // listener.
                                            if (errCode != 0) {
                                                rescheduleUpdateWorkerTask(UPDATE_CHECK_INTERVAL);
                                            }
                                        }
                                    });
                        } else {
                            install_mode = 1;
                            RuntimeManager.getInstanceFromApp(sAppContext).extractRuntimeDiffApk(
                                    path, new RuntimeManager.OnInstallStatusListener() {
                                        @Override
                                        public void onStartInstall() {
                                            Log.d(TAG, "onStartInstall");
                                        }

                                        @Override
                                        public void onProgressUpdate(int progress) {
                                        }

                                        @Override
                                        public void onCompleted(int errCode, String errMsg) {
                                            Log.d(TAG, "onCompleted errCode = " + errCode + " ErrorMsg: " + errMsg);
                                            int from = 0;
                                            int to = 0;
                                            try {
                                                from = task.getPackageInfo().getVersionCode();
                                                to = task.getUpdateInfo().getVersionCode();
                                            } catch (NullPointerException npe) {
                                                npe.printStackTrace();
                                            }
                                            StatUpload.uploadFalconInstall(sAppContext, from, to, install_mode, errCode, errMsg, dlstat);
                                            if (errCode != 0) {
                                                // On a failed extraction the patch is dropped and
                                                // the full package is downloaded; its later
                                                // startInstall takes the full-install branch with
                                                // install_mode moving to 2.
                                                task.getUpdateInfo().clearPatch();
                                                updateChecker.startDownload(task);
                                            }
                                            // Callbacks are copied under the lock and called
                                            // outside it, so a callback can call start without a
                                            // concurrent-modification error or nested locking;
                                            // each throw is caught so the rest still run.
                                            ArrayList<ValueCallback<Integer>> callbacks = new ArrayList<ValueCallback<Integer>>();
                                            synchronized (sCallbacks) {
                                                callbacks.addAll(sCallbacks);
                                            }
                                            for (ValueCallback<Integer> callback: callbacks) {
                                                if (callback != null) {
                                                    try {
                                                        callback.onReceiveValue(errCode);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onDownloadFailed(final UpdateCheckTask task, int errCode, String errMsg, String dlstat) {
                        Log.e(TAG, "onDownloadFailed errCode = " + errCode + " ErrorMsg: " + errMsg);
                        int from = 0;
                        int to = 0;
                        try {
                            from = task.getPackageInfo().getVersionCode();
                            to = task.getUpdateInfo().getVersionCode();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }
                        // A failed patch download falls back to the full package instead of being
                        // reported; only a full-package failure is uploaded.
                        if (task.getUpdateInfo().getPatch() != null) {
                            task.getUpdateInfo().clearPatch();
                            updateChecker.startDownload(task);
                        } else {
                            // Download codes -1, -2 and -3 are reported as -101, -102 and -103,
                            // and any other code as -100.
                            switch (errCode) {
                                case -1:
                                    StatUpload.uploadFalconInstall(sAppContext, from, to, install_mode, -101, errMsg, dlstat);
                                    break;
                                case -2:
                                    StatUpload.uploadFalconInstall(sAppContext, from, to, install_mode, -102, errMsg, dlstat);
                                    break;
                                case -3:
                                    StatUpload.uploadFalconInstall(sAppContext, from, to, install_mode, -103, errMsg, dlstat);
                                    break;
                                default:
                                    StatUpload.uploadFalconInstall(sAppContext, from, to, install_mode, -100, errMsg, dlstat);
                                    break;
                            }
                            // Same as rescheduleUpdateWorkerTask with the 12-hour interval.
                            uiMessageHandler.removeCallbacks(updateWorker);
                            uiMessageHandler.postDelayed(updateWorker, UPDATE_CHECK_INTERVAL);
                        }
                    }

                    @Override
                    public void onUpdateCheckFailed(UpdateCheckTask task, int errCode, String message) {
                        Log.e(TAG, "onUpdateCheckFailed errCode = " + errCode + " ErrorMsg: " + message);
                        // Code 2 disables the runtime and waits 12 hours, 3 re-enables it and
                        // checks again in 10 seconds, and 1 matches UpdateCheckTask's
                        // no-newer-version code and waits 12 hours.
                        if (errCode == 2) {
                            RuntimeManager.getInstanceFromApp(sAppContext).setFalconEnable(false);
                            rescheduleUpdateWorkerTask(UPDATE_CHECK_INTERVAL);
                        } else if (errCode == 3) {
                            RuntimeManager.getInstanceFromApp(sAppContext).setFalconEnable(true);
                            rescheduleUpdateWorkerTask(FIRST_UPDATE_CHECK_DELAYED);
                        } else if (errCode == 1) {
                            rescheduleUpdateWorkerTask(UPDATE_CHECK_INTERVAL);
                        } else {
                            // Any other code is uploaded with target version -1 and code -120,
                            // with the check's error code in the dlstat field.
                            int from = task.getPackageInfo().getVersionCode();
                            StatUpload.uploadFalconInstall(sAppContext, from, -1, install_mode, -120, message, Integer.toString(errCode));
                            rescheduleUpdateWorkerTask(UPDATE_CHECK_INTERVAL);
                        }
                    }

                    public void requestPermissionToUseMobileNetwork(UpdateCheckTask task) {
                    }
                });
            }
        };
        rescheduleUpdateWorkerTask(FIRST_UPDATE_CHECK_DELAYED);
    }
}
