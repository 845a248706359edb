/*
 * Draws a cream-coloured frame that covers only the four corners outside a rounded rectangle the
 * size of the view, so a bar under it appears to have rounded ends. super.onDraw is not called, so
 * any image set on this view is not drawn.
 */
package com.selnorio.micro.client.h5game.gameload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * （进度条）边框
 * */

public class LoadingBarBorder extends AppCompatImageView {

    /**
     * Radius in pixels, used for both the x and the y curve of each corner.
     */
    private float cornerRadius = 20; //圆角
    private Path path = new Path();
    private RectF rect = new RectF();
    private Paint paint = new Paint();

    public LoadingBarBorder(Context context) {
        super(context);
    }

    public LoadingBarBorder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingBarBorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(Color.parseColor("#FFF3CA"));

        // The path is rebuilt on each draw because the view's size can change. Without reset,
        // shapes from earlier draws would pile up.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        path.addRect(rect, Path.Direction.CW);
        // Under even-odd filling, the area covered by both shapes is left unpainted. Only the
        // parts of the plain rectangle outside the rounded one, the corner slivers, get filled.
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);

    }
}
