/*
 * Immutable value holder for one console message: the constructor fixes text, source, line and
 * level, and the four getters return them unchanged.
 */
package com.iqiyi.falcon.webkit;

/** A message that a page wrote to its JavaScript console. */
public class ConsoleMessage {

    public enum MessageLevel { TIP, LOG, WARNING, ERROR, DEBUG }

    private final String mMessage;
    private final String mSourceId;
    private final int mLineNumber;
    private final MessageLevel mLevel;

    /**
     * No argument is checked, so a null text, source or level comes back out of its getter as
     * null.
     */
    public ConsoleMessage(String message, String sourceId, int lineNumber, MessageLevel level) {
        mMessage = message;
        mSourceId = sourceId;
        mLineNumber = lineNumber;
        mLevel = level;
    }

    public String message() {
        return mMessage;
    }

    public String sourceId() {
        return mSourceId;
    }

    public int lineNumber() {
        return mLineNumber;
    }

    public MessageLevel messageLevel() {
        return mLevel;
    }
}
