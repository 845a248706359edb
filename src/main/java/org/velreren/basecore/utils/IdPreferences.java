package org.velreren.basecore.utils;

import android.content.Context;

/**
 * The preference file that keeps the device ids apart from the other settings.
 */
public class IdPreferences {
    private static final String FILE_NAME = "id_preferences";

    public static String get(Context context, String key) {
        // A missing key gives "" rather than null.
        return SharedPreferenceHelper.getInstance(context, FILE_NAME).getString(key, "");
    }

    public static void put(Context context, String key, String value) {
        // Applied in the background, not committed.
        SharedPreferenceHelper.getInstance(context, FILE_NAME).putString(key, value, false);
    }
}
