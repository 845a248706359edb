/*
 * Static facade over SharedPreferenceHelper that reads and writes string, int, long, float and
 * boolean values and removes keys. Every call first checks for a non-null context and a non-empty
 * key, then gets a helper from SharedPreferenceHelper.getInstance for a store name and forwards
 * the call to it. Overloads without a store name use the fixed store "default_sharePreference".
 * Overloads with a store name fall back to those default-store methods when the name is empty, and
 * also when the context is null or the key is empty. Put overloads without saveImmediately pass
 * false.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * This class help to manage sharePreference
 */
public class PreferenceUtils {
    /**
     * Same as the four-argument form with saveImmediately false. A null context or an empty key
     * makes the call do nothing.
     */
    public static void putString(Context context, String _key, String _value) {
        putString(context, _key, _value, false);
    }

    /**
     * Writes nothing unless the context is non-null and the key is non-empty. The value is passed
     * on as given, so a null or empty value still reaches the helper.
     */
    public static void putString(Context context, String _key, String _value, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(_key)) {
            // The helper is looked up again on every call and not kept in a field. A null helper
            // makes the call do nothing and raises no error.
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                helper.putString(_key, _value, saveImmediately);
            }
        }
    }

    /**
     * Short form that passes saveImmediately false to the four-argument putLong further down.
     */
    public static void putLong(Context context, String _key, long _value) {
        putLong(context, _key, _value, false);
    }

    /**
     * Returns _defaultValue unchanged when the context is null, the key is empty or no helper is
     * returned. Otherwise it returns whatever the helper gives for the key, with the same default
     * passed through.
     */
    public static float getFloat(Context context, String _key, float _defaultValue) {
        float result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null)
                result = helper.getFloat(_key, _defaultValue);
        }
        return result;
    }

    /**
     * Store-specific float read that falls back to the default store. Example: getFloat(ctx, "k",
     * 1.5f, "") reads "k" from "default_sharePreference".
     */
    public static float getFloat(Context context, String _key, float _defaultValue, String sharedPreferencesName) {
        float result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferencesName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null)
                result = helper.getFloat(_key, _defaultValue);
        } else {
            // This branch also runs for a null context or an empty key, but the default-store
            // overload checks those again and returns _defaultValue.
            result = getFloat(context, _key, _defaultValue);
        }
        return result;
    }

    /**
     * Writes to the default store only with a non-null context and a non-empty key.
     * saveImmediately is handed to the helper unchanged.
     */
    public static void putLong(Context context, String _key, long _value, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                helper.putLong(_key, _value, saveImmediately);
            }
        }
    }

    /**
     * Delegates with saveImmediately false, so it behaves like putInt(context, key, value, false).
     */
    public static void putInt(Context context, String _key, int _value) {
        putInt(context, _key, _value, false);
    }

    public static void putInt(Context context, String _key, int _value, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                helper.putInt(_key, _value, saveImmediately);
            }
        }
    }

    /**
     * Boolean writes have no short overload without saveImmediately for the default store. The
     * caller must always choose it here.
     */
    public static void putBoolean(Context context, String _key, boolean _value, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                helper.putBoolean(_key, _value, saveImmediately);
            }
        }
    }

    /**
     * The value written by putString is read back here. A null context, an empty key or a null
     * helper returns _defaultValue without touching storage.
     */
    public static String getString(Context context, String _key, String _defaultValue) {
        String result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                result = helper.getString(_key, _defaultValue);
            }
        }
        return result;
    }

    /**
     * Same guard and default handling as the other default-store getters. It reads the value that
     * putLong stored under the same key.
     */
    public static long getLong(Context context, String _key, long _defaultValue) {
        long result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                result = helper.getLong(_key, _defaultValue);
            }
        }
        return result;
    }

    public static int getInt(Context context, String _key, int _defaultValue) {
        int result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                result = helper.getInt(_key, _defaultValue);
            }
        }
        return result;
    }

    public static boolean getBoolean(Context context, String _key, boolean _defaultValue) {
        boolean result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, "default_sharePreference");
            if (helper != null) {
                result = helper.getBoolean(_key, _defaultValue);
            }
        }
        return result;
    }

    /**
     * Writes to the named store when the context, the name and the key are all valid. Otherwise it
     * hands the call to the default-store putInt, which ignores it if the context is null or the
     * key is empty.
     */
    public static void putInt(Context context, String _key, int value, String sharedPreferencesName, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(sharedPreferencesName) && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null) {
                helper.putInt(_key, value, saveImmediately);
            }
        } else {
            // An empty store name sends the value to "default_sharePreference", so a later read
            // must use the same fallback rule to find it.
            putInt(context, _key, value, saveImmediately);
        }
    }

    /**
     * Reads from the named store, or from the default store when the name is empty. Example:
     * getInt(null, "k", 5, "prefs") fails the first check, goes to the default-store overload and
     * returns 5.
     */
    public static int getInt(Context context, String _key, int _defaultValue, String sharedPreferencesName) {
        int result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(sharedPreferencesName) && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null) {
                result = helper.getInt(_key, _defaultValue);
            }
        } else {
            result = getInt(context, _key, _defaultValue);
        }

        return result;
    }

    /**
     * Named-store string write with saveImmediately false.
     */
    public static void putString(Context context, String _key, String value, String sharedPreferencesName) {
        putString(context, _key, value, sharedPreferencesName, false);
    }

    /**
     * When the name is empty, the value goes to the default store through the four-argument
     * putString. The same happens when the context is null or the key is empty, and there it is
     * dropped.
     */
    public static void putString(Context context, String _key, String value, String sharedPreferencesName, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferencesName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null) {
                helper.putString(_key, value, saveImmediately);
            }
        } else {
            putString(context, _key, value, saveImmediately);
        }
    }

    /**
     * Reads from the named store, or from the default store when the name is empty. _defaultValue
     * comes back when nothing can be read.
     */
    public static String getString(Context context, String _key, String _defaultValue, String sharedPreferencesName) {
        String result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferencesName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null) {
                result = helper.getString(_key, _defaultValue);
            }
        } else {
            result = getString(context, _key, _defaultValue);
        }
        return result;
    }

    /**
     * Named-store boolean write with saveImmediately false.
     */
    public static void putBoolean(Context context, String _key, boolean value, String sharedPreferencesName) {
        putBoolean(context, _key, value, sharedPreferencesName, false);
    }

    public static void putBoolean(Context context, String _key, boolean value, String sharedPreferencesName, boolean saveImmediately) {

        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferencesName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null)
                helper.putBoolean(_key, value, saveImmediately);
        } else {
            putBoolean(context, _key, value, saveImmediately);
        }
    }

    /**
     * Reads a boolean from the named store, falling back to getBoolean on the default store. The
     * fallback returns _defaultValue if the context or key is missing.
     */
    public static boolean getBoolean(Context context, String _key, boolean _defaultValue, String sharedPreferencesName) {
        boolean result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferencesName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null)
                result = helper.getBoolean(_key, _defaultValue);
        } else {
            result = getBoolean(context, _key, _defaultValue);
        }
        return result;
    }

    /**
     * Named-store long write. It falls back to the four-argument default-store putLong with the
     * same saveImmediately flag.
     */
    public static void putLong(Context context, String _key, long value, String sharedPreferencesName, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferencesName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null)
                helper.putLong(_key, value, saveImmediately);
        } else {
            putLong(context, _key, value, saveImmediately);
        }
    }

    /**
     * Reads a long from the named store, falling back to the default store under the same
     * conditions as the other named getters.
     */
    public static long getLong(Context context, String _key, long _defaultValue, String sharedPreferencesName) {
        long result = _defaultValue;
        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferencesName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferencesName);
            if (helper != null)
                result = helper.getLong(_key, _defaultValue);
        } else {
            result = getLong(context, _key, _defaultValue);
        }
        return result;
    }

    /**
     * Removes a key from the named store with saveImmediately false.
     */
    public static void removeKey(Context context, String _key, String sharedPreferenceName) {
        removeKey(context, _key, sharedPreferenceName, false);
    }

    /**
     * Removes the key through the helper's remove. An empty store name makes it remove from the
     * default store instead.
     */
    public static void removeKey(Context context, String _key, String sharedPreferenceName, boolean saveImmediately) {
        if (context != null && !TextUtils.isEmpty(_key) && !TextUtils.isEmpty(sharedPreferenceName)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(context, sharedPreferenceName);
            if (helper != null)
                helper.remove(_key, saveImmediately);
        } else {
            // The fallback passes on only the key and the flag. If the named store could not be
            // used, the key is removed from "default_sharePreference".
            removeKey(context, _key, saveImmediately);
        }
    }

    /**
     * Default-store removal. It does nothing for a null context or an empty key.
     */
    public static void removeKey(Context mContext, String _key, boolean saveImmediately) {
        if (mContext != null && !TextUtils.isEmpty(_key)) {
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(mContext, "default_sharePreference");
            if (helper != null)
                helper.remove(_key, saveImmediately);
        }
    }
}
