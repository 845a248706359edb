/*
 * Draws two copies of one image side by side, one ending at the view's left edge and one starting
 * there. An endless animator scrolls the view's content so the left copy slides in. The view takes
 * the image's own size unless its parent fixes both dimensions. startAnimation and stopAnimation
 * are called from outside, and only the animator created by the latest start is kept for stopping.
 */
package com.selnorio.micro.client.h5game.gameload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.selnorio.micro.client.h5game.R;

/**
 * 游戏加载进度条
 * */

public class LoadingBarView extends View {

    private ValueAnimator animator;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private int drawableWidth;
    private int drawableHeight;

    public LoadingBarView(Context context) {
        super(context);
        initDrawables();
    }

    public LoadingBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    /**
     * Both copies come from the same resource. The image's minimum width and height set the copy
     * size and the view size.
     */
    private void initDrawables() {

        //设置Drawable
        leftDrawable = getResources().getDrawable(R.drawable.loading_game_procesbar);

        drawableWidth = leftDrawable.getMinimumWidth();
        drawableHeight = leftDrawable.getMinimumHeight();

        // The left copy sits one image width left of the origin, outside the view, until scrolling
        // brings it in. For a 200 px image its bounds are -200..0.
        leftDrawable.setBounds(-drawableWidth, 0, 0, drawableHeight);

        //注意：是先显示后面的Drawable
        rightDrawable = getResources().getDrawable(R.drawable.loading_game_procesbar);
        rightDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
    }

    //设置View的宽高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wdMode = MeasureSpec.getMode(widthMeasureSpec);
        int hdMode = MeasureSpec.getMode(heightMeasureSpec);

        //重新测量，设置View的宽高为图片的真实宽高
        if (wdMode == MeasureSpec.EXACTLY && hdMode == MeasureSpec.EXACTLY) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {

            int wd = MeasureSpec.makeMeasureSpec(drawableWidth, MeasureSpec.EXACTLY);
            int hd = MeasureSpec.makeMeasureSpec(drawableHeight, MeasureSpec.EXACTLY);

            setMeasuredDimension(wd, hd);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both copies are drawn in content coordinates, so the current scroll offset moves them
        // together.
        rightDrawable.draw(canvas);
        leftDrawable.draw(canvas);
    }

    public void startAnimation() {

        animator = ValueAnimator.ofInt(0, -drawableWidth);

        // The interpolator halves the fraction, so each 2000 ms cycle reaches only
        // -drawableWidth/2 before restarting at 0. For a 200 px image the scroll runs 0 to -100,
        // then jumps back.
        animator.setInterpolator(new HalfSpeedInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                //设置移动
                int value = (int) valueAnimator.getAnimatedValue();
                // A negative x scroll shifts the drawn content right by that amount. At -100 the
                // left copy shows its right 100 px at the view's left edge.
                scrollTo(value, 0);
            }
        });

        animator.start();
    }

    public void stopAnimation() {
        // Cancels only a running animator. The scroll offset stays where the animation was when
        // cancelled.
        if (animator != null && animator.isRunning() && animator.isStarted()){
            animator.cancel();
        }
    }


    /**
     * Maps input 0..1 linearly to 0..0.5, giving half the distance and half the speed over the
     * same duration.
     */
    class HalfSpeedInterpolator extends LinearInterpolator { //动画进度减半，使其变慢

        @Override
        public float getInterpolation(float input) {
            return (float) (input/2);
        }
    }


}
