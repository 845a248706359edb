/*
 * LinearLayout that caps its measured size with optional maximum width and height read from XML
 * attributes or setters. Before measuring, it shrinks the size in each incoming MeasureSpec to the
 * cap while keeping the parent's mode, then hands off to the normal LinearLayout measurement.
 */
package org.teldetix.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.velreren.resource.ResourceIds;

public class LimitedLinearLayout extends LinearLayout {
    /**
     * Default when an attribute is absent, so Math.min in onMeasure leaves the parent's size
     * unchanged.
     */
    private static final int UNLIMITED_MAX_VALUE = Integer.MAX_VALUE;

    private int maxHeight;
    private int maxWidth;

    public LimitedLinearLayout(Context context) {
        this(context, null);
    }

    public LimitedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // The TypedArray is recycled right after both dimensions are read.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.LimitedLinearLayout);

        maxHeight = a.getDimensionPixelSize(ResourceIds.styleable.LimitedLinearLayout_maxHeight, UNLIMITED_MAX_VALUE);
        maxWidth = a.getDimensionPixelSize(ResourceIds.styleable.LimitedLinearLayout_maxWidth, UNLIMITED_MAX_VALUE);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentLimitWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentLimitHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Example: the parent offers 800 px and maxWidth is 500, so children are measured against
        // 500. With no attribute set, 800 stays.
        int actualLimitWidth = Math.min(parentLimitWidth, maxWidth);
        int actualLimitHeight = Math.min(parentLimitHeight, maxHeight);

        // Only the size is replaced. The mode (EXACTLY, AT_MOST or UNSPECIFIED) is copied from the
        // parent's spec, so an UNSPECIFIED spec carries the cap as a size hint only.
        int actualWidthMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(actualLimitWidth, View.MeasureSpec.getMode(widthMeasureSpec));
        int actualHeightMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(actualLimitHeight, View.MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(actualWidthMeasureSpec, actualHeightMeasureSpec);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * requestLayout forces a new measure pass so the new cap takes effect.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }
}
