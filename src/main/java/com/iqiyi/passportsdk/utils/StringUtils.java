package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.velreren.basecore.utils.ApkUtil;

/**
 * Text and device helpers for the passport requests and statistics.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Whitespace counts as content here; isBlank rejects "  ".
        return str == null || str.length() == 0;
    }

    /** Whether str is null or holds only whitespace. */
    public static boolean isBlank(String str) {
        // trim drops only characters up to U+0020.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Whether phone is a number of the area: 11 digits starting with 1 for mainland China (86, or
     * no area given), 10 digits for Taiwan (886), and any run of digits elsewhere.
     */
    public static boolean isPhoneNumberValid(String areaCode, String phone) {
        if (isEmpty(phone)) {
            return false;
        }
        if (isEmpty(areaCode) || "86".equals(areaCode)) {
            // matches needs the whole string: "13812345678" passes, while "+8613812345678" or 12
            // digits do not.
            return phone.matches("1\\d{10}");
        }
        if ("886".equals(areaCode)) {
            return phone.matches("\\d{10}");
        }
        // Other areas take any number of digits, even one, but no '+', spaces or dashes.
        return phone.matches("\\d+");
    }

    /** str URL-encoded in UTF-8; null gives "". */
    public static String encoding(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+", not "%20".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this raw fallback is not reached in
            // practice.
            return str;
        }
    }

    public static String getVersionName(Context context) {
        return ApkUtil.getVersionName(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /** The type of the active network (ConnectivityManager.TYPE_*), -1 when there is none. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // -1 matches no ConnectivityManager.TYPE_* value.
        return info == null ? -1 : info.getType();
    }
}
