package org.velreren.basecore.io.prefs;

import android.content.Context;

import org.velreren.basecore.utils.SharedPreferenceHelper;

/**
 * Preferences for large values (collected device data and the like), written in the background.
 * put uses the default file, get names its file.
 */
public class BigPreferences {
    public static final String DEFAULT_FILE = "default_sharePreference";
    private static BigPreferences instance;

    private final Context context;

    private BigPreferences(Context context) {
        // Kept as the application context so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized BigPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new BigPreferences(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        // Applied in the background: a get on the same file sees the value at once, but it may not
        // be on disk yet.
        SharedPreferenceHelper.getInstance(context, DEFAULT_FILE).putString(key, value, false);
    }

    /**
     * Reads fileName, which need not be DEFAULT_FILE, where put writes.
     */
    public String get(String key, String defaultValue, String fileName) {
        return SharedPreferenceHelper.getInstance(context, fileName).getString(key, defaultValue);
    }
}
