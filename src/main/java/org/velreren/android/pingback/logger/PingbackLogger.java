/*
 * Logging contract with a debug switch and a format-plus-arguments method for each level, plus
 * warning and error variants that take a message and a Throwable.
 */
package org.velreren.android.pingback.logger;

/**
 * A simple logger for Pingback.
 */
public interface PingbackLogger {

    void setDebugEnabled(boolean enable);

    boolean isDebugEnabled();

    void logInfo(String format, Object... args);

    void logDebug(String format, Object... args);

    void logVerbose(String format, Object... args);

    void logWarning(String format, Object... args);

    void logWarningThrowable(String message, Throwable e);

    void logError(String format, Object... args);

    void logErrorThrowable(String message, Throwable e);
}
