/*
 * Gathers device details for the statistics reports: the IMEI, the active network's type name, and
 * a random UUID that is created once and kept in private shared preferences, so it stays the same
 * across launches.
 */
package com.iqiyi.falcon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
    private static SharedPreferences sUUIDPref = null;
    private static final String UUID_PREF = "falcon_uuid";
    private static final String UUID_PREF_NAME = "uuid";

    public static String getIMEI(Context ctx) {
        // Stays empty when the telephony lookup throws, for example when the caller may not read
        // the device ID.
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Throwable e) {

        }
        return imei;
    }

    public static String getCurrentNetwork(Context ctx) {
        // Three outcomes: "unknown" if the lookup throws, "none" when there is no active network,
        // otherwise its type name such as "WIFI" or "MOBILE".
        String netName = "unknown";
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ani = cm.getActiveNetworkInfo();
            netName = ani != null ? ani.getTypeName() : "none";
        } catch (Throwable e) {
        }
        return netName;
    }


    /**
     * Synchronized so that two concurrent first calls cannot each create and store a different
     * UUID; the preferences handle is opened once and cached in sUUIDPref.
     */
    public synchronized static String getOrCreateUUID(Context ctx) {
        if (sUUIDPref == null) {
            sUUIDPref = ctx.getSharedPreferences(UUID_PREF, Context.MODE_PRIVATE);
        }
        String result = sUUIDPref.getString(UUID_PREF_NAME, "");
        if (TextUtils.isEmpty(result)) {
            result = UUID.randomUUID().toString();
            sUUIDPref.edit().putString(UUID_PREF_NAME, result).apply();
        }
        return result;
    }
}
