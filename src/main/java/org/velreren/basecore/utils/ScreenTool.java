/*
 * Screen-information helpers that each pass their argument straight to the method of the same name
 * in com.velreren.baselib.utils.display.ScreenUtils and return its result unchanged. No value is
 * cached or changed here, so every call reflects what ScreenUtils reports at that moment.
 */
package org.velreren.basecore.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Standard class of Get the device information
 *
 * @deprecated Use {@link com.velreren.baselib.utils.display.ScreenUtils} instead
 */
@Deprecated
public class ScreenTool {
    private static final String TAG = "ScreenTool";
    private static int screenWidthCache = 0;
    private static int screenHeightCache = 0;

    private static final int IMAGE_WIDTH = 220;
    private static final int IMAGE_HIGH = 124;


    /**
     * Width comes directly from ScreenUtils.getScreenWidth and is not cached in this class.
     */
    public static int getScreenWidth(Context context) {
        return com.velreren.baselib.utils.display.ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context mContext) {
        return com.velreren.baselib.utils.display.ScreenUtils.getScreenHeight(mContext);
    }

    public static int getScreenDensityDpi(Context mContext) {
        return com.velreren.baselib.utils.display.ScreenUtils.getScreenDensityDpi(mContext);
    }

    @Deprecated
    public static int getStatusBarHeight(Context context) {
        return com.velreren.baselib.utils.display.ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * Takes an Activity rather than a Context because the ScreenUtils call it forwards to needs
     * one.
     */
    public static int getContentHeight(Activity activity) {
        return com.velreren.baselib.utils.display.ScreenUtils.getContentHeight(activity);
    }

    public static boolean isFullScreen(Activity activity) {
        return com.velreren.baselib.utils.display.ScreenUtils.isFullScreen(activity);
    }

    /**
     * The activity must be non-null, as the annotation states. The answer is exactly what
     * ScreenUtils.isPad gives.
     */
    public static boolean isPad(@NonNull Activity activity) {
        return com.velreren.baselib.utils.display.ScreenUtils.isPad(activity);
    }

    public static boolean isNotchScreen(@NonNull Activity activity) {
        return com.velreren.baselib.utils.display.ScreenUtils.isNotchScreen(activity);
    }

    public static boolean isStatusBarVisible(Activity activity) {
        return com.velreren.baselib.utils.display.ScreenUtils.isStatusBarVisible(activity);
    }

    /**
     * Orientation is read anew from ScreenUtils on each call.
     */
    public static boolean isLandscape(@NonNull Activity activity) {
        return com.velreren.baselib.utils.display.ScreenUtils.isLandscape(activity);
    }
}
