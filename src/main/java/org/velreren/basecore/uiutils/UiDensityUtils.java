package org.velreren.basecore.uiutils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.baselib.utils.display.DisplayUtils;

/**
 * basecore's names for the density and inflation helpers of {@link DisplayUtils}.
 */
public class UiDensityUtils extends DisplayUtils {

    /**
     * Converts dp to pixels without a context, at the application's (or the system's) density.
     */
    public static int dpToPx(float dp) {
        return dipToPxFallback(dp);
    }

    /**
     * Forwards unchanged to the inherited inflate, so both names behave the same.
     */
    public static View inflateView(Context context, int resourceId, ViewGroup parent) {
        return inflate(context, resourceId, parent);
    }
}
