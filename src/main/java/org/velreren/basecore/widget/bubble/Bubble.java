/*
 * Defines four int codes, 0 to 3, each under a numbered name and a matching corner-point alias,
 * plus two source-retained marker annotations, Quadrant and BasePoint, with no members.
 */
package org.velreren.basecore.widget.bubble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Bubble {
    public static final int ONE = 0;
    public static final int LEFT_TOP_POINT = ONE;
    public static final int TWO = 1;
    public static final int RIGHT_TOP_POINT = TWO;
    public static final int THREE = 2;
    public static final int LEFT_BOTTOM_POINT = THREE;
    public static final int FOUR = 3;
    public static final int RIGHT_BOTTOM_POINT = FOUR;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Quadrant {
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface BasePoint {
    }

}
