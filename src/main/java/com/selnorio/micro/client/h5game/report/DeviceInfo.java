package com.selnorio.micro.client.h5game.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts the page asks for through getNativeValue. A fact the device can't give (no
 * permission, no network, no fix) is "".
 */
public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVendor() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Width x height in pixels, e.g. "1080x1920". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getUdid(Context context) {
        return UuidUtil.getUuid(context);
    }

    /** "wifi", "mobile" or another type name in lower case; "" when offline. */
    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Type names such as "WIFI" become "wifi".
        return info.getTypeName().toLowerCase();
    }

    /** "latitude,longitude" of the last known fix, "" without one or without the permission. */
    public static String getGps(Context context) {
        // Either location permission is enough; with neither, no provider is queried.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "";
        }
        // Only enabled providers, in the order the system lists them; the first with a cached fix
        // wins, and no new fix is requested.
        for (String provider : lm.getProviders(true)) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "," + location.getLongitude();
                }
            } catch (SecurityException e) {
                // Permission can be revoked between the check and this call; the first refusal
                // ends the search with "".
                return "";
            }
        }
        return "";
    }

    /** The facts above as one JSON object, for an ad SDK running in the page. */
    public static String getInfoForAdSdk(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("os_version", getOsVersion());
            json.put("vendor", getVendor());
            json.put("manufacturer", getManufacturer());
            json.put("model", getModel());
            json.put("screen_size", getScreenSize(context));
            json.put("udid", getUdid(context));
            json.put("network", getNetwork(context));
            json.put("gps", getGps(context));
        } catch (JSONException e) {
            // If a put throws, the keys added before it are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
