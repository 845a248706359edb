/*
 * Custom ImageView that paints its background drawable, then overlays a grey filled rectangle
 * whose width follows a fill fraction set by the caller.
 */
package org.teldetix.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws a battery fill level on top of the view's background.
 */

public class BatteryLevelView extends ImageView {

    private float fillPercent = 0.0f;
    private Paint paint = new Paint();
    private RectF bounds = new RectF();

    public BatteryLevelView(Context context){
        super(context);
    }

    public BatteryLevelView(Context context, AttributeSet attrs){
        super(context, attrs, 0);
    }

    /**
     * Treated as a fraction rather than a percent: the drawing uses 1 - fillPercent, so 1 fills
     * the bar completely and 0 leaves it empty.
     */
    public void setFillPercent(float p){
        fillPercent = p;
    }

    @Override protected void onDraw(Canvas canvas) {
        // draw the image first
        Drawable background = getBackground();
        background.draw(canvas);

        // calculate the new bounds
        final float width = getWidth();
        // Left margin kept clear of fill, 12% of the width. Example: width 250 gives 30;
        // fillPercent 0.5 gives left = 30 + (248 - 30) * 0.5 = 139, right = 248, so the fill grows
        // leftward from the right edge.
        final float percentCapSize = ((width * 3) / 25);

        bounds.left = percentCapSize + ((width - 2 - percentCapSize) * (1 - fillPercent));
        bounds.right = getWidth() - 2;
        bounds.top = 2;
        bounds.bottom = getHeight() - 2;

        paint.setAlpha(0xfe);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFB0B0B0);

        // draw the rect
        canvas.drawRect(bounds, paint);
    }
}
