package com.velreren.baselib.utils.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen and window facts: sizes in pixels from the display metrics, status bar height, and the
 * state of an Activity's window.
 */
public class ScreenUtils {

    /**
     * Sizes come from the current display metrics, so width and height swap when the orientation
     * changes.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The system's status bar height in pixels, or 0 when the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the framework resources; an id of 0 means the resource does not
        // exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the window's content area as last laid out, 0 before the first layout.
     */
    public static int getContentHeight(Activity activity) {
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Large and extra-large screen layouts count as tablets.
     */
    public static boolean isPad(Activity activity) {
        // The mask keeps only the size bits. The sizes rise SMALL, NORMAL, LARGE, XLARGE, so >=
        // LARGE covers both of the last two.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the window reports a display cutout (API 28 and later; earlier systems report none).
     */
    public static boolean isNotchScreen(Activity activity) {
        // getDisplayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // The insets are null while the decor view is not attached, and that counts as no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static boolean isStatusBarVisible(Activity activity) {
        int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The bar is hidden if either the window flag or the view's SYSTEM_UI_FLAG_FULLSCREEN is
        // set.
        return !isFullScreen(activity) && (uiFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
