/*
 * Checks whether the app currently holds a given permission, using the application instance as the
 * context, and logs each answer.
 */
package com.selnorio.micro.client.h5game.utils;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.selnorio.micro.client.h5game.MyApp;

public class PermissionUtils {
    public static final String TAG = "PermissionUtils";

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";


    /**
     * A null or empty name gives false without asking the system; otherwise only
     * PERMISSION_GRANTED counts as true.
     */
    public static boolean hasPermission(@NonNull String permission) {
        boolean hasPermission = false;
        if (!TextUtils.isEmpty(permission)) {
            hasPermission = (ContextCompat.checkSelfPermission(MyApp.getInstance(), permission) == PackageManager.PERMISSION_GRANTED);
            LogUtils.debug(TAG, permission + " had permission : " + hasPermission);
        }

        return hasPermission;
    }
}
