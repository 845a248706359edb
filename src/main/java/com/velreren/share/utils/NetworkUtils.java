/*
 * Classifies the current connection into a NetworkStatus. getNetworkStatus first asks the
 * connectivity service for an available active network and reports WIFI for Wi-Fi. For any other
 * network it maps the telephony network type to a 2G, 3G or 4G bucket. getSimplifiedNetworkStatus
 * then folds 4G into 3G, so its callers see at most three mobile levels.
 */
package com.velreren.share.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.velreren.basecore.utils.NetworkStatus;

public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A network that exists but reports itself unavailable is handled like no network at
            // all.
            return info != null && info.isAvailable() ? info : null;
        } catch (Exception e) {
            // Any exception during the lookup also yields null, which getNetworkStatus turns into
            // OFF.
            return null;
        }
    }

    public static NetworkStatus getSimplifiedNetworkStatus(Context context) {
        NetworkStatus networkStatus = getNetworkStatus(context);
        if (networkStatus == NetworkStatus.MOBILE_4G) {
            networkStatus = NetworkStatus.MOBILE_3G;
        }
        return networkStatus;
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        NetworkStatus status;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            return NetworkStatus.OFF;
        }
        int type = networkInfo.getType();
        if (ConnectivityManager.TYPE_WIFI == type) {
            return NetworkStatus.WIFI;
        }
        // Any active network that is not Wi-Fi reaches this point, so it is classified by the
        // telephony network type whatever its own type is.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                status = NetworkStatus.MOBILE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                status = NetworkStatus.MOBILE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                status = NetworkStatus.MOBILE_2G;
                break;
            // Unlisted types, including unknown ones, count as 3G rather than OFF.
            default:
                status = NetworkStatus.MOBILE_3G;
        }
        return status;
    }
}
