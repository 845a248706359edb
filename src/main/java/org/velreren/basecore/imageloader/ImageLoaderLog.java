/*
 * Formats and prints image loader log lines under one fixed Android log tag, filtering by a
 * minimum priority that starts at WARN. Each public method checks the priority first, then format
 * joins a bracketed caller tag with the message pieces.
 */
package org.velreren.basecore.imageloader;

import android.util.Log;

/**
 * 图片加载库的Log系统
 */
public class ImageLoaderLog {
    private static final String IMAGE_TAG = "ImageLoader";

    private static int level = Log.WARN;

    public static int getLevel() {
        return level;
    }

    /**
     * Android priorities rise from VERBOSE to ERROR, so at the default WARN only warn and error
     * lines print.
     */
    private static boolean isLoggable(int level) {
        return level >= getLevel();
    }

    /**
     * 将tag和消息合并为一条Log
     */
    private static String format(String tag, Object... message) {
        // Pieces are joined with no separator, so format("A", "count=", 5) gives "[A]:count=5".
        StringBuilder builder = new StringBuilder(10);
        builder.append("[").append(tag).append("]").append(":");
        if (message != null && message.length > 0) {
            for (Object obj : message) {
                // A Throwable adds a new line and its full stack trace in place of its message.
                if (obj instanceof Throwable) {
                    builder.append("\n").append(Log.getStackTraceString((Throwable) obj));
                } else if (obj instanceof String) {
                    builder.append((String) obj);
                } else {
                    if (obj != null) {
                        builder.append(obj.toString());
                    } else {
                        // A null piece prints as the text null rather than being skipped.
                        builder.append("null");
                    }
                }
            }
        }
        return builder.toString();
    }

    public static void verbose(String tag, Object... message) {
        if (isLoggable(Log.VERBOSE)) {
            Log.println(Log.VERBOSE, IMAGE_TAG, format(tag, message));
        }
    }

    public static void debug(String tag, Object... message) {
        if (isLoggable(Log.DEBUG)) {
            Log.println(Log.DEBUG, IMAGE_TAG, format(tag, message));
        }
    }

    public static void info(String tag, Object... message) {
        if (isLoggable(Log.INFO)) {
            Log.println(Log.INFO, IMAGE_TAG, format(tag, message));
        }
    }

    public static void warn(String tag, Object... message) {
        if (isLoggable(Log.WARN)) {
            Log.println(Log.WARN, IMAGE_TAG, format(tag, message));
        }
    }

    public static void error(String tag, Object... message) {
        if (isLoggable(Log.ERROR)) {
            Log.println(Log.ERROR, IMAGE_TAG, format(tag, message));
        }
    }
}
