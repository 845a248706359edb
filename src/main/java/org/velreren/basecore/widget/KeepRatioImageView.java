/*
 * Sizes the view from its width: height is the width-spec size times ratio, taken from the ratio
 * attribute or from setHeightRatio. Width 400 with ratio 0.5 gives height 200. With a ratio of 0
 * or less, the superclass measures as usual.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.velreren.res.ResourceIds;

/**
 * 按照宽高比来定义高度的ImageView
 */
public class KeepRatioImageView extends QiyiDraweeView {
    private float ratio;

    /**
     * No attributes are read here, so ratio stays 0 until setHeightRatio is called.
     */
    public KeepRatioImageView(Context context) {
        super(context);
    }

    public KeepRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.styleable.KeepRatioImageView, 0, 0);

        try {
            ratio = ta.getFloat(ResourceIds.styleable.KeepRatioImageView_ratio, 0);
        } finally {
            ta.recycle();
        }
    }

    /**
     * 设置高宽比
     *
     * @param ration 高宽比
     */
    public void setHeightRatio(float ration) {
        // Differences within 1e-6 count as equal and skip requestLayout.
        if (Math.abs(this.ratio - ration) > 1e-6f) {
            this.ratio = ration;
            requestLayout();
        }
    }

    public double getHeightRatio() {
        return this.ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = (int) (w * ratio);

            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
