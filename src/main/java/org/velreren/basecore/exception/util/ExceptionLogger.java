/*
 * Reports a handled throwable through SimpleExceptionReporter with its module, tag, level and
 * message.
 */
package org.velreren.basecore.exception.util;

import org.velreren.basecore.exception.SimpleExceptionReporter;

public class ExceptionLogger {

    /**
     * 静默统计一些handled exception
     */
    public static void report(int level, String subModule, String tag, String msg, Throwable t) {
        // A call with a null throwable is dropped. Each other call creates a new reporter and
        // sends it at once.
        if (t != null) {
            SimpleExceptionReporter.create()
                    .setModule(subModule)
                    .setTag(tag)
                    .setLevel(level)
                    .setSeedAndRange(10, 100)
                    .setDesc(msg)
                    .setThrowable(t, true)
                    .report();
        }
    }
}
