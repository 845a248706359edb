/*
 * Compares floats with a fixed absolute tolerance and treats two NaNs as equal, so computed values
 * can be matched without exact equality.
 */
package com.velreren.share.utils;

public final class FloatUtils {

    private static final float EPSILON = (float) 1.0E-5;

    /**
     * 两个浮点数之差小于EPSILON时视为相等，两个都为NaN时也视为相等
     */
    public static boolean isFloatEqual(float float1, float float2) {
        boolean isEqual = true;
        if (Float.isNaN(float1) || Float.isNaN(float2)) {
            return Float.isNaN(float1) && Float.isNaN(float2);
        }

        // The threshold is absolute. For example, 0.1 and 0.100009 match, but 0.1 and 0.10002 do
        // not.
        if (Math.abs(float2 - float1) < EPSILON) {
            isEqual = true;
        } else {
            isEqual = false;
        }
        return isEqual;
    }
}
