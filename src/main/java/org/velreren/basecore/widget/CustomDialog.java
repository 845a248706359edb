/*
 * Builds a modal dialog from one shared layout. The Builder stores a title, a message or a custom
 * view, up to three button texts with listeners, colours and sizes. create() inflates
 * ResourceIds.layout.customdialog, hides whatever was not supplied, sizes the parts and wires the
 * buttons. A button click calls its listener, if one is set, with the dialog and the matching
 * DialogInterface button constant, then dismisses the dialog when autoDismiss is set. The setters
 * only store values, so their order does not matter, and each create() inflates a fresh view and
 * returns a new dialog.
 */
package org.velreren.basecore.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velreren.resources.ResourceIds;

public class CustomDialog extends Dialog {

    public CustomDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * The gravity goes to the window right after the Dialog is built, before any content is set.
     */
    public CustomDialog(Activity act, int theme, int gravity) {
        this(act, theme);
        applyGravity(gravity);
    }

    /**
     * Only a positive gravity is applied, so the Builder's default of -1 and Gravity.NO_GRAVITY
     * (0) leave the window gravity set by the theme.
     */
    private void applyGravity(int gravity) {
        if (gravity > 0) {
            getWindow().setGravity(gravity);
        }
    }

    public static class Builder {

        private boolean dismissOutside = false;

        private boolean boldConfirm = false;

        private boolean boldCancel = false;

        private boolean boldNeutral = false;

        /**
         * Acts as both default and sentinel: create() calls setTextColor only when a colour
         * differs from this value, so choosing exactly this colour keeps the layout's own text
         * colour.
         */
        private static final int DEFAULT_BTN_COLOR = Color.parseColor("#0abe06");

        /**
         * -1 keeps the message TextView's gravity from the layout.
         */
        private int messageGravity = -1;

        private float dimAmount = 0.5f;

        private Activity activity;

        private String title;

        /**
         * Zero or below keeps the centred dialog style. A positive value selects the alternate
         * style and, after setContentView, becomes the dialog view's top margin and swaps the
         * confirm button background.
         */
        private int topOffset = -1;

        private String message;

        /**
         * In pixels. Only applied when positive, where it sets the width of both the outer layout
         * and the content area.
         */
        private int contentWidth;

        /**
         * Used as the content height only when contentWidth is positive. Zero or below also lets
         * the content take weight 1 when there is no title.
         */
        private int contentHeight;

        /**
         * When positive, this sets the right margin of both the confirm button and the divider,
         * and forces the alternate dialog style.
         */
        private int buttonRightMargin;

        /**
         * The click handlers read this through the Builder at click time, so changing it after
         * create() still affects an existing dialog's buttons.
         */
        private boolean autoDismiss = true;

        private String confirmText;

        private String cancelText;

        private String neutralText;

        /**
         * Holds the view inflated by the latest create(); each call overwrites it.
         */
        private View dialogView;

        /**
         * Used only when no message is set, so a message takes precedence over a custom view.
         */
        private View customView;

        private int confirmTextColor = DEFAULT_BTN_COLOR;

        private int cancelTextColor = DEFAULT_BTN_COLOR;

        private int neutralTextColor = DEFAULT_BTN_COLOR;

        /**
         * Consulted only when there is no cancel text, to give the lone confirm button a filled
         * background and white text.
         */
        private boolean useGreenButton = false;

        /**
         * When set, the custom view's container loses its top and bottom margins.
         */
        private boolean clearContentMargins = false;

        private boolean cancelable = false;

        private int gravity = -1;

        /**
         * The activity resolves strings, supplies the inflater and display metrics, and becomes
         * the dialog's context.
         */
        public Builder(Activity context) {
            activity = context;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The Boolean is unboxed into a boolean field, so passing null throws a
         * NullPointerException.
         */
        public Builder setDismissOutside(Boolean dismissOutside) {
            this.dismissOutside = dismissOutside;
            return this;
        }

        /**
         * Affects only the confirm button's text.
         */
        public Builder setBold(boolean blod) {
            boldConfirm = blod;
            return this;
        }

        /**
         * The string is resolved at once through the activity, so the resource must exist when
         * this is called.
         */
        public Builder setTitleRes(@StringRes int title) {
            this.title = activity.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * Set the Dialog button resource
         *
         * @param confirm_btnText
         *            resource id of text
         * @param listener
         *            the listener will be trigger when user clicks button
         */
        public Builder setConfirmButtonRes(@StringRes int confirm_btnText,
                                                  DialogInterface.OnClickListener listener) {
            confirmText = activity.getString(confirm_btnText);
            confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String confirm_btnText,
                                               DialogInterface.OnClickListener listener) {
            confirmText = confirm_btnText;
            confirmListener = listener;
            return this;
        }

        public Builder setConfirmTextColor(@ColorInt int txtColor) {
            confirmTextColor = txtColor;
            return this;
        }
        /**
         * Set the Dialog button resource
         *
         * @param cancel_btnText
         *            resource id of text
         * @param listener
         *            the listener will be trigger when user clicks button
         */
        public Builder setCancelButtonRes(@StringRes int cancel_btnText,
                                                 DialogInterface.OnClickListener listener) {
            cancelText = activity.getString(cancel_btnText);
            cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String cancel_btnText,
                                              DialogInterface.OnClickListener listener) {
            cancelText = cancel_btnText;
            cancelListener = listener;
            return this;
        }

        public Builder setCancelTextColor(@ColorInt int txtColor) {
            cancelTextColor = txtColor;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int style;
            // Style choice: a topOffset of zero or below gives custom_dialog_style and a positive
            // one gives age_select_dialog_style. A positive buttonRightMargin then forces
            // age_select_dialog_style, so topOffset -1 with buttonRightMargin 8 ends with the age
            // select style.
            if(topOffset<=0){
                style = ResourceIds.style.custom_dialog_style;
            }else{
                //在指定位置显示弹出窗
                style = ResourceIds.style.age_select_dialog_style;
            }
            if(buttonRightMargin > 0){
                style = ResourceIds.style.age_select_dialog_style;
            }
            final CustomDialog dialog = new CustomDialog(activity, style, gravity);
            // Inflated with no parent, so dialogView has no layout params until setContentView
            // attaches it.
            dialogView = inflater.inflate(ResourceIds.layout.customdialog,null);
            dialog.getWindow().setDimAmount(dimAmount);
            TextView mTvTitle = (TextView) dialogView.findViewById(ResourceIds.id.title);
            Button mBtnConfirm = (Button) dialogView.findViewById(ResourceIds.id.confirm_btn);

            // The casts need the confirm button and the divider to sit directly inside
            // LinearLayouts.
            if(buttonRightMargin > 0){
                LinearLayout.LayoutParams btnparams =
                        (LinearLayout.LayoutParams) mBtnConfirm.getLayoutParams();
                btnparams.rightMargin = buttonRightMargin;
                View divider =  dialogView.findViewById(ResourceIds.id.divider);
                LinearLayout.LayoutParams dividerLayoutParams =
                        (LinearLayout.LayoutParams) divider.getLayoutParams();
                dividerLayoutParams.rightMargin = buttonRightMargin;
            }

            Button mBtnCancel = (Button) dialogView.findViewById(ResourceIds.id.cancel_btn);
            Button mBtnNeutral = (Button) dialogView.findViewById(ResourceIds.id.neutral_btn);
            LinearLayout mContentParent = (LinearLayout) dialogView
                    .findViewById(ResourceIds.id.ll_content);
            LinearLayout mGrandParent = (LinearLayout) dialogView
                    .findViewById(ResourceIds.id.layout);
            LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) mTvTitle
                    .getLayoutParams();
            LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) mContentParent
                    .getLayoutParams();
            // A title is drawn in fake bold. Without one, the title is removed and, unless a
            // positive contentHeight is given, the content takes weight 1 to fill the freed space.
            if (!TextUtils.isEmpty(title)) {
                mTvTitle.setText(title);
                mTvTitle.getPaint().setFakeBoldText(true);
            } else {
                mTvTitle.setVisibility(View.GONE);
                if(contentHeight <= 0){
                    contentLp.weight = 1;
                }
            }

            // A fixed width also pins the content height to contentHeight as given and drops the
            // content's vertical margins. The outer layout's params are cast to
            // FrameLayout.LayoutParams, so its parent in the layout must be a FrameLayout.
            if (contentWidth > 0) {
                FrameLayout.LayoutParams grandParentParams = (FrameLayout.LayoutParams) mGrandParent
                        .getLayoutParams();
                grandParentParams.width = contentWidth;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentParent
                        .getLayoutParams();
                params.width = contentWidth;
                params.height = contentHeight;
                params.bottomMargin = 0;
                params.topMargin = 0;
            }

            if (boldConfirm) {
                mBtnConfirm.getPaint().setFakeBoldText(true);
            }

            if (boldCancel) {
                mBtnCancel.getPaint().setFakeBoldText(true);
            }

            if (boldNeutral) {
                mBtnNeutral.getPaint().setFakeBoldText(true);
            }

            if (confirmTextColor != DEFAULT_BTN_COLOR) {
                mBtnConfirm.setTextColor(confirmTextColor);
            }

            if (cancelTextColor != DEFAULT_BTN_COLOR) {
                mBtnCancel.setTextColor(cancelTextColor);
            }

            if (neutralTextColor != DEFAULT_BTN_COLOR) {
                mBtnNeutral.setTextColor(neutralTextColor);
            }
            dialog.setCanceledOnTouchOutside(dismissOutside);
            // The neutral button appears only when all three texts are set. With fewer texts, it
            // and the single_line divider are hidden, so a two-button dialog never shows it.
            if (neutralText != null && confirmText != null && cancelText != null) {
                mBtnNeutral.setText(neutralText);
                if (neutralListener != null) {
                    mBtnNeutral.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The listener runs before the dismiss, so it still sees a showing
                            // dialog.
                            neutralListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // With no listener the button only dismisses, and it does nothing when
                    // autoDismiss is false.
                    mBtnNeutral.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                mBtnNeutral.setVisibility(View.GONE);
                dialogView.findViewById(ResourceIds.id.single_line).setVisibility(View.GONE);
            }

            if (confirmText != null) {
                mBtnConfirm.setText(confirmText);
                if (confirmListener != null) {
                    mBtnConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    mBtnConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                // Without confirm text the cancel button stands alone: the second_line divider is
                // hidden and cancel takes the single-button background.
                mBtnConfirm.setVisibility(View.GONE);
                dialogView.findViewById(ResourceIds.id.second_line).setVisibility(View.GONE);
                mBtnCancel.setBackgroundResource(ResourceIds.drawable.single_btn_select);
            }

            if (cancelText != null) {
                mBtnCancel.setText(cancelText);
                if (cancelListener != null) {
                    mBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        }

                    });
                } else {
                    mBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        }

                    });
                }
            } else {
                // Without cancel text the confirm button stands alone, with either the green
                // background and white text or the single-button background. The white set here
                // overrides any confirmTextColor applied above. When both texts are null, both
                // buttons end up hidden.
                mBtnCancel.setVisibility(View.GONE);
                dialogView.findViewById(ResourceIds.id.second_line).setVisibility(View.GONE);
                if(useGreenButton){
                    mBtnConfirm.setBackgroundResource(ResourceIds.drawable.custom_dialog_middle_btn_green_select);
                    mBtnConfirm.setTextColor(Color.WHITE);
                }else{
                    mBtnConfirm.setBackgroundResource(ResourceIds.drawable.single_btn_select);
                }
            }
            TextView mTvMessage = (TextView) dialogView.findViewById(ResourceIds.id.message);
            // Content precedence is a non-empty message, else the custom view, else nothing. With
            // nothing, the content area is removed and the title takes weight 1, with its bottom
            // margin set equal to its top margin.
            if (!TextUtils.isEmpty(message)) {
                mTvMessage.setText(message);
                if (messageGravity != -1) {
                    mTvMessage.setGravity(messageGravity);
                }
                // Posted so that it runs after the message is laid out, when getLineCount reflects
                // the real wrapping.
                TextAdjuster atvr = new TextAdjuster(mTvMessage);
                atvr.adjustMode = TextAdjuster.ADJUST_TEXT_SIZE;
                mTvMessage.post(atvr);
            } else if(customView != null){
                if(clearContentMargins){
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) mContentParent.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    layoutParams.topMargin = 0;
                }
                // Any children of the content area from the layout are removed before the custom
                // view is added at full width and height.
                mContentParent.removeAllViews();
                mContentParent.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mContentParent.setVisibility(View.GONE);
                titleLp.weight = 1;
                titleLp.bottomMargin = titleLp.topMargin;
            }

            if (cancelable) {
                dialog.setCancelable(false);
            }

            if (cancelListener_ != null) {
                dialog.setOnCancelListener(cancelListener_);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            // Adds the gap between title and message only when both are present.
            applyTopMargin(title, message,mContentParent);
            dialog.setContentView(dialogView);
            // This must follow setContentView, because only then does dialogView have
            // FrameLayout.LayoutParams from the window's content frame to take the top margin.
            if(topOffset>0){
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)dialogView.getLayoutParams();
                param.topMargin = topOffset;
                Button btn = (Button)dialogView.findViewById(ResourceIds.id.confirm_btn);
                btn.setBackgroundResource(ResourceIds.drawable.custom_dialog_right_btn_select_rect);
            }
            return dialog;
        }

        /**
         * Each call builds a new dialog from the current settings and shows it at once.
         */
        public CustomDialog show() {
            CustomDialog dialog = this.create();
            dialog.show();
            return dialog;
        }

        /**
         * The click handlers look these up through the Builder when a click happens, not when
         * create() runs.
         */
        private DialogInterface.OnClickListener confirmListener;

        private DialogInterface.OnClickListener cancelListener;

        private DialogInterface.OnClickListener neutralListener;

        /**
         * Dialog-wide cancel listener, separate from cancelListener, which belongs only to the
         * cancel button.
         */
        private DialogInterface.OnCancelListener cancelListener_;

        private DialogInterface.OnDismissListener dismissListener;

        /**
         * Shrinks a message that wraps to more than one line, in up to two posted passes, each of
         * which rechecks the line count after the previous change has been laid out.
         */
        private static class TextAdjuster implements Runnable {

            static final int ADJUST_TEXT_SIZE = 1;

            static final int ADJUST_LINE_SPACING = 2;

            int adjustMode = 0;

            TextView textView;

            TextAdjuster(TextView textView) {
                this.textView = textView;
            }

            /**
             * Worked case: a message wrapping to three lines first drops to 15 dip and reposts. If
             * it still wraps on the next pass, line spacing becomes 1.2 times and mode 0 ends the
             * chain. A single-line result at either pass stops without further changes.
             */
            public void run() {
                int lineCount = textView.getLineCount();
                if (lineCount > 1) {
                    if (adjustMode == ADJUST_TEXT_SIZE) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                15f);
                        adjustMode = ADJUST_LINE_SPACING;
                        textView.post(this);
                    } else if (adjustMode == ADJUST_LINE_SPACING) {
                        textView.setLineSpacing(0f, 1.2f);
                        adjustMode = 0;
                    }
                }
            }
        }

        private void applyTopMargin(String title,String msg,LinearLayout mContentParent) {
            float topMargin;
            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(title)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentParent
                        .getLayoutParams();
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // The density is cast to int before multiplying by 14, so density 3.0 gives a 42
                // px top margin.
                topMargin = (int) dm.density * 14;
                lp.topMargin = (int) topMargin;
                mContentParent.setLayoutParams(lp);
            }
        }
    }
}
