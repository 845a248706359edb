/*
 * Tagged log sink at three levels, supplied by Cable.createLogger.
 */
package com.iqiyi.cable.core;

public interface CableLogger {
    void debug(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);
}
