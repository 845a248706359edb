/*
 * Runs update checks for the host app or its plugins and downloads the package each check finds.
 * checkUpdate starts an UpdateCheckTask on the thread pool. When the task succeeds, startDownload
 * picks the patch or the full installer, reuses a file cached by DownloadCache when there is one,
 * and otherwise hands a DownloadInfo to DownloadManager2. The one instance listens to
 * DownloadManager2, and handleDownloadResult matches each result back to its check task through
 * updateTasks. It then calls the client's startInstall or onDownloadFailed.
 */
package com.iqiyi.chipmunk_sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import com.iqiyi.falcon_download.DownloadInfo;
import com.iqiyi.falcon_download.DownloadListener;
import com.iqiyi.falcon_download.DownloadManager2;
import com.iqiyi.falcon_download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UpdateChecker {
    static final String TAG = "UpdateChecker";

    /**
     * Codes for the check result. The two negative codes lie below -65536; a general error, for
     * example, is -65537.
     */
    public static final int UPDATE_ERROR_SUCCESS = 0;
    public static final int UPDATE_ERROR_CURRENT_IS_LATEST = 1;
    public static final int UPDATE_ERROR_FORBIDDEN = 2;
    public static final int UPDATE_ERROR_ALLOW_AGAIN = 3;

    public static final int UPDATE_ERROR_GENERAL = -65536 - 1; // 未知错误
    public static final int UPDATE_ERROR_NOT_SAME_PACKAGE = -65536 - 2;


    // 文件IO错误
    public static final int DOWNLOAD_ERROR_IO = -1;
    // 网络请求失败
    public static final int DOWNLOAD_ERROR_RESP = -2;
    // 文件校验失败
    public static final int DOWNLOAD_ERROR_CHECK = -3;
    /**
     * Volatile for the double-checked locking in getInstance; DownloadCallback also reaches the
     * checker through this field.
     */
    private static volatile UpdateChecker instance = null;
    /**
     * Cached host app description, built on the first getAppPackageInfo call.
     */
    ChipmunkPackage packageInfo = null;

    private Context context = null;

    static class UpdateTasks extends ArrayList<UpdateCheckTask> {
        /**
         * Linear search using DownloadInfo.equals. Returns the first matching task, or null when
         * no started task has that download info.
         */
        public UpdateCheckTask findTask(DownloadInfo downloadTaskInfo) {
            UpdateCheckTask t = null;
            for (UpdateCheckTask task : this) {
                if (task.getDownloadInfo() != null && task.getDownloadInfo().equals(downloadTaskInfo)) {
                    t = task;
                    break;
                }
            }
            return t;
        }
    }

    /**
     * Tasks are appended by checkUpdate and looked up by handleDownloadResult.
     */
    private UpdateTasks updateTasks = new UpdateTasks();

    /**
     * State changes and progress are only logged. onTaskError is the one path into
     * handleDownloadResult, which also treats error code 0 as a finished download.
     */
    private static class DownloadCallback implements DownloadListener {
        @Override
        public void onTaskChanged(DownloadTask task) {
            Log.e(TAG, "onDownloadStatusChanged: " + task.getState() + " URL:" + task.getUrl());
        }

        @Override
        public void onTaskProgress(DownloadTask task, long downloaded, long total) {
            Log.e(TAG, "DL: " + downloaded + "/" + total);
        }

        @Override
        public void onTaskError(DownloadTask task, int errorCode, String message) {
            UpdateChecker.instance.handleDownloadResult(task, errorCode, message);
        }
    }

    /**
     * The Context of the first call supplies the application context, and later Contexts are
     * ignored.
     */
    public static UpdateChecker getInstance(Context ctx) {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker(ctx);
                }
            }
        }
        return instance;
    }

    private UpdateChecker(Context ctx) {
        context = ctx.getApplicationContext();
        // One listener is registered for the life of the singleton. It hears every
        // DownloadManager2 task, and results for tasks not started here find no match in
        // updateTasks.
        DownloadManager2.getInstance(context).addListener
                (new DownloadCallback());
    }

    /**
     * Describes a plugin from its PackageInfo. The built-in update service is kept unless the
     * chipmunk-update-url meta-data value passes URLUtil.isNetworkUrl, meaning http or https.
     * Location and the meta-data lookup are skipped when applicationInfo is null.
     */
    public ChipmunkPackage buildPackageInfo(PackageInfo pkgInfo) {
        ChipmunkPackage pkg = new ChipmunkPackage();
        pkg.setType(ChipmunkPackage.PACKAGE_TYPE_PLUGIN);
        pkg.setSignatures(pkgInfo.signatures);
        pkg.setPackageName(pkgInfo.packageName);
        pkg.setVersionCode(pkgInfo.versionCode);
        pkg.setVersionName(pkgInfo.versionName);
        String updateURL = "https://updates.example/update-service";
        ApplicationInfo appInfo = pkgInfo.applicationInfo;
        if (appInfo != null) {
            pkg.setLocation(appInfo.publicSourceDir);
            String urlInMeta = (appInfo.metaData == null ? null : appInfo.metaData.getString("chipmunk-update-url"));
            if (URLUtil.isNetworkUrl(urlInMeta)) {
                updateURL = urlInMeta;
            }
        }
        pkg.setUpdateUrl(updateURL);
        return pkg;
    }

    /**
     * Builds the host app's description on the first call and returns the cached object
     * afterwards. If the lookup throws, the partly filled object is already stored, and later
     * calls return it without retrying.
     */
    public ChipmunkPackage getAppPackageInfo() {
        try {
            if (packageInfo == null) {
                packageInfo = new ChipmunkPackage();
                // GET_META_DATA fills metaData for the update-URL lookup, and GET_SIGNATURES fills
                // pkgInfo.signatures.
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                packageInfo.setType(ChipmunkPackage.PACKAGE_TYPE_APP);
                packageInfo.setLocation(appInfo.publicSourceDir);
                packageInfo.setSignatures(pkgInfo.signatures);
                packageInfo.setPackageName(pkgInfo.packageName);
                packageInfo.setVersionCode(pkgInfo.versionCode);
                packageInfo.setVersionName(pkgInfo.versionName);
                String updateURL = (appInfo.metaData == null ? null : appInfo.metaData.getString("chipmunk-update-url"));
                if (URLUtil.isNetworkUrl(updateURL)) {
                    packageInfo.setUpdateUrl(updateURL);
                } else {
                    packageInfo.setUpdateUrl("https://updates.example/update-service");
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        return packageInfo;
    }

    public void checkUpdate(ChipmunkPackage pkgInfo, HashMap<String, String> cookies, String[] appIds, final UpdateCallback client) {
        // The host app has no host to report; for a plugin, the app's own description goes along
        // as the host.
        ChipmunkPackage hostPkgInfo = pkgInfo.getType() == ChipmunkPackage.PACKAGE_TYPE_APP ? null : getAppPackageInfo();
        Log.e(TAG, "Start check update for " + pkgInfo.getPackageName());
        UpdateCheckTask checkTask = new UpdateCheckTask(pkgInfo, hostPkgInfo, DeviceInfo.getInstance(context), cookies, appIds, new UpdateCheckTask.ResultCallback() {
            @Override
            public void onSuccess(UpdateCheckTask checkTask) {
                // A successful check goes straight to download, while an error is passed to the
                // client's onUpdateCheckFailed.
                startDownload(checkTask);
            }

            @Override
            public void onError(UpdateCheckTask checkTask, int code, String msg) {

                Log.e(TAG, "Start download Error: code = " + code + " msg=" + msg);
                client.onUpdateCheckFailed(checkTask, code, msg);
            }
        });
        // The client is also stored on the task, because download results later reach it through
        // checkTask.getClient().
        checkTask.setClient(client);
        // Uses the shared pool so several checks can run in parallel instead of queuing on
        // AsyncTask's serial executor.
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // handleDownloadResult later finds the task in this list by the DownloadInfo that
        // startDownload attaches to it.
        updateTasks.add(checkTask);
    }

    public void startDownload(UpdateCheckTask checkTask) {
        UpdateInfo updateInfo = checkTask.getUpdateInfo();
        DownloadInfo dlInfo = new DownloadInfo();
        // A patch sent by the server takes precedence: its CDN URL, checksum and size replace the
        // full installer's values.
        if (updateInfo.getPatch() != null) {
            dlInfo.url = updateInfo.getPatch().cdnUrl;
            dlInfo.checksum = updateInfo.getPatch().checksum;
            dlInfo.expectedSize = updateInfo.getPatch().fileSize;
        } else {
            dlInfo.url = updateInfo.getInstallerUrl();
            dlInfo.checksum = updateInfo.getChecksum();
            dlInfo.expectedSize = updateInfo.getFileSize();
        }
        Log.e(TAG, "DownloadURL: " + dlInfo.url);
        // Updates of type "security", and devices whose build fingerprint starts with "generic",
        // may download over any network. All other updates are limited to Wi-Fi.
        if (updateInfo.getType().equals("security") || Build.FINGERPRINT.startsWith("generic")) {
            dlInfo.wifiOnly = false;
        } else {
            dlInfo.wifiOnly = true;
        }
        if(checkTask != null){
            checkTask.setDownloadInfo(dlInfo);
        }
        // A file already cached for this update is handed to the client with the state chain
        // "backup", and no download is queued.
        File backupFile = DownloadCache.getInstance(context).loadDownloadedFile(updateInfo, dlInfo);
        if (backupFile == null) {
            // Otherwise the download is queued, and its outcome arrives through
            // DownloadCallback.onTaskError.
            DownloadManager2.getInstance(context).getOrCreateTask(dlInfo);
        } else {
            if (checkTask.getClient() != null) {
                checkTask.getClient().startInstall(checkTask, backupFile.getAbsolutePath(), "backup");
            }
        }
    }

    private void handleDownloadResult(DownloadTask downloadTask, int errorCode, String errorMsg) {
        // Looks up the check task by the DownloadInfo that startDownload attached to it.
        UpdateCheckTask checkTask = updateTasks.findTask(downloadTask.getInfo());
        if (checkTask != null) {
            // The target path is saved to DownloadCache before the error code is examined, so it
            // is saved for failures as well.
            DownloadCache.getInstance(context).saveDownloadPath(checkTask.getUpdateInfo(), downloadTask.getTargetFile());
        }
        if(checkTask != null) {
            // Code 0 with a target file starts installation with the task's state chain. Code 0
            // without a file, or any other code, is reported through onDownloadFailed.
            if(checkTask.getClient()!= null) {
                // error code 0 means the download completed
                if (errorCode == 0 && downloadTask.getTargetFile()!=null) {
                    Log.e(TAG, "Download finished : file = " + downloadTask.getTargetFile().getAbsolutePath());
                    checkTask.getClient().startInstall(checkTask, downloadTask.getTargetFile().getAbsolutePath(), downloadTask.getStateChain());
                } else {
                    checkTask.getClient().onDownloadFailed(checkTask, errorCode, errorMsg, downloadTask.getStateChain());
                }
            }
        }
    }

}
