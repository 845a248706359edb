/*
 * Measures the image from its height: width is the height-spec size times a width/height ratio
 * taken from the wh_ratio attribute or from setRatio. For example, height 200 with ratio 1.5 gives
 * width 300. A ratio of 0 or less leaves measuring to the superclass.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.velreren.baselib.utils.math.FloatUtils;
import org.velreren.res.ResourceIds;

public class KeepHeightRatioImageView extends QiyiDraweeView {
    private float ratio;

    /**
     * Reads no attributes, so ratio stays 0 until setRatio is called.
     */
    public KeepHeightRatioImageView(Context context) {
        super(context);
    }

    public KeepHeightRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public KeepHeightRatioImageView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initAttributes(context, attrs);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.styleable.KeepHeightRatioImageView, 0, 0);

        try {
            ratio = ta.getFloat(ResourceIds.styleable.KeepHeightRatioImageView_wh_ratio, 0);
        } finally {
            ta.recycle();
        }
    }

    /**
     * 设置宽高比
     *
     * @param ratio 宽 / 高
     */
    public void setRatio(float ratio) {
        // Layout is requested only on a real change, so repeating the same value costs nothing.
        if (!FloatUtils.floatsEqual(this.ratio, ratio)) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int h = MeasureSpec.getSize(heightMeasureSpec);
            // The width spec is ignored, and the cast truncates: 101 * 1.5 = 151.5 becomes 151.
            int w = (int) (h * ratio);

            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
