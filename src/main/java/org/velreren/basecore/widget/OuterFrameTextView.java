/*
 * Draws a TextView with an optional frame behind its text: a rectangle, a capsule with rounded
 * ends, or a shape rounded only on the left, optionally filled with a background color. The frame
 * type, fill, stroke color and line width come from styled attributes in the constructor or from
 * the public setters. The type must be set first, because the fill setters do nothing while the
 * type is NON. onMeasure clears the cached path and, for some types, pads the text by half the
 * height so the rounded ends clear it. onDraw then rebuilds the path from the clip bounds and
 * paints fill, stroke, text and a post-draw callback, in that order.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.velreren.res.ResourceIds;
import org.velreren.basecore.utils.DeprecatedUiUtils;

public class OuterFrameTextView extends TextView {

    private Rect drawBounds = new Rect();

    private Paint strokePaint;

    /**
     * Fill paint; null means no background is drawn and the shape is always stroked.
     */
    private Paint bgPaint;

    /**
     * Static, so all instances share one width, and every constructor resets it to 0.75dp in init;
     * it sets both the drawing inset in onDraw and the padding computed in onMeasure.
     */
    private static int borderWidth;
    public static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /**
     * The PADDING variants draw like their base shape but are left out of the automatic padding in
     * onMeasure.
     */
    public enum Type {
        NON, RECT, ROUND, ROUND_PADDING, RECT_PADDING, ROUND_LEFT
    }

    /**
     * Set once the automatic padding has been applied and never cleared afterwards.
     */
    private boolean paddingApplied;

    /**
     * When a fill is present, the stroke is drawn only if this is true or the view is selected;
     * without a fill the stroke is always drawn.
     */
    private boolean needOutFrame;

    public OuterFrameTextView(Context context) {
        this(context, null);
    }

    public OuterFrameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OuterFrameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // The color defaults are Color.WHITE, which as an int is 0xFFFFFFFF, i.e. -1; the setters
        // treat -1 as no fill and as text-colored stroke, so a layout that sets no colors gets
        // exactly that.
        TypedArray customStyle = context.obtainStyledAttributes(attrs, ResourceIds.styleable.OuterFrameTextView, defStyle, 0);
        if (customStyle != null) {
            try {
                int outerFrameType = customStyle.getInt(ResourceIds.styleable.OuterFrameTextView_outer_frame, 0);
                int bgColor = customStyle.getColor(ResourceIds.styleable.OuterFrameTextView_out_frame_bg, DEFAULT_BORDER_COLOR);
                int frameColor = customStyle.getColor(ResourceIds.styleable.OuterFrameTextView_out_frame_color, DEFAULT_BORDER_COLOR);
                float lineWidth = customStyle.getDimension(ResourceIds.styleable.OuterFrameTextView_out_frame_line_width, borderWidth);
                Type type = Type.NON;
                // Attribute values 0 to 5 follow the enum order; any other value leaves the type
                // NON.
                switch (outerFrameType) {
                    case 0:
                        type = Type.NON;
                        break;
                    case 1:
                        type = Type.RECT;
                        break;
                    case 2:
                        type = Type.ROUND;
                        break;
                    // 边框画出来带padding
                    case 3:
                        type = Type.ROUND_PADDING;
                        break;
                    case 4:
                        type = Type.RECT_PADDING;
                        break;
                    case 5:
                        type = Type.ROUND_LEFT;
                        break;
                    default:
                        break;
                }
                // The type is applied first because the background setter only builds a fill paint
                // once the type is not NON.
                setOuterFrameTypenIternal(type);
                setOuterFrameBgColorIternal(bgColor);
                setOuterFrameColorIternal(frameColor);
                setLineWidthIternal(lineWidth);
            } finally {
                customStyle.recycle();
            }
        }
    }

    /**
     * Runs before the attributes are read, so the 0.75dp width it stores serves as the default for
     * the line width attribute.
     */
    private void init() {
        borderWidth = DeprecatedUiUtils.dipToPx(getContext(), 0.75f);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        needOutFrame = false;
        setGravity(Gravity.CENTER);
        // cancel HardwareAcceleration
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Last left padding passed to setPadding, or -1 after a type change; onMeasure compares it
     * with the current left padding to decide whether to pad again.
     */
    private int cachedPaddingLeft = -1;
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        cachedPaddingLeft = left;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Clearing the path and arc boxes makes onDraw, which only builds the path when it is
        // empty, rebuild it for the new size.
        if (framePath != null) {
            framePath.reset();
        }

        if (leftArc != null) {
            leftArc.setEmpty();
        }

        if (rightArc != null) {
            rightArc.setEmpty();
        }

        if (outerFrameType != Type.NON) {
            // Padding is skipped when the measured height exceeds the screen height.
            if (getMeasuredHeight() <= getResources().getDisplayMetrics().heightPixels) {
                setGravity(Gravity.CENTER);
                // Only ROUND, ROUND_LEFT and RECT get automatic padding; the two PADDING types
                // keep the view's own padding. It runs on the first pass or after a type change
                // has reset the cached value to -1.
                if ((outerFrameType == Type.ROUND || outerFrameType == Type.ROUND_LEFT || outerFrameType == Type.RECT)
                        && (cachedPaddingLeft != getPaddingLeft() || !paddingApplied)) {
                    // remember the applied left padding so later passes skip re-padding
                    cachedPaddingLeft = getMeasuredHeight() / 2;
                    paddingApplied = true;
                    // Example: measured height 40 and border width 2 give padding left 20, top 5,
                    // right 20 (10 for ROUND_LEFT, half of the cached 20), bottom 6; setPadding
                    // then stores 20, so the next pass skips this block.
                    setPadding(getMeasuredHeight() / 2, borderWidth * 2 + 1,
                            outerFrameType == Type.ROUND_LEFT ? cachedPaddingLeft / 2 : getMeasuredHeight() / 2, borderWidth * 3);
                    // Measures again so the reported size reflects the new padding.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } else if (getPaddingLeft() != 0) {
            // With no frame, all padding is dropped once the left side is nonzero.
            setPadding(0, 0, 0, 0);
        }

    }

    @Deprecated
    public void setLINE_WIDTH(float px) {
        // Updates only the shared width, without requesting layout, so padding changes wait for
        // the next measure.
        borderWidth = DeprecatedUiUtils.dipToPx(getContext(), px);
    }

    public void setlineWidth(float px) {
        int linWidth = DeprecatedUiUtils.dipToPx(getContext(), px);
        setLineWidthIternal(linWidth);
        // Re-layout so onMeasure recomputes the padding and path from the new width.
        requestLayout();
    }

    public void setLineWidthIternal(float lineWidth) {
        // Truncates the fraction, so 1.5 becomes 1.
        borderWidth = (int) lineWidth;
    }

    public void setNeedOutFrame(boolean isNeedOutFrame){
        // No invalidate here; the change shows on the next draw.
        needOutFrame = isNeedOutFrame;
    }

    private Path framePath;
    private RectF leftArc, rightArc;

    @Override
    protected void onDraw(Canvas canvas) {
        if (outerFrameType != Type.NON) {
            canvas.getClipBounds(drawBounds);
            // The shape is inset by the border width whenever a stroke will be drawn, keeping the
            // line inside the view; a fill drawn alone covers the whole clip area.
            if (bgPaint == null || needOutFrame || isSelected()) {
                drawBounds.top += borderWidth;
                drawBounds.left += borderWidth;
                drawBounds.right -= borderWidth;
                drawBounds.bottom -= borderWidth;
            }
            // -1, which is also the value of Color.WHITE, makes the stroke follow the current text
            // color.
            if (frameColor == -1) {
                strokePaint.setColor(this.getCurrentTextColor());
            } else {
                strokePaint.setColor(frameColor);
            }
            switch (outerFrameType) {
                case RECT:
                case RECT_PADDING:
                    if (bgPaint != null) {
                        canvas.drawRect(drawBounds, bgPaint);
                        if(needOutFrame || isSelected()) {
                            canvas.drawRect(drawBounds, strokePaint);
                        }
                    } else {
                        canvas.drawRect(drawBounds, strokePaint);
                    }
                    break;
                case ROUND:
                case ROUND_PADDING:
                case ROUND_LEFT:
                    if (framePath != null) {
                        // Built only once per measure pass; onMeasure empties the path.
                        if (framePath.isEmpty()) {
                            // Starts at the bottom of the left end and sweeps 180 degrees from 90
                            // (bottom) through the left to 270 (top), in Android's downward-y
                            // angles. Example: bounds 0,0,100,30 give a left arc box spanning x 0
                            // to 30 and a start point at x 15.
                            framePath.moveTo(drawBounds.left + drawBounds.height() / 2f, drawBounds.bottom);
                            leftArc.left = drawBounds.left;
                            leftArc.top = drawBounds.top;
                            leftArc.right = drawBounds.left + drawBounds.height();
                            leftArc.bottom = drawBounds.bottom;
                            framePath.arcTo(leftArc, 90, 180, false);
                            // rightArc exists only after ROUND or ROUND_PADDING has been set; it
                            // closes the right end with a matching half circle (box x 70 to 100 in
                            // the example), otherwise the right corners are square.
                            if (rightArc != null) {
                                framePath.lineTo(drawBounds.right - drawBounds.height() / 2f, drawBounds.top);
                                rightArc.left = drawBounds.right - drawBounds.height();
                                rightArc.top = drawBounds.top;
                                rightArc.right = drawBounds.right;
                                rightArc.bottom = drawBounds.bottom;
                                framePath.arcTo(rightArc, 270, 180, false);
                            } else {
                                framePath.lineTo(drawBounds.right, drawBounds.top);
                                framePath.lineTo(drawBounds.right, drawBounds.bottom);
                            }
                            framePath.lineTo(drawBounds.left + drawBounds.height() / 2f, drawBounds.bottom);
                            framePath.close();
                            strokePaint.setAntiAlias(true);
                        }
                    }
                    if (frameColor == -1) {
                        strokePaint.setColor(this.getCurrentTextColor());
                    } else {
                        strokePaint.setColor(frameColor);
                    }
                    if (bgPaint != null) {
                        canvas.drawPath(framePath, bgPaint);
                        if(needOutFrame || isSelected()) {
                            canvas.drawPath(framePath, strokePaint);
                        }
                    } else {
                        canvas.drawPath(framePath, strokePaint);
                    }
                    break;

                default:
                    break;
            }
        }
        // Text is drawn after the frame so it sits on top of the fill.
        super.onDraw(canvas);
        if (postDrawListener != null) {
            PostDrawListener listener = postDrawListener.get();
            if (listener != null) {
                listener.onPostDraw(canvas);
            }
        }
    }

    public interface PostDrawListener {
        void onPostDraw(Canvas canvas);
    }

    /**
     * Held weakly so the view does not keep the listener alive; once it is collected, the callback
     * is skipped.
     */
    private WeakReference<PostDrawListener> postDrawListener;

    public void setPostDrawListener(PostDrawListener postDrawListener) {
        this.postDrawListener = new WeakReference<>(postDrawListener);
    }

    public void setOuterFrameType(Type outerFrameType) {
        if (this.outerFrameType != outerFrameType) {
            setOuterFrameTypenIternal(outerFrameType);
            // Re-layout so onMeasure pads the text for the new shape.
            requestLayout();
        }
    }

    private void setOuterFrameTypenIternal(Type outerFrameType) {
        if (this.outerFrameType != outerFrameType) {
            this.outerFrameType = outerFrameType;
            // Resetting to -1 forces onMeasure to pad again for the new type.
            cachedPaddingLeft = -1;
            // Only the round types allocate a path and arc boxes; RECT, RECT_PADDING and NON
            // return early, and objects from an earlier round type are kept.
            switch (outerFrameType) {
                case ROUND_LEFT:
                    break;
                case ROUND:
                case ROUND_PADDING:
                    rightArc = new RectF();
                    break;
                default:
                    return;
            }
            framePath = new Path();
            leftArc = new RectF();
        }
    }

    public void setOuterFrameBgColor(int outerFrameBgColor) {
        // Ignored while the type is NON. Passing -1 removes the fill without invalidating, so it
        // disappears on the next draw.
        if (this.outerFrameType != Type.NON) {
            if (outerFrameBgColor != -1) {
                setOuterFrameBgColorIternal(outerFrameBgColor);
                invalidate();
            } else {
                bgPaint = null;
            }
        }
    }

    private void setOuterFrameBgColorIternal(int outerFrameBgColor) {
        if (this.outerFrameType != Type.NON) {
            if (outerFrameBgColor != -1) {
                bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                bgPaint.setColor(outerFrameBgColor);
                bgPaint.setStyle(Paint.Style.FILL);
            } else {
                bgPaint = null;
            }
        }
    }

    /**
     * 设置切好为 {@link #setOuterFrameBgColor(int)}
     * 
     * @param outerFrameBgColor
     */
    @Deprecated
    public void settOuterFrameBgColor(int outerFrameBgColor) {
        setOuterFrameBgColor(outerFrameBgColor);
    }

    /**
     * Color.WHITE equals -1, so by default the stroke uses the text color.
     */
    private int frameColor = Color.WHITE;

    public void  setOuterFrameColor(int outerFrameColor) {
        setOuterFrameColorIternal(outerFrameColor);
        invalidate();
    }

    private void  setOuterFrameColorIternal(int outerFrameColor) {
        frameColor = outerFrameColor;
    }

    /**
     * Stays NON until the constructor or setOuterFrameType changes it.
     */
    private Type outerFrameType = Type.NON;

}
