/*
 * Holds a preallocated StringBuilder sized to the given capacity, a length limit of twenty times
 * that capacity, and a tag.
 */
package com.velreren.baselib.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a StringBuilder together with its capacity, a length limit and a tag.
 */
public class ParamBuffer {
    private final StringBuilder buffer;
    private int capacity;
    private int maxLength;
    private String tag;
    private boolean enabled = false;

    private static Map<String, Object> cache;

    public ParamBuffer(final int capacity, final String tag) {
        this.capacity = capacity;
        // For example, capacity 256 gives a limit of 5120 characters.
        maxLength = capacity * 20;
        buffer = new StringBuilder(capacity);
        this.tag = tag;
        // enabled starts false and the constructor does not change it before this check, so the
        // shared cache map is not created here.
        if (enabled) {
            if (cache == null) {
                cache = new HashMap<String, Object>();
            }
        }
    }
}
