package org.velreren.context;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.utils.ApkUtil;
import org.velreren.context.device.QyIdProvider;

/**
 * App-wide context and device facts. {@code context} is set by the Application; {@code appContext}
 * is the application itself, known as soon as this class loads. The getters without a context
 * use {@code context} when set, else {@code appContext}. Values that need a permission the app
 * lacks come back as "".
 */
public class ContextHelper {
    private static final String TAG = "ContextHelper";

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    @SuppressLint("StaticFieldLeak")
    public static Context appContext = currentApplication();

    private static String processName;

    private static Context currentApplication() {
        try {
            // Any failure of the reflective call, including a failed cast, yields null rather than
            // an exception.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app;
        } catch (Exception e) {
            return null;
        }
    }

    private static Context anyContext() {
        if (context != null) {
            return context;
        }
        // The lookup is retried only while it is null. Once found, the application is kept.
        if (appContext == null) {
            appContext = currentApplication();
        }
        return appContext;
    }

    /**
     * The device's id (the Qiyi id: kept in preferences and a hidden file, built once from the
     * device's identifiers).
     */
    public static String getQiyiId() {
        return QyIdProvider.getQyId(anyContext());
    }

    /**
     * The id statistics send as the device id: the Qiyi id.
     */
    public static String getDeviceId() {
        return getQiyiId();
    }

    /**
     * The id statistics send as the (not signed-in) user: the Qiyi id.
     */
    public static String getUserId() {
        return getQiyiId();
    }

    /**
     * The Wi-Fi MAC address ("aa:bb:..."), or "" when the system does not give it.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0 is read. Bytes become lowercase hex pairs joined
                // by colons, so {0x0A, 0xAB} gives "0a:ab".
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    byte[] bytes = nif.getHardwareAddress();
                    if (bytes != null && bytes.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : bytes) {
                            if (sb.length() > 0) {
                                sb.append(':');
                            }
                            sb.append(String.format("%02x", b));
                        }
                        mac = sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            CoreLog.debug(TAG, "getMacAddress from interfaces: ", e);
        }
        // The WifiManager is asked only when the interfaces gave nothing and a context exists.
        if (TextUtils.isEmpty(mac) && context != null) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                mac = info == null ? null : info.getMacAddress();
            } catch (Exception e) {
                CoreLog.debug(TAG, "getMacAddress from wifi: ", e);
            }
        }
        return mac == null ? "" : mac;
    }

    /**
     * The app's version name, or "" when unknown.
     */
    public static String getVersion(Context context) {
        return ApkUtil.getVersionName(context);
    }

    private static TelephonyManager telephony(Context context) {
        // A missing context or the missing phone-state permission yields null, which callers turn
        // into "".
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The IMEI, or "" without the phone-state permission or a phone.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = telephony(context);
            if (tm != null) {
                // Android 8.0 (API 26) and later have getImei. Earlier versions use getDeviceId.
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            CoreLog.debug(TAG, "getImei: ", e);
        }
        return imei == null ? "" : imei;
    }

    /**
     * The OpenUDID: the system's ANDROID_ID, or "" when it has none.
     */
    @SuppressLint("HardwareIds")
    public static String getOpenUdid(Context context) {
        String id = null;
        try {
            // A null context throws here, and the exception is caught, giving "".
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            CoreLog.debug(TAG, "getOpenUdid: ", e);
        }
        return id == null ? "" : id;
    }

    /**
     * The wsc_st security parameter: the SIM card's serial number, or "".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWscStParam(Context context) {
        String serial = null;
        try {
            TelephonyManager tm = telephony(context);
            serial = tm == null ? null : tm.getSimSerialNumber();
        } catch (Exception e) {
            CoreLog.debug(TAG, "getWscStParam: ", e);
        }
        return serial == null ? "" : serial;
    }

    /**
     * The wsc_istr security parameter: the subscriber id (IMSI), or "".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWscIstrParam(Context context) {
        String imsi = null;
        try {
            TelephonyManager tm = telephony(context);
            imsi = tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            CoreLog.debug(TAG, "getWscIstrParam: ", e);
        }
        return imsi == null ? "" : imsi;
    }

    private static String getProcessName(Context context) {
        // Only a found name is cached. A null result is looked up again on the next call.
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
                if (infos != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        if (info.pid == pid) {
                            // Process ids are unique, so at most one entry matches.
                            processName = info.processName;
                        }
                    }
                }
            }
        }
        return processName;
    }

    /**
     * True in the process named after the package (the app's main process).
     */
    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // An unknown process name is treated as the main process.
        return name == null || TextUtils.equals(name, context.getPackageName());
    }

    /**
     * True in any of the app's other processes ("package:name").
     */
    public static boolean isSubProcess(Context context) {
        return !isMainProcess(context);
    }
}
