/*
 * Reports the feature as enabled only when the private mode equals 1.
 */
package org.velreren.basecore.feature;

/**
 * Feature的使能控制
 */
public class FeatureFlag {
    private static int mode; //1 表示启用

    @Deprecated
    public static boolean isEnabled(){
        return mode == 1;
    }
}
