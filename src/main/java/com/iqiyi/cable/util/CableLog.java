/*
 * Static logging front end: each call prefixes the tag with "Cable_", builds the message with
 * String.format, and passes both to a CableLogger obtained once from Cable.getInstance().
 * Cable.init must therefore have run before the first log call, or getInstance throws.
 */
package com.iqiyi.cable.util;

import android.util.Log;

import com.iqiyi.cable.CableConfig;
import com.iqiyi.cable.core.Cable;
import com.iqiyi.cable.core.CableLogger;

/**
 * logger
 */
public class CableLog {

    private CableLog() {
    }

    private static volatile CableLogger logger;

    /**
     * Double-checked locking on the volatile field, so createLogger runs only once even if several
     * threads log for the first time together.
     */
    private static CableLogger getLogger() {
        if (null == logger) {
            synchronized (CableLog.class) {
                if (null == logger) {
                    logger = Cable.getInstance().createLogger();
                }
            }
        }
        return logger;
    }

    /**
     * 调试信息
     */
    public static void debug(String tag,String format, Object... args) {
        // Debug output is dropped until CableConfig.isReady() returns true; warn and error have no
        // such gate.
        if (CableConfig.isReady()) {
            getLogger().debug(buildTag(tag), String.format(format, args));
        }
    }

    /**
     * 警告信息
     */
    public static void warn(String tag, String format, Object... args) {
        getLogger().warn(buildTag(tag), String.format(format, args));
    }

    /**
     * 错误信息
     */
    public static void error(String tag,String format, Object... args) {
        getLogger().error(buildTag(tag), String.format(format, args));
    }

    private static String buildTag(String subTag) {
        // For example, subTag "Download" becomes "Cable_Download".
        return "Cable_" + subTag;
    }

    public static class LogcatLogger implements CableLogger {
        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void warn(String tag, String message) {
            Log.w(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            Log.e(tag, message);
        }
    }
}
