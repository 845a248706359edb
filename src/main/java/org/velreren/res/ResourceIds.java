/*
 * Mirrors part of the generated R of org.velreren.res in nested classes named after R's own
 * resource kinds, so callers write ResourceIds.id.btn_album and so on. Each field is assigned
 * straight from the R constant of the same name and kind, so the two never differ.
 */
package org.velreren.res;

/**
 * Resource ids under the names their callers use. The values are the generated R's: one resource
 * set stands behind the three holders (org.velreren.res, .resource, .resources).
 */
public final class ResourceIds {

    /**
     * R is in this same package, so this holder needs no import, unlike its two siblings.
     */
    public static final class drawable {
        public static final int phone_toast_progress_img = R.drawable.phone_toast_progress_img;
    }

    public static final class id {
        public static final int btn_album = R.id.btn_album;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_capture = R.id.btn_capture;
        public static final int btn_confirm = R.id.btn_confirm;
        public static final int phone_custom_toast_img = R.id.phone_custom_toast_img;
        public static final int phone_custom_toast_text = R.id.phone_custom_toast_text;
        public static final int textView1 = R.id.textView1;
        public static final int view_album = R.id.view_album;
    }

    public static final class layout {
        public static final int camera_operate_layout = R.layout.camera_operate_layout;
        public static final int lab_footer = R.layout.lab_footer;
        public static final int phone_custom_view_toast_template = R.layout.phone_custom_view_toast_template;
    }

    public static final class styleable {
        /**
         * Each int[] is the attribute set handed to obtainStyledAttributes, and each int beside it
         * is an index into that set. The array field holds the same array object as R, not a copy.
         */
        public static final int[] KeepHeightRatioImageView = R.styleable.KeepHeightRatioImageView;
        public static final int KeepHeightRatioImageView_wh_ratio = R.styleable.KeepHeightRatioImageView_wh_ratio;
        public static final int[] KeepRatioImageView = R.styleable.KeepRatioImageView;
        public static final int KeepRatioImageView_ratio = R.styleable.KeepRatioImageView_ratio;
        public static final int[] OuterFrameTextView = R.styleable.OuterFrameTextView;
        public static final int OuterFrameTextView_out_frame_bg = R.styleable.OuterFrameTextView_out_frame_bg;
        public static final int OuterFrameTextView_out_frame_color = R.styleable.OuterFrameTextView_out_frame_color;
        public static final int OuterFrameTextView_out_frame_line_width = R.styleable.OuterFrameTextView_out_frame_line_width;
        public static final int OuterFrameTextView_outer_frame = R.styleable.OuterFrameTextView_outer_frame;
    }
}
