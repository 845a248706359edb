/*
 * Routes every PingbackLogger call straight to CoreLog, so the pingback code's debug switch and
 * log output follow CoreLog's. The adapter keeps no state of its own.
 */
package org.velreren.android.pingback.defaults.logger;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.android.pingback.logger.PingbackLogger;

public class LoggerAdapter implements PingbackLogger {
    @Override
    public void setDebugEnabled(boolean isDebug) {
        CoreLog.setDebug(isDebug);
    }

    @Override
    public boolean isDebugEnabled() {
        return CoreLog.isDebug();
    }

    @Override
    public void logDebug(String tag, Object... log) {
        CoreLog.debug(tag, log);
    }

    @Override
    public void logWarning(String tag, Object... log) {
        CoreLog.warn(tag, log);
    }

    @Override
    public void logVerbose(String tag, Object... log) {
        CoreLog.verbose(tag, log);
    }

    @Override
    public void logInfo(String tag, Object... log) {
        CoreLog.info(tag, log);
    }

    @Override
    public void logErrorThrowable(String tag, Throwable ex) {
        // Both error variants, throwable and message, go to CoreLog.error, and both warning
        // variants go to CoreLog.warn; they differ only in argument type.
        CoreLog.error(tag, ex);
    }

    @Override
    public void logWarningThrowable(String tag, Throwable ex) {
        CoreLog.warn(tag, ex);
    }

    @Override
    public void logError(String tag, Object... log) {
        CoreLog.error(tag, log);
    }
}
