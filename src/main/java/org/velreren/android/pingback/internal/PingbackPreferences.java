/*
 * Reads integers from a private SharedPreferences file, opened lazily from the application context
 * on first use.
 */
package org.velreren.android.pingback.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PingbackPreferences {
    private static final String SHARED_PREF_NAME = "pb_preferences";

    private static volatile SharedPreferences preferences;

    private static void initPreferences(@NonNull Context context) {
        if (preferences == null) {
            Context appContext = context.getApplicationContext();
            preferences = appContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * A null context returns defValue without opening storage; the first non-null context opens
     * the file, which is then kept for all later calls.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (context != null) {
            initPreferences(context);
            return preferences.getInt(key, defValue);
        }
        return defValue;
    }
}
