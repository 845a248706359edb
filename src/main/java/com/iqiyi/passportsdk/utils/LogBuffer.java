/*
 * Keeps a bounded, in-memory list of timestamped log lines, shared through one lazily built
 * instance, next to static helpers that pass text to the core log and store nothing. append evicts
 * the oldest lines under a lock until both the count and character bounds allow one more line,
 * then stores the new one. toText and getLogs read under the same lock, and getLogs returns the
 * lines newest first.
 */
package com.iqiyi.passportsdk.utils;

import org.velreren.android.corejar.log.CoreLog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class LogBuffer {
    private static final String TAG = "PassportLog";
    /**
     * Character budget for all stored lines together, timestamps included: 20 × 1024 = 20480.
     */
    private static final int MAX_LENGTH = 20 * 1024;
    private static final int LIMIT_DEFAULT = 7;

    private int maxCount = LIMIT_DEFAULT;
    private int totalLength;

    private final ReentrantLock lock = new ReentrantLock();
    private final LinkedList<String> logQueue = new LinkedList<>();
    /**
     * SimpleDateFormat keeps internal state, so append uses it only while holding the lock.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("(HH:mm:ss)");
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile LogBuffer instance;

    public static LogBuffer getInstance() {
        if (instance == null) {
            synchronized (LogBuffer.class) {
                if (instance == null) {
                    instance = new LogBuffer();
                }
            }
        }
        return instance;
    }

    /**
     * Passes straight to the core log; nothing is stored in the buffer.
     */
    public static void log(String tag, String msg) {
        CoreLog.debug(tag, msg);
    }

    public static void logFormat(String tag, String format, Object... msg) {
        CoreLog.debug(tag, String.format(format, msg));
    }

    private LogBuffer() {
    }

    public void append(String log) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Eviction runs before the new line is added. With the default limit of 7, a full
            // queue drops one line and ends at 7 again. Because the size check comes first, the
            // total may end above MAX_LENGTH by up to the new line's length. An empty queue has
            // totalLength 0, so poll never runs on an empty list.
            while (logQueue.size() >= maxCount
                    || totalLength >= MAX_LENGTH) {
                String first = logQueue.poll();
                totalLength -= first.length();
            }
            String logStr = dateFormat.format(new Date()) + log;
            logQueue.offer(logStr);
            totalLength += logStr.length();
        } finally {
            lock.unlock();
        }
    }

    public String toText() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return logQueue.toString();
        } finally {
            lock.unlock();
        }
    }

    public LinkedList<String> getLogs() {
        LinkedList<String> copy = new LinkedList<>();
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            copy.addAll(logQueue);
        } finally {
            lock.unlock();
        }
        // Reversed outside the lock on the private copy, so callers get the newest line first and
        // may change the list freely.
        Collections.reverse(copy);
        return copy;
    }
}
