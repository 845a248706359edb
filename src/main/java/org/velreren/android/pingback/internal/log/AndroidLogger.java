/*
 * Forwards library log calls to android.util.Log at the matching level, joining the varargs parts
 * into one message string. Messages with several parts are built in a per-thread StringBuilder
 * that is reused from call to call, so threads logging at once never share a buffer. The debug
 * flag is a static field, so all instances share it; here it is only stored and reported, and no
 * log level checks it.
 */
package org.velreren.android.pingback.internal.log;

import android.util.Log;

import org.velreren.android.pingback.logger.PingbackLogger;

final class AndroidLogger implements PingbackLogger {

    /**
     * Each thread gets its own builder from initialValue on its first get, so buildMessage can
     * clear and reuse it without locking.
     */
    private static ThreadLocal<StringBuilder> threadLocalBuilder = new ThreadLocal<StringBuilder  >() {
        @Override protected StringBuilder initialValue() {
            return newBuilder();
        }

        protected StringBuilder newBuilder() {
            return new StringBuilder();
        }
    };

    private static boolean debugEnabled = false;

    private static void setDebugFlag(boolean isDebug) {
        debugEnabled = isDebug;
    }


    /**
     * Zero parts give "", and a single part goes through String.valueOf, so a lone null becomes
     * "null"; with more parts the null ones are skipped, e.g. ("a", null, 3) gives "a3".
     */
    private static String buildMessage(Object ...msg)  {
        String result;

        if (msg.length == 0) {
            result = "";
        } else if (msg.length == 1) {
            result = String.valueOf(msg[0]);
        } else {
            StringBuilder builder = threadLocalBuilder.get();
            // Falls back to a fresh builder if the thread-local yields none; otherwise it clears
            // the text left from this thread's previous message.
            if (builder == null) {
                builder = new StringBuilder();
            } else {
                builder.setLength(0);
            }

            for (Object obj : msg) {
                if (obj != null) {
                    // A part whose toString throws is logged through PingbackLog and left out, so
                    // the rest of the message is still built.
                    try {
                        builder.append(String.valueOf(obj));
                    } catch (Exception e) {
                        PingbackLog.errorThrowable("PingbackAndroidLogger", e);
                    }
                }
            }
            result = builder.toString();
        }
        return result;
    }

    @Override
    public void setDebugEnabled(boolean isDebug) {
        setDebugFlag(isDebug);
    }

    @Override
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void logVerbose(String tag, Object ...msg) {
        Log.v(tag, buildMessage(msg));
    }

    @Override
    public void logDebug(String tag, Object ...msg) {
        Log.d(tag, buildMessage(msg));
    }

    @Override
    public void logInfo(String tag, Object ...msg) {
        Log.i(tag, buildMessage(msg));
    }

    @Override
    public void logWarning(String tag, Object ...msg) {
        Log.w(tag, buildMessage(msg));
    }

    @Override
    public void logWarningThrowable(String tag, Throwable e) {
        Log.w(tag, e);
    }

    @Override
    public void logErrorThrowable(String tag, Throwable e) {
        // Logs a fixed "Error: " text with the throwable's stack trace.
        Log.e(tag, "Error: ", e);
    }

    @Override
    public void logError(String tag, Object ...msg) {
        Log.e(tag, buildMessage(msg));
    }
}
