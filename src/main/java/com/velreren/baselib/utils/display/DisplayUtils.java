package com.velreren.baselib.utils.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.baselib.common.DebugUtils;
import com.velreren.baselib.utils.ExceptionUtils;

public class DisplayUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    /**
     * Inflate layout xml to {@link android.view.View}
     *
     * @param context     The context to inflate layout xml
     * @param resourceId  The resource id of layout xml
     * @param parent      The parent view group
     * @return The inflated {@link android.view.View}
     */
    public static View inflate(Context context, int resourceId, ViewGroup parent) {
        View view = null;
        try {
            view = View.inflate(context, resourceId, parent);
        } catch (Throwable e) {
            if (DebugUtils.isDebug()) {
                ExceptionUtils.printStackTrace(e);
                throw new RuntimeException(e);
            }
        }
        return view;
    }

    /**
     * Converts dp to pixel.
     *
     * @param context current context associated with your resources values
     * @param dp the value in dp to be converted to pixel
     * @return dp in pixel
     */
    public static int dipToPx(@Nullable final Context context, final float dp) {
        if (context == null) {
            return DisplayUtils.dipToPxFallback(dp);
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for non-negative values, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Convert a dimension in dip to pixel, fallback to density from display metrics
     */
    public static int dipToPxFallback(final float dip) {
        final float density;
        if (appContext != null) {
            density = appContext.getResources().getDisplayMetrics().density;
        } else {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return (int) (dip * density + 0.5f);
    }
}
