/*
 * Hands out one StringBuilder per instance again and again, clearing it before each use and
 * shrinking it when it has grown too large. obtain returns the same object every time, so the
 * previous result must be finished before the next call. The class does not synchronize, which is
 * why the usage example keeps one instance per thread.
 */
package org.velreren.basecore.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 对stringBuilder进行重用
 * Usage :
 * <pre>
 * private static final ThreadLocal&lt;ReusableStringBuilder&gt; threadLocalBuilder = new ThreadLocal&lt;ReusableStringBuilder&gt;() {
 *     protected ReusableStringBuilder initialValue() {
 *         return createBuilder();
 *     }
 *
 *     protected ReusableStringBuilder createBuilder() {
 *         return new ReusableStringBuilder(256, :TAG:);
 *     }
 * };
 * </pre>
 */
@Deprecated
public class ReusableStringBuilder {
    private static Map<String, DebugInfo> debugInfos;

    private final StringBuilder builder;

    private String tag;

    private int initialCapacity;
    private int maxCapacity;
    private boolean debugEnabled = false;

    public ReusableStringBuilder(int capacity, String tag) {
        this.initialCapacity = capacity;
        // Capacity above which obtain shrinks the builder. Example: 256 gives 5120.
        this.maxCapacity = capacity * 20;
        this.builder = new StringBuilder(capacity);
        this.tag = tag;
        if (debugEnabled && debugInfos == null) {
            debugInfos = new HashMap<String, DebugInfo>();
        }
    }

    /**
     * Returns the shared builder with its length set to zero. Anything obtained earlier from this
     * instance is cleared by this call.
     */
    public StringBuilder obtain() {
        if (debugEnabled) {
            DebugInfo inf = debugInfos.get(tag);
            if (inf != null) {
                inf.usageCount++;
                inf.length += builder.length();
            } else {
                inf = new DebugInfo();
                inf.usageCount = 1;
                inf.length = builder.length();
                debugInfos.put(tag, inf);
            }
        }
        // shrink a builder that grew too large before reusing it
        if (builder.capacity() > maxCapacity) {
            // The length is set to initialCapacity before trimToSize, so trimming leaves room for
            // about the original capacity. Example: capacity 6000 > 5120, so it is trimmed down
            // toward 256.
            builder.setLength(initialCapacity);
            builder.trimToSize();
        }
        // Clears the contents on every call, whether or not the builder was shrunk.
        builder.setLength(0);
        return builder;
    }

    private static class DebugInfo {
        int usageCount;
        int length;

        @Override
        public String toString() {
            return "DebugInfo{" +
                    "len=" + length +
                    ", usageCount=" + usageCount +
                    '}';
        }

    }
}
