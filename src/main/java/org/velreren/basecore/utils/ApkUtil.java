/*
 * Looks up the running app's own package entry to report its version name.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApkUtil {

    /**
     * The app's version name, or "" when unknown.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data, since only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
