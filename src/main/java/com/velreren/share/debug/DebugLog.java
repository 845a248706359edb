/*
 * Sends debug log lines to the DebugLogger from the ShareDelegate config, and does nothing when no
 * logger is set or the logger reports itself disabled.
 */
package com.velreren.share.debug;

import com.velreren.share.delegate.DebugLogger;
import com.velreren.share.delegate.ShareDelegate;

public class DebugLog {
    public static void log(String tag, String text) {
        if (isEnabled()) {
            DebugLogger debugLog = ShareDelegate.getInstance().getDebugLogger();
            if (debugLog != null) {
                debugLog.log(tag, text);
            }
        }
    }

    public static boolean isEnabled() {
        DebugLogger debugLog = ShareDelegate.getInstance().getDebugLogger();
        return debugLog != null && debugLog.isEnabled();
    }
}
