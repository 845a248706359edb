/*
 * Static entry point for library logging: each call is forwarded to the single current
 * PingbackLogger, which starts as an AndroidLogger and can be replaced. Setting the logger to null
 * silences every level, and isEnabled then reports false.
 */
package org.velreren.android.pingback.internal.log;

import org.velreren.android.pingback.logger.PingbackLogger;

public class PingbackLog {

    private static PingbackLogger logger = new AndroidLogger();

    public static final boolean ENABLE_DETAIL_LOG = true;

    /**
     * Passing null turns logging off rather than failing; every later call just skips the forward.
     */
    public static void setLogger(PingbackLogger logger) {
        PingbackLog.logger = logger;
    }

    /**
     * True only when a logger is set and it reports debug mode; FrequencyMonitor uses this to
     * decide whether to log detail and whether to sample its reports.
     */
    public static boolean isEnabled() {
        return logger != null && logger.isDebugEnabled();
    }

    public static void verbose(String tag, Object ...msg) {
        if (logger != null) {
            logger.logVerbose(tag, msg);
        }
    }

    public static void debug(String tag, Object ...msg) {
        if (logger != null) {
            logger.logDebug(tag, msg);
        }
    }

    public static void info(String tag, Object ...msg) {
        if (logger != null) {
            logger.logInfo(tag, msg);
        }
    }

    public static void warn(String tag, Object ...msg) {
        if (logger != null) {
            logger.logWarning(tag, msg);
        }
    }

    public static void warnThrowable(String tag, Throwable e) {
        if (logger != null) {
            logger.logWarningThrowable(tag, e);
        }
    }

    public static void error(String tag, Object ...msg) {
        if (logger != null) {
            logger.logError(tag, msg);
        }
    }

    public static void errorThrowable(String tag, Throwable e) {
        if (logger != null) {
            logger.logErrorThrowable(tag, e);
        }
    }
}
