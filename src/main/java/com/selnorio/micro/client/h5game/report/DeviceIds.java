/*
 * Builds one device identifier for reporting and caches it in a static field for the rest of the
 * process. The telephony device id is tried first, then an MD5 hex of the Wi-Fi MAC address, then
 * the id from UuidUtil. The MAC comes from WifiManager below API 23 and from the wlan0 network
 * interface on API 23 and above. getImei and getWifiMac use the application context from MyApp
 * when they are passed null.
 */
package com.selnorio.micro.client.h5game.report;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selnorio.micro.client.h5game.MyApp;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class DeviceIds {

    /**
     * Null or empty means no id has been resolved yet, so getDeviceId runs the whole lookup again;
     * once it holds a non-empty value, that value is returned on every later call.
     */
    private static String cachedDeviceId;

    public static String getDeviceId(Context context){
        // Each source is called twice, once to test it and once to store its result, so a source
        // is queried again before its value is cached.
        if(TextUtils.isEmpty(cachedDeviceId)){
            // The order sets the priority. The hashed MAC is tried only when the telephony id is
            // null or empty, and UuidUtil only when both are null or empty.
            if(!TextUtils.isEmpty(getImei(context))){
                    cachedDeviceId = getImei(context);
                } else if(!TextUtils.isEmpty(getHashedMac(context))){
                    cachedDeviceId = getHashedMac(context);
                 } else {
                     cachedDeviceId=getFallbackId(context);
                 }
         }
        return cachedDeviceId;
    }

    // Fallback id to be used for devices not being able to provide both Imei and mac address
    public static String getFallbackId(Context context) {
        return UuidUtil.getUuid(context);
    }

    /**
     * Any exception from TelephonyManager is logged and swallowed, for example a SecurityException
     * without phone-state permission, and the result stays "". getDeviceId itself can also return
     * null, so callers test with TextUtils.isEmpty.
     */
    public static String getImei(Context context) {
        if (context == null) {
            context = MyApp.getInstance().getApplicationContext();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            imei = tm.getDeviceId();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        return imei;
    }

    /**
     * Returns null when no MAC is available. Otherwise it returns the MD5 of the colon-separated
     * MAC text, so the raw address is not sent.
     */
    public static String getHashedMac(Context context) {
        if (TextUtils.isEmpty(getWifiMac(context)))
            return null;

        return md5(getWifiMac(context));
    }

    public static String getAndroidId(Context context) {
        String m_szAndroidID = "";
        // Appending to an empty string means a null ANDROID_ID becomes the text "null" rather than
        // null.
        m_szAndroidID += android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return m_szAndroidID;
    }

    /**
     * 获取wifimac地址 适配android 6.0及以上版本
     */
    public static String getWifiMac(Context context) {
        if (context == null) {
            if (MyApp.getInstance() == null || MyApp.getInstance().getApplicationContext() == null) {
                return "";
            }
            context = MyApp.getInstance().getApplicationContext();
        }
        String wifiMac = "";
        // From Android 6.0, WifiInfo.getMacAddress no longer gives the real hardware address, so
        // only older releases use this path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = null;
                if (wm != null) {
                    try {
                        wi = wm.getConnectionInfo();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                if (wi != null) {
                    wifiMac = wi.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // for api level >= 23
            try {
                // Every interface is scanned, and only the one named wlan0 (case-insensitive) is
                // used. If several match, the last one wins.
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        // A wlan0 interface with no hardware address ends the lookup. The finally
                        // block still decides the value that is returned.
                        if (macBytes == null) {
                            return null;
                        }
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon; six bytes
                            // give "AA:BB:CC:DD:EE:FF:" before the trailing colon is removed
                            // below.
                            res1.append(String.format("%02X:", b));
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        wifiMac = res1.toString();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            } finally {
                // A return in finally replaces the returns in try and catch. On this path the
                // result is therefore always a non-empty MAC or null, never "".
                if (TextUtils.isEmpty(wifiMac)) {
                    wifiMac = null;
                }
                return wifiMac;
            }
        }
        return wifiMac;

    }


    /**
     * Hashes the text in the platform default charset. It returns 32 lowercase hex characters, or
     * "" if the MD5 algorithm is unavailable.
     */
    public static String md5(String cipher_str) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(cipher_str.getBytes());
            byte[] mdbytes = md.digest();
            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so toHexString gives
                // "ff" and not "ffffffff".
                int temp = mdbytes[i] & 0xff;
                String hexString = Integer.toHexString(temp);
                // Single-digit values get a leading zero, for example 0x0A becomes "0a", so every
                // byte adds exactly two characters.
                if (temp <= 0x0f) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

}
