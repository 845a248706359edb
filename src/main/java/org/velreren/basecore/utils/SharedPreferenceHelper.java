/*
 * Caches one wrapper per preference file name and routes typed reads and writes through it.
 * getInstance opens the file in private mode and returns the same wrapper for every later call
 * with that name, whatever context is passed. Each put or remove edits one key and hands the
 * editor to save.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One helper per preference file; PreferenceUtils goes through it. A write is committed at once
 * when saveImmediately is set, else applied in the background.
 */
public class SharedPreferenceHelper {
    /**
     * Keyed by file name and touched only inside the synchronized getInstance; entries are never
     * removed, so each helper lives as long as the process.
     */
    private static final Map<String, SharedPreferenceHelper> instances = new HashMap<>();

    private final SharedPreferences preferences;

    private SharedPreferenceHelper(Context context, String name) {
        // The application context keeps a cached helper from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceHelper getInstance(Context context, String name) {
        SharedPreferenceHelper helper = instances.get(name);
        if (helper == null) {
            helper = new SharedPreferenceHelper(context, name);
            instances.put(name, helper);
        }
        return helper;
    }

    private void save(SharedPreferences.Editor editor, boolean saveImmediately) {
        // commit writes on the calling thread and returns a success flag that is dropped here;
        // apply queues the write and returns at once.
        if (saveImmediately) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void putString(String key, String value, boolean saveImmediately) {
        save(preferences.edit().putString(key, value), saveImmediately);
    }

    public void putInt(String key, int value, boolean saveImmediately) {
        save(preferences.edit().putInt(key, value), saveImmediately);
    }

    public void putLong(String key, long value, boolean saveImmediately) {
        save(preferences.edit().putLong(key, value), saveImmediately);
    }

    public void putBoolean(String key, boolean value, boolean saveImmediately) {
        save(preferences.edit().putBoolean(key, value), saveImmediately);
    }

    public void remove(String key, boolean saveImmediately) {
        save(preferences.edit().remove(key), saveImmediately);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }
}
