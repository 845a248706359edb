/*
 * Compares floats within an absolute tolerance of 0.00001, treating two NaNs as equal and NaN as
 * unequal to any number.
 */
package com.velreren.baselib.utils.math;

/**
 * A wrapper class for common float operations.
 */
public final class FloatUtils {
    private static final float EPSILON = 0.00001f;

    public static boolean floatsEqual(float a, float b) {
        if (Float.isNaN(a) || Float.isNaN(b)) {
            return Float.isNaN(a) && Float.isNaN(b);
        }

        return Math.abs(b - a) < EPSILON;
    }
}
