/*
 * Checks a remote endpoint for newer releases, decides whether to prompt the user, downloads the
 * chosen APK through the system DownloadManager, and installs it when the download completes.
 * checkUpdate reads the local version code, and requestOtaInfo turns the server's JSON list into
 * an OTABean. That result selects no prompt, a frequency-limited optional prompt, or an enforced
 * prompt built by AppUpdateHelper. Pressing download calls downloadApk, which enqueues the request
 * and registers a DownCompleteReceiver keyed by the download id; that receiver checks the file's
 * MD5 and signatures before installing and then unregisters itself. The singleton holds the
 * receiver list shared by registration and unregistration.
 */
package com.selnorio.micro.client.h5game.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnorio.micro.client.h5game.bean.OTABean;
import com.selnorio.micro.client.h5game.net.ExceptionHandle;
import com.selnorio.micro.client.h5game.net.HttpHelper;
import com.selnorio.micro.client.h5game.net.ResponseCallback;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.selnorio.micro.client.h5game.utils.SettingsPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppManager {

    private static final String TAG = "UpdateAppManager";

    private static final String URL = "http://gameapi.example/ver2/sdk/operation.positionElementData?" +
            "id=1699&sign=YOUR_SIGN&dt=1";

    /**
     * Result codes passed to UpdateCallback; OTA_FAILED accompanies a network, server or parse
     * message.
     */
    public static final int OTA_SUCCESS = 0;
    public static final int OTA_FAILED = -1;

    //	服务器key
    private static final String APP_VERSION = "10614";    //版本号
    private static final String APP_STATUS = "10615";     //版本状态
    private static final String APP_URL = "10616";        //版本URL
    private static final String APP_TITLE = "10617";        //版本标题
    private static final String APP_MD5 = "10626";        //文件MD5
    private static final String APP_SIGN = "10627";       //应用签名
    private static final String APP_SHOW_FRENQUENCY = "10652";        //弹出频率
    private static final String APP_VICE_TITLE = "10658";        //提示语
    private static final String APP_CONTENT = "10657";       //升级内容

    /**
     * Fixed file name used by downloadApk; each new download first deletes any earlier file with
     * this name.
     */
    private static final String APP_NAME = "download.apk";

    /**
     * Receivers registered through registerReceiver, searched by download id when unregistering.
     */
    private List<DownCompleteReceiver> receivers = new ArrayList<>();

    private static UpdateAppManager instance;

    public interface UpdateCallback {
        void onSuccess(int code, OTABean otaBean);

        void onFailed(int code, String msg);
    }

    /**
     * Lazily creates the single shared instance; the null check is repeated inside the lock so
     * that only one instance is built when two threads race.
     */
    public static UpdateAppManager getInstance() {
        if (instance == null) {
            synchronized (UpdateAppManager.class) {
                if (instance == null) {
                    instance = new UpdateAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * isToast marks a check the user asked for: it bypasses the show-frequency limit for optional
     * updates and shows a toast when nothing newer is found.
     */
    public void checkUpdate(final Activity activity, final boolean isToast) {
        // A failed lookup yields "-1", which still parses as an int in requestOtaInfo.
        final String version = String.valueOf(AppUpdateHelper.getLocalVersionCode(activity));

        LogUtils.debug(TAG, "checkUpdate, getLocalVersion = " + version);

        getInstance().requestOtaInfo(version, "", new UpdateAppManager.UpdateCallback() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtils.debug(TAG, "checkUpdate, onFailed code = " + code + ", msg = " + msg);
            }

            @Override
            public void onSuccess(int code, OTABean otaBean) {
                if (otaBean.isUpdate()) {
                    // An OTABean with isUpdate true but type NO (no server entry equal to the
                    // local version) matches neither case, so no dialog appears.
                    switch (otaBean.getUpdateType()) {
                        case SOFT:
                            if (isToast || shouldShowUpdate(activity, otaBean.getShowFrequency(), otaBean.getVersion())) {
                                showUpdateDialog(activity, otaBean);
                            }
                            break;
                        case FORCE:
                            // Enforced prompts ignore both isToast and the frequency limit.
                            showUpdateDialog(activity, otaBean);
                            break;
                    }
                } else {
                    if (isToast) {
                        Toast.makeText(activity, "已经是最新版本了！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Enforced mode is chosen only for type FORCE. Skipping does nothing beyond closing the
     * dialog, and download passes the server entry's URL, MD5 and signature so the file is
     * verified before install.
     */
    private void showUpdateDialog(final Activity activity, final OTABean otaBean) {
        AppUpdateHelper.showUpdateDialog(activity, OTABean.UpdateType.FORCE.equals(otaBean.getUpdateType()),
                otaBean.getTitle(), otaBean.getViceTitle(), otaBean.getContent(), new AppUpdateHelper.SkipCallback() {
                    @Override
                    public void onSkip() {
                    }
                }, new AppUpdateHelper.DownloadCallback() {
                    @Override
                    public void onDownload() {
                        UpdateAppManager.getInstance().downloadApk(activity, otaBean.getUrl(), "示例小游戏", "版本升级",
                                otaBean.getMD5(), otaBean.getSign());
                    }
                });
    }

    /**
     * Decides whether an optional prompt may appear now and records when it does, using
     * preferences named showFrequency. The date is encoded as year*10000+month*100+day and checked
     * against showFrequency by plain subtraction from the stored value. A first run (stored
     * version 0) or a different target version resets the record and shows the prompt. For the
     * same version, the prompt shows only when the difference reaches showFrequency, and today's
     * value is then stored; for example, day 3 and day 10 of one month differ by 7. A
     * showFrequency of 0 shows the prompt on every check.
     */
    private boolean shouldShowUpdate(Activity activity, int showFrequency, int version) {
        boolean isShow = true;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to keep the month in 1..12 for the encoding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int date = year * 10000 + month * 100 + day;

        SettingsPreferences spHelper = SettingsPreferences.getInstance(activity, "showFrequency");
        int targetVersion = spHelper.getInt("target_version");
        if (targetVersion == 0) {
            spHelper.putInt("target_version", version);
            spHelper.putInt("date", date);
        } else {
            if (targetVersion == version) {
                int saveDate = spHelper.getInt("date");
                if (date - saveDate >= showFrequency) {
                    spHelper.putInt("date", date);
                } else {
                    isShow = false;
                }
            } else {
                spHelper.putInt("target_version", version);
                spHelper.putInt("date", date);
            }
        }

        return isShow;
    }

    /**
     * Fetches the release list from the fixed URL and builds an OTABean that starts at the local
     * version with no update. A network error and ret 400 reach onFailed, ret 200 reaches
     * onSuccess, and any other ret invokes neither callback.
     */
    public void requestOtaInfo(final String version, final String url, final UpdateCallback callback) {

        HttpHelper.get(URL, new ResponseCallback<String>() {

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                LogUtils.error("NetCallback", "OTANetUtils, getOTAInfos responseThrowable = " + responseThrowable);

                callback.onFailed(OTA_FAILED, responseThrowable.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.debug("NetCallback", "OTANetUtils, getOTAInfos response = " + response);

                try {
                    JSONObject object = new JSONObject(response);

                    LogUtils.debug("NetCallback", "OTANetUtils, getOTAInfos response.code = " + object.getInt("ret"));

                    if (object.getInt("ret") == 200) {
                        OTABean otaBean = new OTABean();
                        otaBean.setVersion(Integer.parseInt(version));
                        otaBean.setUpdate(false);
                        otaBean.setUpdateType(OTABean.UpdateType.NO);


                        // Each element maps the numeric field keys above to objects whose content
                        // member holds that field's value.
                        JSONArray array = object.getJSONObject("data").getJSONArray("data");

                        LogUtils.debug("NetCallback", "OTANetUtils, getOTAInfos array.length = " + array.length());

                        // Entries are compared in list order. An entry equal to the local version
                        // sets the type: FORCE if its status contains "1", otherwise SOFT. An
                        // entry above the best version accepted so far, with a status not
                        // containing "1", becomes the offered release. Example: local 5 with
                        // entries 5 (status "1"), 7 (status "0") and 6 (status "0") gives type
                        // FORCE offering 7; the entry for 6 is skipped because 6 < 7.
                        for (int i = 0; i < array.length(); i++) {

                            LogUtils.debug("NetCallback", "OTANetUtils, getOTAInfos version = " + array.getJSONObject(i).getJSONObject(APP_VERSION).getString("content"));
                            LogUtils.debug("NetCallback", "OTANetUtils, getOTAInfos status = " + array.getJSONObject(i).getJSONObject(APP_STATUS).getString("content"));
                            if (Integer.parseInt(version) == Integer.parseInt(array.getJSONObject(i).getJSONObject(APP_VERSION).getString("content"))) {
                                if (array.getJSONObject(i).getJSONObject(APP_STATUS).getString("content").contains("1")) {
                                    // 当前版本强制更新
                                    otaBean.setUpdateType(OTABean.UpdateType.FORCE);
                                } else {
                                    // 当前版本可选更新
                                    otaBean.setUpdateType(OTABean.UpdateType.SOFT);
                                }
                            } else {
                                // getVersion() returns the highest version accepted so far, not
                                // the local one, because setVersion below raises it.
                                if (otaBean.getVersion() < Integer.parseInt(array.getJSONObject(i).getJSONObject(APP_VERSION).getString("content"))) {
                                    if (array.getJSONObject(i).getJSONObject(APP_STATUS).getString("content").contains("1")) {
                                        // 新版本强制更新，不考虑
                                    } else {
                                        otaBean.setUpdate(true);
                                        otaBean.setVersion(Integer.parseInt(array.getJSONObject(i).getJSONObject(APP_VERSION).getString("content")));
                                        otaBean.setStatus(array.getJSONObject(i).getJSONObject(APP_STATUS).getString("content"));
                                        otaBean.setTitle(array.getJSONObject(i).getJSONObject(APP_TITLE).getString("content"));
                                        otaBean.setContent(array.getJSONObject(i).getJSONObject(APP_CONTENT).getString("content"));
                                        otaBean.setUrl(array.getJSONObject(i).getJSONObject(APP_URL).getString("content"));
                                        otaBean.setMD5(array.getJSONObject(i).getJSONObject(APP_MD5).getString("content"));
                                        otaBean.setSign(array.getJSONObject(i).getJSONObject(APP_SIGN).getString("content"));
                                        // The frequency is read as an int; a value that is not
                                        // numeric throws JSONException and fails the whole check.
                                        otaBean.setShowFrequency(array.getJSONObject(i).getJSONObject(APP_SHOW_FRENQUENCY).getInt("content"));
                                        otaBean.setViceTitle(array.getJSONObject(i).getJSONObject(APP_VICE_TITLE).getString("content"));
                                    }
                                }
                            }
                        }

                        // Also reached when no entry qualifies, in which case isUpdate is false
                        // and the type is NO.
                        callback.onSuccess(OTA_SUCCESS, otaBean);
                    } else if (object.getInt("ret") == 400) {
                        // 请求错误
                        callback.onFailed(OTA_FAILED, object.getString("msg"));
                    }

                } catch (JSONException e) {
                    LogUtils.error("NetCallback", "OTANetUtils, JSONException e = " + e);
                    e.printStackTrace();

                    // Any missing key or wrong value type in the response ends here with
                    // OTA_FAILED.
                    callback.onFailed(OTA_FAILED, e.getMessage());
                }
            }
        });
    }

    /**
     * Same download-and-install flow as downloadApk, but the file is saved as apkName plus ".apk"
     * and installed without MD5 or signature checks.
     */
    public void downloadApkNamed(Context context, String downLoadUrl, String title, String description,
                           String apkName) {

        LogUtils.debug(TAG, "downloadApk1: downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null || downLoadUrl.isEmpty()) return;

        downLoadUrl = downLoadUrl.trim();

        LogUtils.debug(TAG, "downloadApk1: downLoadUrl = " + downLoadUrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N this replaces the process-wide VM policy with an empty one, so no VM
            // checks stay active for the rest of the process.
            StrictMode.VmPolicy.Builder localBuilder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(localBuilder.build());
        }

        DownloadManager.Request request;
        try {
            // DownloadManager.Request throws for URIs whose scheme is not http or https, and such
            // an attempt stops here.
            request = new DownloadManager.Request(Uri.parse(downLoadUrl));
        } catch (Exception e) {
            LogUtils.error(TAG, "downloadApk1: e = " + e);
            e.printStackTrace();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the download run while the device is in use and not charging.
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }

        request.setTitle(title);
        request.setDescription(description);
        /** 设置文件类型**/
        request.setMimeType("application/vnd.android.package-archive");

        // Deleting a leftover file with the same name keeps DownloadManager from saving under a
        // renamed path, which the receiver would not find.
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                + File.separator + apkName + ".apk");
        if (apkFile.exists()) {
            boolean deleteFlag = apkFile.delete();
            LogUtils.debug(TAG, "downloadApk1: delete last download file : " + deleteFlag);
        }

        // VISIBLE shows the system notification only while the download is in progress.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName + ".apk");

        // The id returned by enqueue is the value the DOWNLOAD_COMPLETE broadcast later carries,
        // and it is the receiver's key.
        long downloadId = ((DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        LogUtils.debug(TAG, "downloadApk1: downloadId = " + downloadId);

        // 注册广播监听下载成功后跳转安装
        DownCompleteReceiver apkDownLoadReceiver = new DownCompleteReceiver(downloadId, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), apkName + ".apk", false, null, null);
        registerReceiver(context, apkDownLoadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    /**
     * Verified variant used by the update dialog. The file is always download.apk in the app's
     * external Downloads directory, and the receiver installs it only when the file's MD5 and the
     * signatures match md5 and sign.
     */
    public void downloadApk(Context context, String downLoadUrl, String title, String description,
                            String md5, String sign) {
        LogUtils.debug(TAG, "downloadApk: downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null || downLoadUrl.isEmpty()) return;

        downLoadUrl = downLoadUrl.trim();

        LogUtils.debug(TAG, "downloadApk: downLoadUrl = " + downLoadUrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder localBuilder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(localBuilder.build());
        }

        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(downLoadUrl));
        } catch (Exception e) {
            LogUtils.error(TAG, "downloadApk: e = " + e);
            e.printStackTrace();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }

        request.setTitle(title);
        request.setDescription(description);
        /** 设置文件类型**/
        request.setMimeType("application/vnd.android.package-archive");

        // This path and the destination set below resolve to the same directory and name, so the
        // receiver checks exactly the file being written.
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                + File.separator + APP_NAME);
        if (apkFile.exists()) {
            boolean deleteFlag = apkFile.delete();
            LogUtils.debug(TAG, "downloadApk: delete last download file : " + deleteFlag);
        }

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APP_NAME);

        long downloadId = ((DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        LogUtils.debug(TAG, "downloadApk: downloadId = " + downloadId);

        // 注册广播监听下载成功后跳转安装
        DownCompleteReceiver apkDownLoadReceiver = new DownCompleteReceiver(downloadId, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), APP_NAME, true, md5, sign);
        registerReceiver(context, apkDownLoadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    /**
     * Records the receiver so that unregisterReceiver can find it by its download id, and
     * registers it for DOWNLOAD_COMPLETE broadcasts.
     */
    public void registerReceiver(Context context, DownCompleteReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        context.registerReceiver(receiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    /**
     * Unregisters every recorded receiver with the given download id. An exception, such as one
     * for a receiver that is already unregistered, is printed and the loop continues.
     */
    public void unregisterReceiver(Context context, long enqueueId) {
        if (receivers == null || receivers.size() <= 0)
            return;
        for (int i = 0; i < receivers.size(); i++) {
            if (enqueueId == receivers.get(i).enqueueId) {
                try {
                    context.unregisterReceiver(receivers.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles completion of the one download whose id it was built with. DOWNLOAD_COMPLETE is
     * broadcast for every finished download, so broadcasts with other ids are ignored. As an inner
     * class it can reach the manager's unregisterReceiver.
     */
    public class DownCompleteReceiver extends BroadcastReceiver {

        private long enqueueId;
        private String apkPath;
        private String apkName;
        private boolean verifyRequired;
        private String md5;
        private String sign;

        public DownCompleteReceiver(long enqueueId, String apkPath, String apkName, boolean isVerify,
                                    String md5, String sign) {
            super();
            this.enqueueId = enqueueId;
            this.apkPath = apkPath;
            this.apkName = apkName;
            this.verifyRequired = isVerify;
            this.md5 = md5;
            this.sign = sign;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "onReceive, getAction = " + intent.getAction());

            if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                LogUtils.debug(TAG, "onReceive, downloadApkId = " + downloadApkId + ", enqueueId = " + enqueueId);
                if (enqueueId == downloadApkId) {
                    String filePath = apkPath + File.separator + apkName;

                    LogUtils.debug(TAG, "onReceive, filePath = " + filePath);

                    File file = new File(filePath);
                    // A failed or removed download leaves no file, so only an error is logged; the
                    // receiver is still unregistered below.
                    if (file.exists()) {
                        if (verifyRequired) {
                            // An empty MD5 or signature result from ApkVerifier counts as a failed
                            // check.
                            String MD5 = ApkVerifier.getFileMd5(file);
                            String localSign = ApkVerifier.getAppSignature(context);
                            String downApkSign = ApkVerifier.getApkSignature(file.getPath());

                            // Installation requires all of the following: a non-empty MD5 equal to
                            // md5 ignoring case, both signatures readable, and the installed app's
                            // signature equal to both the downloaded APK's signature and sign. Any
                            // failed check deletes the file instead.
                            if (!TextUtils.isEmpty(MD5) && MD5.equalsIgnoreCase(md5)) {
                                if (!(TextUtils.isEmpty(localSign) || TextUtils.isEmpty(downApkSign))) {
                                    if (localSign.equals(downApkSign) && localSign.equals(sign)) {
                                        LogUtils.debug(TAG, "onReceive, download file is verify!");
                                        AppUpdateHelper.installApk(context, file);
                                    } else {
                                        // 文件非法删除
                                        LogUtils.error(TAG, "onReceive, download file is not verify!");
                                        file.delete();
                                    }
                                } else {
                                    // 签名无法读取，文件删除
                                    LogUtils.error(TAG, "onReceive, download file signature unavailable!");
                                    file.delete();
                                }
                            } else {
                                // 文件非法删除
                                LogUtils.error(TAG, "onReceive, download file is not verify!");
                                file.delete();
                            }
                        } else {
                            AppUpdateHelper.installApk(context, file);
                        }
                    } else {
                        LogUtils.error(TAG, "onReceive, download file failed!");
                    }

                    // Runs for the matching id whatever the outcome, so the receiver stops
                    // listening once its download has been handled.
                    UpdateAppManager.this.unregisterReceiver(context, enqueueId);
                }
            }
        }
    }
}
