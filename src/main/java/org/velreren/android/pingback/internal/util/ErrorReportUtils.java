/*
 * Forwards error reports to a process-wide ErrorReporter set through setReporter. Every overload
 * returns at once while no reporter is set, and the full overload supplies a default tag and a
 * placeholder exception before calling reportError.
 */
package org.velreren.android.pingback.internal.util;

import android.text.TextUtils;

import org.velreren.android.pingback.error.ErrorReporter;

public class ErrorReportUtils {

    /**
     * 默认TAG
     */
    private static final String TAG_DEFAULT = "PingbackManager_Default";
    private static ErrorReporter reporter;

    public static void setReporter(ErrorReporter errorReporter) {
        reporter = errorReporter;
    }

    public static void log(String tag, String msg, int percent) {
        if (reporter == null)
            return;

        // The new Exception records the caller's stack, and false is passed for the flag.
        log(tag, msg, new Exception(), false, percent);
    }

    public static void log(String tag, String msg, Throwable throwable, boolean t) {
        if (reporter == null)
            return;

        // This overload fixes percent at 10.
        log(tag, msg, throwable, t, 10);
    }

    public static void log(String tag, String msg, Throwable throwable, boolean t, int percent) {
        if (reporter == null)
            return;

        if (TextUtils.isEmpty(tag)) {
            tag = TAG_DEFAULT;
        }

        // A missing throwable is replaced by a placeholder exception, and the flag is forced to
        // false to match.
        if (throwable == null) {
            throwable = new Exception();
            t = false;
        }

        reporter.reportError(tag, msg, throwable, t, percent);
    }
}
