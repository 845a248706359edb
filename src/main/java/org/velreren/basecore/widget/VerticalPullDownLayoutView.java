package org.velreren.basecore.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.velreren.basecore.utils.DeprecatedUiUtils;

public class VerticalPullDownLayoutView extends FrameLayout {

    private float downX;
    private float downY;
    private float moveY;
    private float moveX;
    private float lastY;
    private float touchSlop;
    private View targetView;
    private ValueAnimator offsetAnimator;
    private TriggerListener triggerListener;
    private int triggerPoint = DeprecatedUiUtils.dipToPx(getContext(), 150.0F);
    private static final long ANIMATOR_DURATION = 200L;

    public VerticalPullDownLayoutView(Context context) {
        super(context);
        initTouchSlop();
    }

    public VerticalPullDownLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public VerticalPullDownLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (targetView == null)
            targetView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getRawX();
                moveY = ev.getRawY();
                float diffX = moveX - downX;
                float diffY = moveY - downY;
                //当手指拖动值大于 touchSlop 判定为拖动事件
                if (Math.abs(diffY) < touchSlop ||
                        Math.abs(diffY * 0.5) < Math.abs(diffX)) {
                    break;
                }
                lastY = moveY;
                return true;
            default:
                super.onInterceptTouchEvent(ev);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public float getMaxOffset() {
        return targetView.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveY = event.getRawY();
                float deltaY = (moveY - lastY) * 1.2F;
                setOffset(getCurrentOffset() + deltaY);
                lastY = moveY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    public float getCurrentOffset() {
        return targetView != null ? targetView.getTranslationY() : 0;
    }

    public void setOffset(
            float targetScrollX) {
        targetScrollX = clampOffset(targetScrollX);
        if (targetView != null) {
            targetView.setTranslationY(targetScrollX);
        }
    }

    private float clampOffset(float target) {
        if (target > getMaxOffset()) {
            target = getMaxOffset();
        } else if (target < 0) {
            target = 0;
        }
        return target;
    }

    public void settle() {
        final boolean triggered = Math.abs(getCurrentOffset()) >= triggerPoint;
        offsetAnimator = ValueAnimator.ofFloat(getCurrentOffset(),
                triggered ? getMaxOffset() : 0).setDuration(ANIMATOR_DURATION);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                setOffset(animatedValue);
            }
        });
        offsetAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (triggerListener != null && triggered) {
                    triggerListener.onTrigger();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        offsetAnimator.start();
    }


    public int getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(int triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public void setTriggerListener(TriggerListener mListener) {
        this.triggerListener = mListener;
    }

    public interface TriggerListener {
        void onTrigger();
    }


}
