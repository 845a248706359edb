package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * A picture of what an activity shows.
 */
public class ScreenshotUtils {

    /**
     * Draws the activity's window into a bitmap; withoutStatusBar cuts off the status bar's strip
     * at the top. Null when the window has not been laid out yet.
     */
    public static Bitmap capture(Activity activity, boolean withoutStatusBar) {
        View decor = activity.getWindow().getDecorView();
        // A window that has not been measured yet has width or height 0, and createBitmap rejects
        // that.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        // 4 bytes per pixel: a 1080x1920 window takes about 8.3 million bytes, and the cut copy
        // below takes more.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        if (!withoutStatusBar) {
            return bitmap;
        }
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Clamped so that at least one row remains: a top of 72 on a 1920-high window leaves 1848
        // rows, and a negative top keeps the whole picture.
        int top = Math.max(0, Math.min(frame.top, bitmap.getHeight() - 1));
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }
}
