package com.velreren.baselib.facade;

import org.velreren.android.corejar.log.CoreLog;

/**
 * A wrapper class for {@link CoreLog}.
 */
public class LogUtils {
    /**
     * Whether debug logging is on is decided entirely by CoreLog.
     */
    public static boolean isDebugEnabled() {
        return CoreLog.isDebug();
    }

    /**
     * The varargs reach CoreLog.debug as one array.
     */
    public static void logMessage(String tag, Object... msg) {
        CoreLog.debug(tag, msg);
    }

    public static void logError(String tag, String message) {
        CoreLog.error(tag, message);
    }

    public static void logWarning(String tag, String message) {
        CoreLog.warn(tag, message);
    }

}
