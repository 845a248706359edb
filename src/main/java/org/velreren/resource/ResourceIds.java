/*
 * A second holder over the same org.velreren.res R, exporting animation ids and styleable
 * attribute sets with their indexes under R's own names. Every field is a direct copy of the
 * matching R constant.
 */
package org.velreren.resource;

import org.velreren.res.R;

/**
 * Resource ids under the names their callers use. The values are the generated R's: one resource
 * set stands behind the three holders (org.velreren.res, .resource, .resources).
 */
public final class ResourceIds {

    public static final class anim {
        public static final int slide_in_front_global = R.anim.slide_in_front_global;
        public static final int slide_out_right_global = R.anim.slide_out_right_global;
    }

    /**
     * KeepRatioImageView also sits in org.velreren.res.ResourceIds.styleable, and both read the
     * same R constants, so either holder gives equal values.
     */
    public static final class styleable {
        public static final int[] KeepRatioImageView = R.styleable.KeepRatioImageView;
        public static final int KeepRatioImageView_ratio = R.styleable.KeepRatioImageView_ratio;
        /**
         * For each view, the int[] field lists its declared attributes, and each suffixed name
         * such as LimitedLinearLayout_maxWidth is the position of one attribute in that list, used
         * to read it from the TypedArray.
         */
        public static final int[] LimitedLinearLayout = R.styleable.LimitedLinearLayout;
        public static final int LimitedLinearLayout_maxHeight = R.styleable.LimitedLinearLayout_maxHeight;
        public static final int LimitedLinearLayout_maxWidth = R.styleable.LimitedLinearLayout_maxWidth;
        public static final int[] RoundRecFrameLayout = R.styleable.RoundRecFrameLayout;
        public static final int RoundRecFrameLayout_radius = R.styleable.RoundRecFrameLayout_radius;
        public static final int[] ShadowLayout = R.styleable.ShadowLayout;
        public static final int ShadowLayout_effectGap = R.styleable.ShadowLayout_effectGap;
        public static final int ShadowLayout_shadowColor = R.styleable.ShadowLayout_shadowColor;
        public static final int ShadowLayout_shadowDx = R.styleable.ShadowLayout_shadowDx;
        public static final int ShadowLayout_shadowDy = R.styleable.ShadowLayout_shadowDy;
        public static final int ShadowLayout_shadowRadius = R.styleable.ShadowLayout_shadowRadius;
        public static final int ShadowLayout_shadowShape = R.styleable.ShadowLayout_shadowShape;
        public static final int ShadowLayout_shadowSide = R.styleable.ShadowLayout_shadowSide;
        public static final int[] SlidingOffLayout = R.styleable.SlidingOffLayout;
        public static final int SlidingOffLayout_factor = R.styleable.SlidingOffLayout_factor;
    }
}
