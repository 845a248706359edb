/*
 * A RelativeLayout that paints a drop shadow beneath its content. onMeasure measures once, then
 * works out a shadow rectangle inset from the chosen sides by shadowRadius plus effectGap and
 * shifted by the offsets. It sets matching padding and measures again so the children sit inside
 * the shadow. onDraw rebuilds a transparent paint that carries a shadow layer and fills the
 * rectangle or a circle with it; the children are then drawn over it. Each setter stores its value
 * and requests both a new layout and a redraw.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import org.velreren.resource.ResourceIds;
import org.velreren.basecore.uiutils.UiDensityUtils;

public class ShadowLayout extends RelativeLayout {
    /**
     * Each side flag takes its own hex digit so the flags can be ORed together; ALL equals
     * LEFT|TOP|RIGHT|BOTTOM.
     */
    public static final int ALL = 0x1111;
    public static final int LEFT = 1;
    public static final int TOP = 0x10;
    public static final int RIGHT = 0x100;
    public static final int BOTTOM = 0x1000;

    /**
     * Any other shape value makes onDraw draw no shadow at all.
     */
    public static final int SHAPE_RECTANGLE =  1;
    public static final int SHAPE_OVAL = 0x10;

    private Paint shadowPaint;

    private int shadowColor;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;

    /**
     * Extra inset added to shadowRadius when moving the shadow rectangle in from each chosen side;
     * the default is 5dp.
     */
    private float effectGap;

    private int shadowSide;
    private int shadowShape;

    private RectF shadowRect;

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowRect = new RectF();
        shadowColor = 0;
        shadowRadius = 0;
        shadowDx = 0;
        shadowDy = 0;
        shadowSide = ALL;
        shadowShape =  SHAPE_RECTANGLE;
        effectGap = UiDensityUtils.dpToPx(5.0F);
        readAttributes(attrs);
    }

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        // Shadow layers on shapes are rendered by the software pipeline, and a ViewGroup skips
        // onDraw unless willNotDraw is cleared.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        // When the attribute set is null, as with the one-argument constructor, the defaults below
        // apply.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.styleable.ShadowLayout);
        if(ta != null) {
            shadowColor = ta.getColor(ResourceIds.styleable.ShadowLayout_shadowColor, getContext().getResources().getColor(android.R.color.black));
            shadowRadius = ta.getDimension(ResourceIds.styleable.ShadowLayout_shadowRadius, UiDensityUtils.dpToPx(0.0F));
            shadowDx = ta.getDimension(ResourceIds.styleable.ShadowLayout_shadowDx, UiDensityUtils.dpToPx(0.0F));
            shadowDy = ta.getDimension(ResourceIds.styleable.ShadowLayout_shadowDy, UiDensityUtils.dpToPx(0.0F));
            effectGap = ta.getDimension(ResourceIds.styleable.ShadowLayout_effectGap, UiDensityUtils.dpToPx(5.0F));
            shadowSide = ta.getInt(ResourceIds.styleable.ShadowLayout_shadowSide, ALL);
            shadowShape = ta.getInt(ResourceIds.styleable.ShadowLayout_shadowShape, SHAPE_RECTANGLE);
            ta.recycle();
        }
        updateShadowPaint();
    }

    private void updateShadowPaint() {
        shadowPaint.reset();
        shadowPaint.setAntiAlias(true);
        // Only the shadow shows, because the fill itself is transparent.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Worked case: measured 200x100, radius 8, gap 5, all sides. The limit of 13 gives the
        // rectangle (13,13,187,87) and padding of 13 on each side. Adding shadowDy 4 moves the
        // bottom to 83 and the bottom padding to 17.
        float mShadowLimit = shadowRadius + effectGap;
        float mLeftShadow = 0;
        float mTopShadow = 0;
        float mRightShadow = getMeasuredWidth();
        float mBottomShadow = getMeasuredHeight();


        int paddingBottomPlus = 0;
        int paddingTopPlus = 0;
        int paddingRightPlus = 0;
        int paddingLeftPlus = 0;

        int contentHeight = getWidth();

        if ((shadowSide & LEFT) == LEFT) {
            mLeftShadow += mShadowLimit;
            // Padding is truncated to whole pixels, while the rectangle keeps the fraction.
            paddingLeftPlus = (int)mShadowLimit;
        }

        if ((shadowSide & TOP) == TOP) {
            mTopShadow += mShadowLimit;
            paddingTopPlus = (int)mShadowLimit;
        }

        if ((shadowSide & RIGHT) == RIGHT) {
            mRightShadow = getMeasuredWidth() - mShadowLimit;
            paddingRightPlus = (int)mShadowLimit;
        }
        if ((shadowSide & BOTTOM) == BOTTOM) {
            mBottomShadow = getMeasuredHeight() - mShadowLimit;
            paddingBottomPlus = (int)mShadowLimit;
        }
        if (shadowDy != 0) {
            mBottomShadow -= shadowDy;
            paddingBottomPlus += (int)shadowDy;
        }
        if (shadowDx != 0) {
            mRightShadow -= shadowDx;
            paddingRightPlus += (int)shadowDx;
        }
        
        shadowRect.left = mLeftShadow;
        shadowRect.top = mTopShadow;
        shadowRect.right = mRightShadow;
        shadowRect.bottom = mBottomShadow;
        // Any padding set elsewhere is replaced on every measure pass.
        setPadding(paddingLeftPlus, paddingTopPlus, paddingRightPlus, paddingBottomPlus);
        // The second pass measures the children against the new padding; the first pass only
        // supplied the measured size used above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is rebuilt on every draw so values changed through the setters take effect.
        updateShadowPaint();
        if (shadowShape == SHAPE_RECTANGLE) {
            canvas.drawRect(shadowRect, shadowPaint);
        } else if (shadowShape == SHAPE_OVAL){
            // The circle's diameter is the shorter side of the rectangle, and it shares the
            // rectangle's centre.
            canvas.drawCircle(shadowRect.centerX(), shadowRect.centerY(), Math.min(shadowRect.width(), shadowRect.height())/2,shadowPaint);
        }
    }
    
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        requestLayout();
        postInvalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        // Radius, gap and offsets change the rectangle and the padding, so they need a new measure
        // pass, not only a redraw.
        this.shadowRadius = shadowRadius;
        requestLayout();
        postInvalidate();
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
        requestLayout();
        postInvalidate();
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        requestLayout();
        postInvalidate();
    }

    public void setEffectGap(float effectGap) {
        this.effectGap = effectGap;
        requestLayout();
        postInvalidate();
    }

}
