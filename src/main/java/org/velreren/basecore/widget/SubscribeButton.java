package org.velreren.basecore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.resources.ResourceIds;

public class SubscribeButton extends RelativeLayout implements View.OnClickListener {

    private static final String ANIMA_WRITE = "subscribe.json";
    private static final String ANIMA_GREEN = "subscribe_gray.json";

    private View buttonView;
    private TextView textView;
    private ImageView animView;
    private boolean toAnima;
    private int buttonWidth;
    private String toastText;
    private String normalText;
    private String selectedText;
    private OnClickListener clickListener;
    private SubscribeAnimationListener subscribeAnimationListen;

    private ValueAnimator.AnimatorUpdateListener sizeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float wv = (float) animation.getAnimatedValue();
            buttonView.getLayoutParams().width = (int) wv;
            buttonView.requestLayout();
        }
    };

    public SubscribeButton(Context context) {
        super(context);
        initView();
    }

    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setBackgroud(int drawableId) {
        if (buttonView != null) {
            buttonView.setBackgroundDrawable(getContext().getResources().getDrawable(drawableId));
        }
    }

    public void setTextColor(int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    public TextView getTxt() {
        return textView;
    }

    public void setSelectedText(String txt_selected) {
        this.selectedText = txt_selected;
    }

    public void setNormalText(String txt_normal) {
        this.normalText = txt_normal;
    }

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
            final View view = inflate(getContext(), ResourceIds.layout.layout_button_subscribe, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            addView(view, lp);
            animView = (ImageView)  view.findViewById(ResourceIds.id.img_c);
            if (animView instanceof LottieAnimationView) {
                ((LottieAnimationView) animView).setAnimation(ANIMA_WRITE, LottieAnimationView.CacheStrategy.None);
            }
            animView.setVisibility(GONE);
            textView = (TextView) view.findViewById(ResourceIds.id.txt);
            buttonView = view;
            buttonView.setOnClickListener(this);
            buttonView.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            final View view = inflate(getContext(), ResourceIds.layout.layout_button_subscribe_1, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            addView(view, lp);
            animView = (ImageView)  view.findViewById(ResourceIds.id.img_c);
            animView.setVisibility(GONE);
            textView = (TextView) view.findViewById(ResourceIds.id.txt);
            buttonView = view;
            buttonView.setOnClickListener(this);
            buttonView.setEnabled(false);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (!buttonView.isSelected()) {
            toAnima = true;
        }
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setToAnima(boolean toAnima) {
        this.toAnima = toAnima;
    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }

    public void setSubscribeState(boolean subscribe) {
        buttonView.setEnabled(true);
        if (subscribe) {
            int width = buttonView.getWidth();
            buttonWidth = width;
            if (toAnima && width > 0) {
                toAnima = false;
                playToastAndShrink();
            } else {
                buttonView.setSelected(true);
                textView.setText(selectedText);
                textView.setAlpha(1);
            }
        } else {
            buttonView.setSelected(false);
            textView.setText(normalText);
            textView.setAlpha(1);
        }
    }

    private void fadeOutText(){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1, 0).setDuration(300);
        objectAnimator.start();
    }

    private void fadeInText(){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, "alpha", 0, 1).setDuration(300);
        objectAnimator.start();
    }

    private void playToastAndShrink() {
        if (!TextUtils.isEmpty(toastText)) {
            ToastUtils.showToast(getContext(), toastText);
        }
        fadeOutText();
        buttonView.setEnabled(false);
        final int height = buttonView.getHeight();
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(buttonWidth, height *0.8f, height * 1.2f
                , height *0.9f, height).setDuration(600);
        valueAnimator1.addUpdateListener(sizeUpdateListener);
        valueAnimator1.start();
        animView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playLottieAnimation();
            }
        }, 400);
    }

    private void playLottieAnimation() {
        if (animView instanceof LottieAnimationView) {
                animView.setVisibility(VISIBLE);
                try {
                    ((LottieAnimationView) animView).playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animView.setVisibility(GONE);
                        showSubscribedState();
                    }
                }, 600);
        } else {
            animView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animView.setVisibility(GONE);
                    showSubscribedState();
                }
            }, 600);
        }
    }

    private void showSubscribedState() {
        buttonView.setSelected(true);
        textView.setText(selectedText);
        if (subscribeAnimationListen != null) {
            subscribeAnimationListen.onSubscribed(buttonView, textView);
        }
        fadeInText();
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(buttonView.getHeight(), buttonWidth * 1.1f, buttonWidth * 0.95f
                , buttonWidth * 1.05f, buttonWidth).setDuration(600);
        valueAnimator1.addUpdateListener(sizeUpdateListener);
        valueAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                buttonView.setEnabled(true);
                buttonView.getLayoutParams().width = buttonWidth;
                buttonView.requestLayout();
                if(subscribeAnimationListen != null) {
                    subscribeAnimationListen.onAnimationEnd(animation);
                }
            }
        });
        valueAnimator1.start();
    }

    public void setSubscribeAnimationListen(SubscribeAnimationListener subscribeAnimationListen) {
        this.subscribeAnimationListen = subscribeAnimationListen;
    }

    public static abstract class SubscribeAnimationListener extends AnimatorListenerAdapter {

        public void onSubscribed(View btn, TextView textView) {

        }
    }
}
