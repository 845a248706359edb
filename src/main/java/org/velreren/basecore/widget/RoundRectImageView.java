/*
 * An ImageView that clips its picture to a rounded rectangle and can fix its height as a multiple
 * of its width. The corner radii are one thirteenth of its width and height. onMeasure stores the
 * measured bounds in clipRect, and onDraw builds the clip path from them before the image is
 * drawn.
 */
package org.velreren.basecore.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.velreren.resource.ResourceIds;

public class RoundRectImageView extends ImageView {

    /**
     * Height-to-width ratio. Only the two-argument constructor reads it from attributes, with a
     * default of 0, which turns the ratio off. The other constructors keep 1, which gives a
     * square.
     */
    private float ratio = 1;

    public RoundRectImageView(Context context) {
        super(context);
        initView();
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray extra = context.getTheme().obtainStyledAttributes(attrs,
                ResourceIds.styleable.KeepRatioImageView, 0, 0);

        try {
            ratio = extra.getFloat(ResourceIds.styleable.KeepRatioImageView_ratio, 0);
        } finally {
            extra.recycle();
        }

        initView();
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        //使用软件层绘制 (仅对不低于11的版本起作用)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        clipPath = new Path();
        clipRect = new RectF();
    }

    private Path clipPath = null;
    private RectF clipRect = null;

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radii follow the current size: a 260x130 view gets corners of 20 by 10 pixels.
        clipPath.addRoundRect(clipRect, getWidth() / 13f, getHeight() / 13f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored here; for example, a width of 300 with ratio 0.5 gives a
            // height of 150.
            int height = (int) (width * ratio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // getWidth and getHeight still hold the previous layout's size here, so the clip rectangle
        // is taken from the size just measured.
        clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
