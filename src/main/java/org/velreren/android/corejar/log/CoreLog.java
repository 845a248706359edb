package org.velreren.android.corejar.log;

import android.util.Log;

/**
 * The tree's logging front: each call takes a tag and message parts, which are joined into one
 * message only when debug logging is on; a Throwable among the parts adds its stack trace.
 * Output goes through Logger2 and its printers.
 */
public class CoreLog {

    /**
     * volatile, so a change made on any thread is seen by the next log call.
     */
    private static volatile boolean debug = false;

    private CoreLog() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void verbose(String tag, Object... parts) {
        // Joining happens only inside the check, so disabled logging does no string work.
        if (debug) {
            Logger2.verbose(tag, join(parts));
        }
    }

    public static void debug(String tag, Object... parts) {
        if (debug) {
            Logger2.debug(tag, join(parts));
        }
    }

    public static void info(String tag, Object... parts) {
        if (debug) {
            Logger2.info(tag, join(parts));
        }
    }

    public static void warn(String tag, Object... parts) {
        if (debug) {
            Logger2.warn(tag, join(parts));
        }
    }

    public static void error(String tag, Object... parts) {
        if (debug) {
            Logger2.error(tag, join(parts));
        }
    }

    static String join(Object... parts) {
        // A null varargs array logs as "null" instead of throwing.
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined with no separator, so ("a", 1) gives "a1". A Throwable starts a new
            // line with its stack trace, and a null part prints as "null".
            if (part instanceof Throwable) {
                sb.append('\n').append(Log.getStackTraceString((Throwable) part));
            } else {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
