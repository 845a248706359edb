/*
 * Builds flat string maps for two statistics events, web view usage and a runtime install, and
 * adds app and device fields to each. It then turns each map into JSON, logs it and queues it with
 * StatUploadManager under the event name. The int constants are the usage states and error codes
 * carried in these events.
 */
package com.iqiyi.falcon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.falcon.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUpload {

    private static final String TAG = "StatUpload";

    public static final int NO_FALCON_FOUND = -1;
    public static final int USE_NO_FALCON = 0;
    public static final int USE_FALCON_BUILTIN = 1;
    public static final int USE_FALCON_INSTALLED = 2;
    public static final int USE_FALCON_DOWNLOADED = 3;
    public static final int USE_FALCON_NOT_UPGRADED = 4;
    public static final int USE_FALCON_SHARED = 5;

    /**
     * 安装阶段部分错误码
     */
    public static final int ERR_INSTALL_DOWNLOAD_FAILED = -100;
    public static final int ERR_INSTALL_DOWNLOAD_IO_EXCEPTION = -101;
    public static final int ERR_INSTALL_DOWNLOAD_ERROR_RESP = -102;
    public static final int ERR_INSTALL_DOWNLOAD_CHECKSUM = -103;
    public static final int ERR_INSTALL_CHECK_UPDATE_INFO = -120;

    //extraction error code
    public static final int ERR_INSTALL_EXTRACT_FAILED = -200;
    public static final int ERR_INSTALL_EXTRACT_7Z_FAILED = -201;
    public static final int ERR_INSTALL_EXTRACT_EXCEPTION = -202;
    public static final int ERR_INSTALL_VERIFY_MANIFEST_FAILED = -203;
    public static final int ERR_INSTALL_VERIFY_PACKAGE_NO_INFO = -204;
    public static final int ERR_INSTALL_VERIFY_PKG_SIG_EXCEPTION = -205;
    public static final int ERR_INSTALL_VERIFY_PKG_SIG_NOT_MATCH = -206;
    public static final int ERR_INSTALL_VERIFY_HAS_UNSIGNED_FILES = -207;
    public static final int ERR_INSTALL_VERIFY_JAR_SIG_NOT_MATCH = -208;

    public static final int ERR_INSTALL_WRITE_PROPS_EXCEPTION = -220;

    //patch error code
    public static final int ERR_INSTALL_PATCH_EXCEPTION = -209;
    public static final int ERR_INSTALL_PATCH_EMPTY_LIST = -210;
    public static final int ERR_INSTALL_PATCH_FAILED_ON_FILE = -211;
    public static final int ERR_INSTALL_EXTRACT_TIMEOUT = -212;
    public static final int ERR_INSTALL_PATCH_OLD_FILE_NOT_EXIST = -213;
    public static final int ERR_INSTALL_PATCH_SHA_CHECK_OLD = -214;
    public static final int ERR_INSTALL_PATCH_NEW_FILE_NOT_EXIST = -215;
    public static final int ERR_INSTALL_PATCH_SHA_CHECK_NEW = -216;

    public static final int ERR_INSTALL_FSHELPER_SO_INEXIST = -217;


    /**
     * sync preparation 阶段错误码
     */
    public static final int ERR_DOWNLOADED_USE_FAILED = -200;
    public static final int ERR_DOWNLOADED_USE_NO_MATCH_SO = -201;
    public static final int ERR_DOWNLOADED_USE_NO_LIB_FOLDER = -202;
    public static final int ERR_DOWNLOADED_USE_NO_FALCON_APK = -203;
    public static final int ERR_DOWNLOADED_USE_CPU_NOT_MATCH = -204;


    public static final int ERR_FALCON_LOAD_ADR_BELOW_ICS = -301;
    public static final int ERR_FALCON_LOAD_EMPTY_RUNTIME_INFO = -302;
    public static final int ERR_FALCON_LOAD_EXCEPTION = -303;
    public static final int ERR_FALCON_LOAD_FAILED = -300;
    public static final int ERR_FALCON_LOAD_CREATE_INSTANCE_FAILED = -304;


    /**
     * These values repeat the download codes (-100 to -102), so read them together with the
     * install phase they came from.
     */
    public static final int ERR_POST_INSTALL_FAILED = -100;
    public static final int ERR_POST_INSTALL_READ_PROP = -101;
    public static final int ERR_POST_INSTALL_INVALID_VERSION = -102;
    public static final int ERR_POST_INSTALL_NO_PROP_FILE = -103;
    public static final int ERR_POST_INSTALL_NO_MATCH_SO = -104;
    public static final int ERR_POST_INSTALL_NO_LIB_FOLDER = -105;
    public static final int ERR_POST_INSTALL_NO_FALCON_APK = -106;
    public static final int ERR_POST_INSTALL_RENAME_FAILED = -107;
    public static final int ERR_POST_INSTALL_DELETE_OLD_INSTALLATION_FAILED = -108;
    public static final int ERR_POST_INSTALL_VERSON_NOT_MATCH_APK = -109;
    public static final int ERR_POST_INSTALL_CPU_NOT_MATCH = -110;


    public static final int ERR_POST_INSTALL_LAST_ERRCODE = -199;


    /**
     * The app context comes from the web view; RuntimeManager supplies the installed version code,
     * the runtime state, the last load error and its message, and Upload later drops a null or
     * empty message.
     */
    public static void uploadFalconUsage(WebView webView) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ev", "usage");
        Context ctx = webView.getContext().getApplicationContext();
        fillAppInfo(ctx, map);
        fillDeviceInfo(ctx, map);

        map.put("core", String.valueOf(VersionUtils.getCoreVersion(webView)));
        map.put("sdk", String.valueOf(VersionUtils.getSDKVersion(null)));

        RuntimeManager rm = RuntimeManager.getInstanceFromApp(null);
        map.put("exist", String.valueOf(rm.getInstalledVersionCode()));
        map.put("stat", String.valueOf(rm.getRuntimeStat()));
        map.put("err", String.valueOf(rm.getLoadError()));
        String msg = rm.getErrMessage();
        map.put("msg", msg);

        Upload(ctx, "usage", map);
    }

    /**
     * from and to go out as oldver and newver; Upload leaves any null or empty string, such as msg
     * or dlstat, out of the JSON.
     */
    public static void uploadFalconInstall(Context ctx, int from, int to, int mode, int err, String msg, String dlstat) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ev", "install");
        Context appCtx = ctx.getApplicationContext();
        fillAppInfo(appCtx, map);
        fillDeviceInfo(appCtx, map);

        map.put("dlstat", dlstat);
        map.put("err", String.valueOf(err));
        map.put("msg", msg);
        map.put("sdkver", String.valueOf(VersionUtils.getSDKVersion(null)));
        map.put("oldver", String.valueOf(from));
        map.put("newver", String.valueOf(to));
        map.put("mode", String.valueOf(mode));

        Upload(ctx, "install", map);
    }


    private static void fillAppInfo(Context ctx, HashMap<String, String> map) {
        String pkg = ctx.getApplicationInfo().packageName;
        map.put("app", pkg);
        PackageManager pm = ctx.getPackageManager();

        try {
            // A missing package only logs the stack trace and leaves appver out; a null
            // versionName is also dropped later.
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            if (pi != null) {
                map.put("appver", pi.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private static void fillDeviceInfo(Context ctx, HashMap<String, String> map) {
        map.put("adr", String.valueOf(Build.VERSION.SDK_INT));
        map.put("model", android.os.Build.MODEL);
        // The IMEI may be empty, and then Upload omits it; the UUID is the persisted one, so it
        // repeats across every event from the same install.
        map.put("imei", DeviceUtils.getIMEI(ctx));
        map.put("uuid", DeviceUtils.getOrCreateUUID(ctx));
        // A new formatter on each call keeps the thread-unsafe SimpleDateFormat from being shared;
        // the pattern gives year.month.day hour:minute:second in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
        map.put("date", df.format(new Date()));
        map.put("network", DeviceUtils.getCurrentNetwork(ctx));
    }

    private static void Upload(Context ctx, String eventName, HashMap<String, String> map) {
        JSONObject data = new JSONObject();
        // HashMap order is unspecified, so the JSON key order varies; entries with an empty key or
        // value are skipped, not sent as empty strings.
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                try {
                    data.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // The indent of four only makes the debug log readable; the queued object is
            // unaffected.
            Log.d(TAG, "upload stat: " + data.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This method only queues the event; sending it is up to StatUploadManager.
        StatUploadManager.getInstance(ctx).queueStatData(eventName, data);
    }
}
