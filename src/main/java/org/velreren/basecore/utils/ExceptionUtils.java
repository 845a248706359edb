package org.velreren.basecore.utils;

import org.velreren.basecore.exception.SimpleExceptionReporter;

/**
 * basecore's name for {@link com.velreren.baselib.utils.ExceptionUtils}, with reporting added.
 */
public class ExceptionUtils extends com.velreren.baselib.utils.ExceptionUtils {
    private static final String MODULE = "basecore";

    /**
     * Reports a caught throwable under the given tag through {@link SimpleExceptionReporter}.
     */
    public static void report(Throwable throwable, String tag) {
        // Every report carries module "basecore"; the tag only separates callers within it.
        SimpleExceptionReporter.create()
                .setModule(MODULE)
                .setTag(tag)
                .setThrowable(throwable, true)
                .report();
    }
}
