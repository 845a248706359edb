/*
 * Draws a close icon, an "X" of two diagonal lines, over whatever the ImageView itself renders,
 * with an optional filled circle and ring behind the lines. initAttributes reads the styled
 * attributes into fields and then builds the paints from those fields, so the reading must come
 * first. onLayout sizes the circle bounds from the final view size, and onDraw uses those bounds
 * together with the padding fields. The setters change the fields and the matching paints, and the
 * new values are seen on the next draw.
 */
package org.velreren.basecore.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.velreren.res.R;

/**
 * IconViewClose用于显示关闭按钮图标
 */
@SuppressLint("AppCompatCustomView")
public class IconViewClose extends ImageView {
    private Paint linePaint1;
    private Paint linePaint2;
    private Paint circleFillPaint;
    private Paint circleStrokePaint;
    private RectF ovalBounds;

    private int lineColorStart;
    private int lineColorEnd;
    /**
     * Both widths default to -1 when the attribute is absent. For circleStrokeWidth, that default
     * means onDraw skips the ring.
     */
    private int iconStrokeWidth;
    private int circleStrokeWidth;
    private int circlePadding;
    private int circleColor;
    private int circleStrokeColor;
    private int iconPadding;

    private boolean circleBg;//是否绘制背景

    public IconViewClose(Context context) {
        super(context);
        initAttributes(null, 0, 0);
    }

    public IconViewClose(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0, 0);
    }

    public IconViewClose(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IconViewClose(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr, defStyleRes);
    }

    protected void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Every constructor funnels here, so all four ways of creating the view share one
        // configuration path.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IconViewClose, defStyleAttr, defStyleRes);
        // If no TypedArray comes back, every field keeps its Java default of 0 or false.
        if (ta != null) {
            int lineColor = ta.getColor(R.styleable.IconViewClose_lineColor, 0xff333333);
            // Each colour falls back to the shared lineColor, which itself defaults to 0xff333333.
            // A view that sets only lineColor therefore gets two lines of that one colour.
            lineColorStart = ta.getColor(R.styleable.IconViewClose_lineColor1, lineColor);
            lineColorEnd = ta.getColor(R.styleable.IconViewClose_lineColor2, lineColor);

            iconStrokeWidth = ta.getDimensionPixelSize(R.styleable.IconViewClose_iconStrokeWidth, -1);
            circleStrokeWidth = ta.getDimensionPixelSize(R.styleable.IconViewClose_circleStrokeWidth, -1);
            circlePadding = ta.getDimensionPixelSize(R.styleable.IconViewClose_circlePadding, 0);
            iconPadding = ta.getDimensionPixelSize(R.styleable.IconViewClose_iconPadding, 0);
            circleColor = ta.getColor(R.styleable.IconViewClose_circleColor, 0xff333333);
            circleStrokeColor = ta.getColor(R.styleable.IconViewClose_circleStrokeColor, 0xff333333);
            circleBg = ta.getBoolean(R.styleable.IconViewClose_circleBg, false);

            ta.recycle();
        }

        // The paints copy the field values at this moment. Each init method builds its paint only
        // while it is still null.
        initLinePaint1();
        initLinePaint2();
        initCircleFillPaint();
        initCircleStrokePaint();

        ovalBounds = new RectF();
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public void setStrokeWidth(int strokeWidth) {
        iconStrokeWidth = strokeWidth;
        if (linePaint1 != null) {
            linePaint1.setStrokeWidth(iconStrokeWidth);
        }

        if (linePaint2 != null) {
            linePaint2.setStrokeWidth(iconStrokeWidth);
        }

        if (circleFillPaint != null) {
            // This paint draws with the FILL style, so its stroke width has no effect on the
            // filled oval.
            circleFillPaint.setStrokeWidth(iconStrokeWidth);
        }
    }

    public void setLineColor(int color) {
        lineColorStart = color;
        if (linePaint1 != null) {
            linePaint1.setColor(lineColorStart);
        }

        lineColorEnd = color;
        if (linePaint2 != null) {
            linePaint2.setColor(lineColorEnd);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The oval is inset by circlePadding on every side. For example, a 48×48 view with a
        // padding of 4 gives an oval of (4,4,44,44).
        ovalBounds.set(circlePadding, circlePadding, getWidth() - circlePadding, getHeight() - circlePadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image content is drawn first, so the circle and the "X" appear on top of it.
        super.onDraw(canvas);

        if (circleBg) {
            canvas.drawOval(ovalBounds, circleFillPaint);
            if (circleStrokeWidth > 0) {
                // The ring shares the fill's bounds, and half its stroke falls outside them.
                canvas.drawOval(ovalBounds, circleStrokePaint);
            }
        }

        canvas.drawLine(iconPadding, iconPadding, getWidth() - iconPadding, getHeight() - iconPadding, linePaint1);
        canvas.drawLine(getWidth() - iconPadding, iconPadding, iconPadding, getHeight() - iconPadding, linePaint2);
    }

    //创建圆圈边框paint
    private void initCircleStrokePaint() {
        if (circleStrokePaint == null) {
            circleStrokePaint = new Paint();
            circleStrokePaint.setAntiAlias(true);
            circleStrokePaint.setDither(true);
            circleStrokePaint.setColor(circleStrokeColor);
            circleStrokePaint.setStrokeWidth(circleStrokeWidth);
            circleStrokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    //创建园的填充paint
    private void initCircleFillPaint() {
        if (circleFillPaint == null) {
            circleFillPaint = new Paint();
            circleFillPaint.setAntiAlias(true);
            circleFillPaint.setDither(true);
            circleFillPaint.setColor(circleColor);
            circleFillPaint.setStrokeWidth(iconStrokeWidth);
            circleFillPaint.setStyle(Paint.Style.FILL);
        }
    }

    //创建“X”的第二条paint
    private void initLinePaint2() {
        if (linePaint2 == null) {
            linePaint2 = new Paint();
            linePaint2.setAntiAlias(true);
            linePaint2.setDither(true);
            linePaint2.setStrokeWidth(iconStrokeWidth);
            linePaint2.setStrokeCap(Paint.Cap.ROUND);
            linePaint2.setColor(lineColorEnd);
        }
    }

    //创建“X”的第一条Paint
    private void initLinePaint1() {
        if (linePaint1 == null) {
            linePaint1 = new Paint();
            linePaint1.setAntiAlias(true);
            linePaint1.setDither(true);
            linePaint1.setStrokeWidth(iconStrokeWidth);
            linePaint1.setStrokeCap(Paint.Cap.ROUND);
            linePaint1.setColor(lineColorStart);
        }
    }

}
