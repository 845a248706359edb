package org.velreren.basecore.widget;

import android.graphics.Bitmap;

import org.velreren.android.corejar.log.CoreLog;

/**
 * Helpers of ItemsFlowView: item scaling and the end-of-flow report.
 */
class ItemsFlowUtils {
    private static final String TAG = "ItemsFlowUtils";

    /**
     * Logs that the flow shown under key has run all its shows.
     */
    static void onFlowFinished(String key) {
        CoreLog.debug(TAG, "flow finished, key=", key);
    }

    /**
     * A copy of bitmap scaled by scale on both sides, filtered.
     */
    static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Rounded to the nearest pixel: 101 px at 0.5 gives 51. A scale that rounds a side to 0
        // makes createScaledBitmap throw.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
