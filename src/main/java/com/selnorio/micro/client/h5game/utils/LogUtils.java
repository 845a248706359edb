package com.selnorio.micro.client.h5game.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Compile-time constant: when false, debug() calls compile to nothing and only error() reaches
     * logcat.
     */
    public static final boolean Debug = false;

    public LogUtils() {
    }

    /**
     * log信息。debug版本，可见
     *
     * @param tag 调试标签
     * @param log 调试信息
     */
    public static void debug(String tag, String log) {
        if (Debug) {
            Log.d(tag, log);
        }
    }

    /**
     * 错误log信息，总是可见
     *
     * @param tag 调试标签
     * @param log 调试信息
     */
    public static void error(String tag, String log) {
        // Not gated by Debug, so error messages appear in every build.
        Log.e(tag, log);
    }
}
