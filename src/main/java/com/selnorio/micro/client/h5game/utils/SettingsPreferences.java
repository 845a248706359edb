/*
 * Wraps one SharedPreferences file per name, with typed getters and setters that ignore a null or
 * empty key. getInstance keeps wrappers in a static HashMap keyed by preference name, so later
 * calls with the same name reuse the first wrapper. Each wrapper holds a single Editor, and every
 * put commits synchronously.
 */
package com.selnorio.micro.client.h5game.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作SharedPreferences，按名称缓存实例并读写各种类型的设置值
 */
public class SettingsPreferences {

    public static final String PREFERENCE_NAME = "SETTING";
    public static final String ISNOTSILENCELOGIN = "isNotSilenceLogin";
    public static final String DEVICEID = "deviceid";
    public static final String UUID = "UUID";
    public static final String RANDOM = "RANDOM";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static class InstanceCache {
        public static Map<String, SettingsPreferences> instances = new HashMap<String, SettingsPreferences>();
    }

    /**
     * The context is used only the first time a name is seen; later calls return the cached
     * wrapper and ignore it.
     */
    public static SettingsPreferences getInstance(Context context, String preferenceName) {
        if (!InstanceCache.instances.containsKey(preferenceName)) {
            InstanceCache.instances.put(preferenceName, new SettingsPreferences(context,
                    preferenceName));
        }
        return InstanceCache.instances.get(preferenceName);
    }

    public SettingsPreferences(Context context, String preference) {
        prefs = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        // The same Editor serves every put, and each put commits at once, so the value is written
        // before the put returns.
        editor = prefs.edit();
    }

    /**
     * A null or empty key and a missing key both read as null.
     */
    public String getString(String key) {
        if (key == null || key.equals("")) {
            return null;
        }
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        if (key == null || key.equals("")) {
            return;
        }
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        if (key == null || key.equals("")) {
            return;
        }
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 both for an empty key and for a missing one, so a stored 0 cannot be told apart
     * from no value.
     */
    public int getInt(String key) {
        if (key == null || key.equals("")) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }


    public void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) return;
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Likewise false covers an empty key, a missing key and a stored false.
     */
    public boolean getBoolean(String key) {
        return !TextUtils.isEmpty(key) ? prefs.getBoolean(key, false) : false;
    }

}
