package org.velreren.android.pingback.error;

/**
 * Error Report interface.
 */
public interface ErrorReporter {

    /**
     * Report Error.
     */
    void reportError(String module, String msg, Throwable err, boolean dynamicTag, int tag);
}
