/*
 * Gathers device identifiers and hardware facts once into a process-wide singleton. getInstance
 * stores the Context in a static field before constructing, because every reader depends on it.
 * The constructor first settles a persistent device ID (preferences, then two encrypted files on
 * external storage, then a newly generated one) and writes it back to all three stores. It then
 * snapshots telephony, display, memory, CPU and network values into fields that the getters return
 * unchanged; most lookups catch and log their own exceptions.
 */
package com.sylaro.lib.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo{
    public static final String TAG = "BaseLib.devinfo";

    private static DeviceInfo instance = null;
    /**
     * Overwritten on every getInstance call, so readers use whichever Context was passed most
     * recently.
     */
    private static Context context = null;

    /**
     * Either restored from storage or generated with a one-letter prefix: I, A or H.
     */
    private String deviceId = "";
    private String hardwareId = "";
    private String model = "";
    private String osName = "";
    private String sdkVersion = "";
    private String language = "";
    private String simCountryIso = "";
    private String imei = "";
    private String imsi = "";
    private String simSerial = "";
    private String macAddress = "";
    private String cpuType = "";
    /**
     * Both memory values are in megabytes after the readers' integer division.
     */
    private long totalMemory = 0;
    private long availMemory = 0;
    private String line1Number = "";
    private int screenWidth;
    private int screenHeight;
    private float density;
    private boolean isSimReady;

    private DeviceInfo() {
        // readImei tests the imei field, which is still empty at this point, so the telephony
        // query runs here.
        imei = readImei();

        //读SharedPreferences下的device_id
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_qk", Context.MODE_PRIVATE);
        // A stored preference value wins; the files are consulted only when it is empty.
        deviceId = sharedPreferences.getString("device_id", "");

        //读外置存储器下的device_id
        String QKDir = Environment.getExternalStorageDirectory() + File.separator + "UcQkDir";

        if (TextUtils.isEmpty(deviceId)) {
            try {
                // The d_id file holds the encrypted bare ID; qk.dvid.txt holds an encrypted
                // "qkDvid:<id>" string.
                String tmpDeviceId = FileStore.read(QKDir, "d_id");
                if (!TextUtils.isEmpty(tmpDeviceId)) {
                    deviceId = AesCrypt.decrypt(tmpDeviceId, KeyProvider.getKey());
                }
                if (TextUtils.isEmpty(deviceId)) {
                    String tmpDvid = FileStore.read(QKDir, "qk.dvid.txt");
                    if (!TextUtils.isEmpty(tmpDvid)) {
                        String temp = AesCrypt.decrypt(tmpDvid, KeyProvider.getKey());
                        // Keeps the text after the first colon, e.g. "qkDvid:I123" gives "I123";
                        // with no colon indexOf returns -1, so the whole string is kept.
                        deviceId = temp.substring(temp.indexOf(":") + 1, temp.length());
                    }

                }
            } catch (Exception e) {
                // A read or decrypt failure is only logged, leaving deviceId empty so that
                // generation below takes over.
                DebugLog.debugThrowable(TAG, "init deviceID exception", e);
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId();
        }

        // Written back on every construction so the preference and both files hold the same ID;
        // commit writes synchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("device_id", deviceId);
        editor.commit();

        // Both files are rewritten in the formats the reading code above expects, encrypted with
        // the same key.
        FileStore.write(AesCrypt.encrypt(deviceId, KeyProvider.getKey()), QKDir, "d_id");
        FileStore.write(AesCrypt.encrypt("qkDvid:" + deviceId, KeyProvider.getKey()), QKDir, "qk.dvid.txt");

        // Kept apart from deviceId: this is the raw ANDROID_ID, or its telephony replacement.
        hardwareId = readAndroidId();

        try {
        	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();	//SIM的唯一标识
            simSerial = tm.getSimSerialNumber();
            // True only for SIM_STATE_READY; absent, locked or other states give false.
            isSimReady = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
            line1Number = tm.getLine1Number();
            simCountryIso = tm.getSimCountryIso();
        } catch (Exception e) {
            DebugLog.debugThrowable(TAG, "tm exception", e);
        }

        model = android.os.Build.MODEL;
        osName = "Android";
        sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        language = Locale.getDefault().getLanguage();
        macAddress = readMacAddress();
        cpuType = readCpuType();
        totalMemory = readTotalMemory();
        // Values are captured once here and never refreshed later.
        availMemory = readAvailMemory(context);
        //获取手机分辨率
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel sizes come from the default display as it is during construction.
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    /**
     * Creates the instance on first call only; later calls just replace the stored Context.
     */
    public static DeviceInfo getInstance(Context c) {
        context = c;
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Picks the first usable source: IMEI unless it is empty or starts with eight zeros, giving
     * "I"+IMEI; otherwise ANDROID_ID unless it is empty or equals one fixed rejected value, giving
     * "A"+id; otherwise "H"+fallback. Example: IMEI "00000000…" and ANDROID_ID "abc" yield "Aabc".
     */
    private String generateDeviceId() {
        String deviceId = "";
        String tmpID = readImei();
        if (TextUtils.isEmpty(tmpID) || tmpID.startsWith("00000000")) {
            try {
                tmpID = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                DebugLog.debugThrowable(TAG, "get Android_ID exception", e);
            }
            if (TextUtils.isEmpty(tmpID) || tmpID.equals("9774d56d682e549c")) {
                deviceId = "H" + generateFallbackId();
            } else {
                deviceId = "A" + tmpID;
            }
        } else {
            deviceId = "I" + tmpID;
        }

        return deviceId;
    }

    /**
     * Builds "35" followed by the last digit of each of six Build string lengths, e.g. a
     * 12-character BOARD adds "2", giving eight characters. The UUID takes that string's hashCode
     * and the serial's hashCode as its two halves, so the result repeats for the same build and
     * serial.
     */
    private static String generateFallbackId() {
        String m_szDevIDShort = "35" + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10;

        // Getting The Serial Number
        String serial = "serial";
        // If reflection fails, the literal "serial" stays in place and feeds the hash.
        try {
            serial = android.os.Build.class.getField("SERIAL").get(null)
                    .toString();
        } catch (Exception e) {
        }

        // Combine the build info and the serial into a UUID
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Starts from the IMEI cached in the "device_imei" preferences. The reflected getDeviceId call
     * (slot 0 on API 21 and later) runs only while the imei field is empty, and its result
     * replaces the cached value. A non-empty result is saved back. Any exception, including one
     * from inside the reflected call, is logged, and whatever was read before it is returned.
     */
    private String readImei() {
        String deviceIMEI = "";
        try {
            SharedPreferences iSp = context.getSharedPreferences("device_imei", Context.MODE_PRIVATE);
            deviceIMEI = iSp.getString("device_imei", "");

            if (TextUtils.isEmpty(imei)) {
                if (Build.VERSION.SDK_INT >= 21) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Method getImei = telephonyManager.getClass().getMethod("getDeviceId", int.class);
                    deviceIMEI = (String) getImei.invoke(telephonyManager, 0);
                } else {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Method getImei = tm.getClass().getMethod("getDeviceId");
                    deviceIMEI = (String) getImei.invoke(tm);
                }
            }

            if (!TextUtils.isEmpty(deviceIMEI)) {
                SharedPreferences.Editor iEditor = iSp.edit();
                iEditor.putString("device_imei", deviceIMEI);
                iEditor.commit();
            }

        } catch (Exception e) {
            DebugLog.debugThrowable(TAG, "get IMEI exception", e);
        }

        return deviceIMEI;
    }


    /**
     * Returns ANDROID_ID, except that the one fixed rejected value is swapped for the telephony
     * device ID.
     */
    private static String readAndroidId() {
        String tmpID = "";

        try {
            tmpID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DebugLog.debugThrowable(TAG, "get androidID exception", e);
        }

        if ("9774d56d682e549c".equals(tmpID) == true) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tmpID = tm.getDeviceId();
            } catch (Exception e) {
                DebugLog.debugThrowable(TAG, "get deviceID exception", e);
            }

        }

        return tmpID;
    }


    /**
     * Returns "" when there is no WifiManager, when the address is empty, or on any exception.
     */
    private static String readMacAddress() {
        try {
            //防止地址为null
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                String macAddress = info.getMacAddress();
                if (!TextUtils.isEmpty(macAddress)) {
                    return macAddress;
                }
            }
        } catch (Exception e) {
            DebugLog.debugThrowable(TAG, "wm exception", e);
        }
        return "";
    }

    /**
     * Reads only the first line of /proc/cpuinfo, drops its first two whitespace-separated tokens
     * and rejoins the rest with single spaces. Example: "Processor : AArch64 Processor rev 4"
     * gives "AArch64 Processor rev 4".
     */
    public String readCpuType() {
        String procCpuInfoPath = "/proc/cpuinfo";
        String cpuType = "";
        int i;
        try {
            FileReader fr = new FileReader(procCpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line = reader.readLine();
            String[] lines = line.split("\\s+");
            for (i = 2; i < lines.length; i++) {
                cpuType += lines[i];
                if (i < lines.length - 1)
                    cpuType += " ";
            }
            reader.close();
        } catch (Exception e) {
            DebugLog.debugThrowable(TAG, "cpuType exception", e);
        }
        return cpuType;
    }

    /**
     * Parses the first line of /proc/meminfo between ':' and the first 'k' as kilobytes and
     * divides by 1024. Example: "MemTotal: 3915128 kB" gives 3823. If reading fails, str2 stays
     * null, and the resulting exception in the parse block returns 0.
     */
    private static long readTotalMemory() {
        String str1 = "/proc/meminfo";
        String str2 = null;
        long memory;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader(str1);
            localBufferedReader = new BufferedReader(localFileReader, 8);
            str2 = localBufferedReader.readLine();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    DebugLog.debugThrowable(TAG, "total menory exception", e);
                }
            }
        }

        try {
            int beginIndex = str2.indexOf(':');
            int endIndex = str2.indexOf('k');
            str2 = str2.substring(beginIndex + 1, endIndex).trim();
            memory = Integer.parseInt(str2);
            memory = memory / 1024;
        } catch (Exception e) {
            memory = 0;
            DebugLog.debugThrowable(TAG, "total menory exception", e);
        }

        return memory;
    }

    /**
     * availMem is in bytes; dividing by 1048576 truncates to whole megabytes, e.g. 1610612736
     * gives 1536. Returns 0 on failure. It takes its own Context argument rather than the static
     * one.
     */
    public static long readAvailMemory(Context mContext) {
        long size = 0;
        try {
            ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            size = mi.availMem / (1024 * 1024);
        } catch (Exception e) {
            DebugLog.debugThrowable(TAG, "availMemory exception", e);
        }
        return size;
    }

    /**
     * Every getter returns the value captured during construction.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getModel() {
        return model;
    }

    public String getOsName() {
        return osName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * The default locale's language code at construction time, e.g. "en".
     */
    public String getLanguage2() {
        return language;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public String getImei() {
        return imei;
    }
    
    public String getImsi(){
    	return imsi;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isSimReady() {
        return isSimReady;
    }

    public String getLine1Number() {
        return line1Number;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getDensity() {
        return density;
    }
}
