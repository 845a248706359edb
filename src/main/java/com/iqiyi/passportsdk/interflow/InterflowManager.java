package com.iqiyi.passportsdk.interflow;

import android.content.Context;
import android.content.pm.PackageManager;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * Interflow: signing in through the family's main video app (PassportUtils.QIYIYS) when it is
 * installed on the device and holds a signed-in account. Only another app can be asked; in the
 * main app itself interflow is off.
 */
public class InterflowManager {

    /**
     * Null until first looked up. It is never refreshed, so installing or removing the main app
     * later is not noticed.
     */
    private static volatile Boolean available;

    /** Looks up once, at the app's start, whether the main app is installed. */
    public static void init() {
        available = isInstalled(PassportManager.getApplicationContext());
    }

    public static boolean isInterflowAvailable(Context context) {
        // Lazy fallback when init has not run. Two threads may both look up, and both get the same
        // answer.
        if (available == null) {
            available = isInstalled(context);
        }
        return available && !isInterflowDisabled(context);
    }

    /** Whether this app is the main app itself, which has no one to ask. */
    public static boolean isInterflowDisabled(Context context) {
        return PassportUtils.QIYIYS.equals(context.getPackageName());
    }

    private static boolean isInstalled(Context context) {
        // A null context counts as not installed.
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(PassportUtils.QIYIYS, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
