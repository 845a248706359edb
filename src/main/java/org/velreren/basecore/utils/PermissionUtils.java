/*
 * Answers whether the app holds a single permission by comparing the support library's check with
 * PERMISSION_GRANTED.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
