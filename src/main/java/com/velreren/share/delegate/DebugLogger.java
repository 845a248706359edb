/*
 * Logging hook supplied by the host; DebugLog checks its on/off switch and writes output through
 * it.
 */
package com.velreren.share.delegate;

/**
 * 调试日志接口
 */
public interface DebugLogger {
    boolean isEnabled();

    void log(String tag, String text);
}
