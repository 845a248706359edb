/*
 * Renders a subscribe button whose inner button, label and image view come from an inflated
 * layout, and forwards clicks from the inner button to an external listener, passing itself as the
 * source. The inner button stays disabled until setSubscribeState is called, which also picks the
 * look for the subscribed or unsubscribed state. If a click on an unselected button is followed by
 * setSubscribeState(true) once the button has a width, it shows a toast and fades the label out.
 * It then hides the button and, when the image view is a Lottie view, plays the animation before
 * restoring the selected look on posted timers.
 */
package org.velreren.basecore.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.resources.ResourceIds;

public class FilmSubscribeButton extends RelativeLayout implements View.OnClickListener{

    /**
     * Asset name passed to the Lottie view, with caching turned off.
     */
    private final static String ANIMA_WRITE ="sub.json";
    private View button;
    private TextView subscribeText;
    private ImageView animationView;
    private OnClickListener clickListener;
    private String selectedText;
    private String normalText;
    private String toastText;
    /**
     * Width read in setSubscribeState; zero means the button has not been laid out yet, and the
     * animated path is then skipped.
     */
    private int buttonWidth;
    /**
     * Set by a click on an unselected button and cleared only when the animated success path runs.
     */
    private boolean clicked;

    public FilmSubscribeButton(Context context) {
        super(context);
        initView();
    }

    public FilmSubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilmSubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setBackgroud(int bg) {
        if (button != null) {
            button.setBackgroundDrawable(getContext().getResources().getDrawable(bg));
        }
    }

    public void setTextColor(int color) {
        if (subscribeText != null) {
            subscribeText.setTextColor(color);
        }
    }

    public TextView getTxt() {
        return subscribeText;
    }

    public void setSelectedText(String txtSelected){
        selectedText = txtSelected;
    }

    public void setNormalText(String txtNormal){
        normalText = txtNormal;
    }

    /**
     * Called from every constructor, when the text fields are still null, so the resource defaults
     * always load; the setters replace them afterwards.
     */
    private void initView() {
        if (normalText == null) {
            normalText = getContext().getString(ResourceIds.string.subscribe_txt_normal);
        }
        if (selectedText == null) {
            selectedText = getContext().getString(ResourceIds.string.subscribe_txt_done);
        }
        if (toastText == null) {
            toastText = getContext().getString(ResourceIds.string.subscirbe_txt_toast);
        }
        try {
            View view = inflate(getContext(), ResourceIds.layout.layout_button_film_subscribe, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            addView(view, lp);
            animationView = (ImageView) view.findViewById(ResourceIds.id.img_c);
            // Only a Lottie view gets the animation; a plain ImageView later makes
            // playDoneAnimation take its immediate branch.
            if(animationView instanceof LottieAnimationView) {
                ((LottieAnimationView) animationView).setAnimation(ANIMA_WRITE, LottieAnimationView.CacheStrategy.None);
            }
            animationView.setVisibility(GONE);
            subscribeText = (TextView) view.findViewById(ResourceIds.id.txt);
            button = view.findViewById(ResourceIds.id.btn_click);
            button.setOnClickListener(this);
            // Clicks cannot reach the listener until setSubscribeState enables the button.
            button.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            View view = inflate(getContext(), ResourceIds.layout.layout_button_subscribe_1, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            addView(view, lp);
            animationView = (ImageView) view.findViewById(ResourceIds.id.img_c);
            animationView.setVisibility(GONE);
            subscribeText = (TextView) view.findViewById(ResourceIds.id.txt);
            button = view.findViewById(ResourceIds.id.btn_click);
            button.setOnClickListener(this);
            button.setEnabled(false);
        }
    }

    /**
     * The listener is stored instead of being attached to this layout, so it fires only through
     * onClick from the inner button.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Clicks on an already selected button still reach the listener but do not arm the
        // animation.
        if (!button.isSelected()) {
            clicked = true;
        }
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setToastText(String text) {
        toastText = text;
    }

    public void setSubscribeState(boolean subscribe) {
        button.setEnabled(true);
        if (subscribe) {
            // Example: a click sets clicked, then setSubscribeState(true) with a width of 200 runs
            // the animation and clears clicked. With a width of 0, clicked stays true and the
            // static selected look is shown.
            buttonWidth = button.getWidth();
            if (clicked && buttonWidth > 0) {
                clicked = false;
                runSubscribeSuccess();
            } else {
                button.setSelected(true);
                subscribeText.setText(selectedText);
                subscribeText.setAlpha(1.0f);
                setTextColor(0xff23d41e);
                setBackgroud(ResourceIds.drawable.bg_film_btn_green);
            }
        } else {
            // Restores the normal look; clicked is left as it is.
            button.setSelected(false);
            setBackgroud(ResourceIds.drawable.round_rect_green);
            setTextColor(Color.WHITE);
            subscribeText.setText(normalText);
            subscribeText.setAlpha(1.0f);
        }
    }

    /**
     * Fades alpha from 1 to 0 over 300 ms, matching the delay before the button is hidden in
     * runSubscribeSuccess.
     */
    private void fadeOutText() {
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(subscribeText, "alpha", 1.0f, 0.0f)
                .setDuration(300);
        objectAnimator.start();
    }

    private void fadeInText() {
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(subscribeText, "alpha", 0.0f, 1.0f)
                .setDuration(300);
        objectAnimator.start();
    }

    private void runSubscribeSuccess() {
        if (!TextUtils.isEmpty(toastText)) {
            ToastUtils.showToast(getContext(), toastText);
        }
        fadeOutText();
        // Disabled so repeated clicks cannot start a second sequence while this one runs.
        button.setEnabled(false);
        //在300ms后去播放动画和改文字
        animationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(GONE);
                playDoneAnimation();
            }
        }, 300);
    }

    /**
     * Timers count from the start of playback. At 1230 ms the button comes back with a transparent
     * background and the selected text fades in. At 2300 ms the animation view hides, the green
     * background returns, and the button is re-enabled and selected.
     */
    private void playDoneAnimation() {
        if(animationView instanceof LottieAnimationView) {
            animationView.setVisibility(View.VISIBLE);
            // A playback failure is only printed; the timers below still restore the button.
            try {
                ((LottieAnimationView) animationView).playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            animationView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setTextColor(0xff23d41e);
                    subscribeText.setText(selectedText);
                    button.setBackgroundColor(Color.TRANSPARENT);
                    button.setVisibility(View.VISIBLE);
                    fadeInText();
                }
            }, 1230);
            animationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationView.setVisibility(View.GONE);
                    setBackgroud(ResourceIds.drawable.bg_film_btn_green);
                    button.setEnabled(true);
                    button.setSelected(true);
                }
            }, 2300);
        }else{
            button.setEnabled(true);
            button.setSelected(true);
            subscribeText.setText(selectedText);
            button.setVisibility(View.VISIBLE);
            fadeInText();
        }
    }
}
