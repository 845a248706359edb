package com.velreren.baselib.common;

import org.velreren.android.corejar.log.CoreLog;

/**
 * Holds no state; each call asks CoreLog, so a change of the switch shows at once.
 */
public class DebugUtils {

    /**
     * Debug mode follows CoreLog's debug switch.
     */
    public static boolean isDebug() {
        return CoreLog.isDebug();
    }
}
