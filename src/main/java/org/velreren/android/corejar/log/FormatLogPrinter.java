/*
 * Overrides each of the five levels to append caller frames to the message, then defers to
 * AndroidLogPrinter with the same tag and args. withStack walks the current thread's stack from
 * the innermost frame outward. It skips frames whose class name starts with "java.lang.Thread" or
 * contains "Log", and adds up to methodCount frames as "\n\tat" lines.
 */
package org.velreren.android.corejar.log;

/**
 * A printer that appends the calling stack, methodCount frames deep, to each message; it keeps
 * AndroidLogPrinter's mapping of levels to the system log.
 */
public class FormatLogPrinter extends AndroidLogPrinter {

    /**
     * Zero by default, so messages pass through unchanged until setMethodCount is called.
     */
    private int methodCount = 0;

    public void setMethodCount(int methodCount) {
        this.methodCount = methodCount;
    }

    @Override
    public void verbose(String tag, String message, Object... args) {
        super.verbose(tag, withStack(message), args);
    }

    @Override
    public void debug(String tag, String message, Object... args) {
        super.debug(tag, withStack(message), args);
    }

    @Override
    public void info(String tag, String message, Object... args) {
        super.info(tag, withStack(message), args);
    }

    @Override
    public void warn(String tag, String message, Object... args) {
        super.warn(tag, withStack(message), args);
    }

    @Override
    public void error(String tag, String message, Object... args) {
        super.error(tag, withStack(message), args);
    }

    private String withStack(String message) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder(message);
        int printed = 0;
        // Example: with methodCount 2, the first two frames that survive the filter are appended
        // and the walk stops. With a count of zero or less, the loop never runs.
        for (int i = 0; i < stack.length && printed < methodCount; i++) {
            String className = stack[i].getClassName();
            // The "Log" test also drops this printer's own frames and those of CoreLog and
            // Logger2, along with any other class whose name contains "Log".
            if (className.startsWith("java.lang.Thread") || className.contains("Log")) {
                continue;
            }
            sb.append("\n\tat ").append(stack[i]);
            printed++;
        }
        return sb.toString();
    }
}
