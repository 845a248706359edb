/*
 * Reads and writes a few login-related flags and one timestamp in a single named preference file,
 * through the store that PassportManager provides. Every getter supplies a default (false for the
 * flags, 0 for the finger check time), so an unset key reads as off or never. Setters write the
 * value as given, with no checks.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.PassportManager;

public class LoginPrefs {

    /**
     * All keys share this file name, which keeps them apart from the app's other preferences.
     */
    private final static String PASSPORT_SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    private final static String KEY_FIDO_LOGIN = "fido_login";
    private final static String KEY_KEYSTORE_LOGIN = "keystore_login";
    private static final String KEY_CHECK_FINGER_TIME = "check_finger_time";
    private static final String KEY_PASSPORT_FINGER_SWITCH = "passport_finger_switch";
    private final static String KEY_RECORD_SYNC_COOKIE_RESULT = "KEY_RECORD_SYNC_COOKIE_RESULT";

    public static boolean isFidoLogin() {
        return PassportManager.getPreferenceStore().getBoolean(KEY_FIDO_LOGIN, false, PASSPORT_SP_NAME);
    }

    public static void setFidoLogin(boolean canLogin) {
        PassportManager.getPreferenceStore().putBoolean(KEY_FIDO_LOGIN, canLogin, PASSPORT_SP_NAME);
    }

    public static boolean isKeystoreLogin() {
        return PassportManager.getPreferenceStore().getBoolean(KEY_KEYSTORE_LOGIN, false, PASSPORT_SP_NAME);
    }

    public static void setKeystoreLogin(boolean canLogin) {
        PassportManager.getPreferenceStore().putBoolean(KEY_KEYSTORE_LOGIN, canLogin, PASSPORT_SP_NAME);
    }

    public static long getCheckFingerTime() {
        // 0 means no check time has been stored yet.
        return PassportManager.getPreferenceStore().getLong(KEY_CHECK_FINGER_TIME, 0L, PASSPORT_SP_NAME);
    }

    public static void setCheckFingerTime(long time) {
        PassportManager.getPreferenceStore().putLong(KEY_CHECK_FINGER_TIME, time, PASSPORT_SP_NAME);
    }

    public static void setSyncCookieResult(boolean result) {
        PassportManager.getPreferenceStore().putBoolean(KEY_RECORD_SYNC_COOKIE_RESULT, result, PASSPORT_SP_NAME);
    }

    public static boolean isSyncCookieResult() {
        return PassportManager.getPreferenceStore().getBoolean(KEY_RECORD_SYNC_COOKIE_RESULT, false, PASSPORT_SP_NAME);
    }
}
