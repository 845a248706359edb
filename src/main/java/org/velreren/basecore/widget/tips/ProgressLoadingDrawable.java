/*
 * Draws an animated ring spinner that can end as a check mark or as a vertical bar with a dot,
 * with every frame driven by a ValueAnimator. A bounds change builds the circle and both mark
 * paths and starts the looping spin. A requested end state is taken up only at a loop boundary;
 * after that, the same looping animator pins the arc's tail at a target angle until the arc closes
 * into a ring. A short one-shot animator then traces the mark path through PathMeasure. drawFrame
 * rebuilds the shared arcPath and the sweepStart, sweepEnd and rotation fields, draw only strokes
 * arcPath, and one shared listener moves the state on at each repeat and reports events to an
 * optional StateListener.
 */
package org.velreren.basecore.widget.tips;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class ProgressLoadingDrawable extends Drawable implements Animatable {
    private static final String TAG = "ProgressLoadingDrawable";

    /**
     * State codes held in state and nextState; LOAD_IDLE is the value before any bounds are set
     * and after reset, and draw paints nothing in it.
     */
    public static final int LOAD_RUNNING = 0;
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAILED = 2;
    public static final int LOAD_IDLE = 3;

    /**
     * Used as dp for the radius margin but as raw pixels when offsetting the check mark and the
     * fail dot.
     */
    private static final int PADDING = 10;

    private static final int DEFAULT_LOADING_COLOR = Color.parseColor("#77F27E");
    /**
     * Equal to the loading colour, so draw swaps in a different hard-coded shade when the success
     * colour is left at its default.
     */
    private static final int DEFAULT_LOAD_SUCCESS_COLOR = ProgressLoadingDrawable.DEFAULT_LOADING_COLOR;
    private static final int DEFAULT_LOAD_FAIL_COLOR = Color.parseColor("#FFA800");

    /**
     * Shared by all instances; drawFrame passes one linear fraction through both, so the tail
     * (accelerated, t squared) lags the head (decelerated, 1 - (1 - t) squared).
     */
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private int strokeWidth = dpToPx(3);
    private int loadingColor = DEFAULT_LOADING_COLOR;
    private int successColor = DEFAULT_LOAD_SUCCESS_COLOR;
    private int failColor = DEFAULT_LOAD_FAIL_COLOR;

    /**
     * Tail and head angles of the current arc in degrees, using the Canvas convention where 0 is
     * three o'clock and angles grow clockwise; they persist between frames because drawFrame's
     * stop checks read the previous frame's values.
     */
    private float sweepStart = 0;
    private float sweepEnd = 0;
    /**
     * Offset added to each cycle's sweep; -90 puts the start at twelve o'clock.
     */
    private float rotation = -90;

    private RectF bounds;
    private Path arcPath;
    private Path successPath;
    private Path failPath;
    /**
     * True while the spinning arc drives drawing and false while a mark path is being traced;
     * startStateAnimation sets it, and both draw and drawFrame branch on it.
     */
    private boolean pathFinished = false;

    /**
     * Set only when an animator ends in LOAD_FAILED, so the dot appears after the bar has been
     * fully traced.
     */
    private boolean showFailDot = false;

    /**
     * Angle at which the arc's tail is pinned before the ring closes: 200 for success and -90 for
     * failure, chosen on the repeat that takes up nextState.
     */
    private int targetAngle = 200;

    private int state = LOAD_IDLE;
    private int nextState = LOAD_IDLE;

    /**
     * Set by the first onBoundsChange; until then start and startStateAnimation return early,
     * because bounds and the mark paths are still null.
     */
    private boolean boundsReady = false;

    private StateListener callback;
    private Paint paint = new Paint();
    private ValueAnimator animator;
    private PathMeasure pathMeasure;
    private Animator.AnimatorListener animatorListener;

    public ProgressLoadingDrawable() {
        paint.setColor(loadingColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        pathMeasure = new PathMeasure();
        arcPath = new Path();
        animatorListener = createAnimatorListener();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Adds anti-alias and bitmap-filter flags to everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        switch (state) {
            case LOAD_RUNNING: {
                canvas.drawPath(arcPath, paint);
                break;
            }
            case LOAD_SUCCESS: {
                // While the mark is traced, the success colour is applied here on each frame; in
                // the arc phase the paint keeps whatever colour drawFrame last set.
                if (!pathFinished) {
                    paint.setColor(successColor);
                    if (successColor == DEFAULT_LOAD_SUCCESS_COLOR) {
                        paint.setColor(Color.parseColor("#23D41E"));
                    }
                    canvas.drawPath(arcPath, paint);
                } else {
                    canvas.drawPath(arcPath, paint);
                }
                break;
            }
            case LOAD_FAILED: {
                if (!pathFinished) {
                    paint.setColor(failColor);
                    if (failColor == DEFAULT_LOAD_FAIL_COLOR) {
                        paint.setColor(Color.parseColor("#FF7E00"));
                    }
                    canvas.drawPath(arcPath, paint);
                    // The bar ends r/4 below the centre, and the dot sits lower still: 0.55r below
                    // the centre (width 2r times 1.1/4) plus PADDING pixels.
                    if (showFailDot) {
                        paint.setStrokeWidth(strokeWidth * 1.2f);
                        canvas.drawPoint(bounds.centerX(), bounds.centerY() + bounds.width() * 1.1f / 4 + PADDING, paint);
                    }
                } else {
                    canvas.drawPath(arcPath, paint);
                }
                break;
            }
        }

    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.width();
        int height = bounds.height();
        int x0 = width / 2;
        int y0 = height / 2;
        // The radius leaves dpToPx(PADDING) of total margin; for example, 200x300 px bounds at
        // density 2 give r = (200 - 20) / 2 = 90.
        int r = (Math.min(width, height) - dpToPx(PADDING)) / 2;

        // Any running animation is stopped and reset before the geometry changes; reset also
        // clears pathFinished, so the spin started below is not blocked.
        if (isRunning()) {
            stop();
        }
        this.bounds = new RectF(x0 - r, y0 - r, x0 + r, y0 + r);

        // 成功时的对勾路径
        successPath = new Path();
        // The check mark starts near the ring point at 200 degrees, pushed a further 1.5 PADDING
        // outwards on both axes, dips to r/4 below the centre, and ends near the ring point at -50
        // degrees.
        float x00 = (float) (this.bounds.centerX() - r * Math.cos(20 / 180.0 * Math.PI) - PADDING * 1.5);
        float y00 = (float) (this.bounds.centerY() - r * Math.sin(20 / 180.0 * Math.PI) - PADDING * 1.5);

        successPath.moveTo(x00, y00);

        float x11 = this.bounds.centerX();
        float y11 = this.bounds.centerY() + r / 4.0f;

        successPath.lineTo(x11, y11);

        float x22 = (float) (this.bounds.centerX() + r * Math.cos(50 / 180.0 * Math.PI) + PADDING * 1.5);
        float y22 = (float) (this.bounds.centerY() - r * Math.sin(50 / 180.0 * Math.PI) - PADDING * 1.5);
        successPath.lineTo(x22, y22);

        // 失败时的竖线路径（下方的点在 draw 中绘制）
        failPath = new Path();
        // The fail bar runs from the top of the ring (angle -90, the fail targetAngle) down to r/4
        // below the centre.
        x00 = this.bounds.centerX();
        y00 = this.bounds.centerY() - r;

        failPath.moveTo(x00, y00);

        x11 = this.bounds.centerX();
        y11 = this.bounds.centerY() + r / 4.0f;

        failPath.lineTo(x11, y11);

        boundsReady = true;

        startStateAnimation(LOAD_RUNNING);
    }

    @Override
    public void start() {
        if (!boundsReady) {
            return;
        }
        startStateAnimation(LOAD_RUNNING);
    }

    @Override
    public void stop() {
        // Cancelling can still fire the shared listener's cancel and end callbacks with the state
        // held before reset; update listeners are removed so that no further frames are computed.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            reset();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    /**
     * Asks for LOAD_SUCCESS or LOAD_FAILED; the spinner takes it at the end of its current cycle.
     */
    public void setLoadingState(int loadingState) {
        // Values other than LOAD_SUCCESS and LOAD_FAILED are stored but ignored by
        // onAnimationRepeat.
        nextState = loadingState;
    }

    public void setStateListener(StateListener listener) {
        callback = listener;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Sets the colour of one state: LOAD_RUNNING, LOAD_SUCCESS or LOAD_FAILED.
     */
    public void setPaintColor(int loadingState, int color) {
        // Only the running colour reaches the paint at once; the success and fail colours are read
        // later, when the arc blends toward them and when the mark is drawn.
        if (loadingState == LOAD_RUNNING) {
            loadingColor = color;
            paint.setColor(color);
        } else if (loadingState == LOAD_SUCCESS) {
            successColor = color;
        } else if (loadingState == LOAD_FAILED) {
            failColor = color;
        }
    }

    /**
     * Dropping animator makes isRunning report false, and clearing pathFinished lets the next
     * startStateAnimation(LOAD_RUNNING) go through.
     */
    private void reset() {
        state = LOAD_IDLE;
        nextState = LOAD_IDLE;

        animator = null;
        pathFinished = false;
        showFailDot = false;
        targetAngle = 200;

        rotation = -90;

        paint.setColor(loadingColor);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * The parameter shadows the field; state is assigned only at the end, so callbacks fired by
     * the cancel below still see the previous value.
     */
    private void startStateAnimation(int nextState) {
        if (!boundsReady) {
            return;
        }
        // Does not restart the spin while the spin phase is already active.
        if (pathFinished && nextState == LOAD_RUNNING) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        if (nextState == LOAD_RUNNING) {
            animator = createLoadingAnimator();
            animator.start();
            pathFinished = true;
        } else if (nextState == LOAD_SUCCESS) {
            pathFinished = false;
            animator = createSuccessAnimator();
            // Points pathMeasure at the mark whose segments drawFrame extracts.
            pathMeasure.setPath(successPath, false);
            animator.start();
        } else if (nextState == LOAD_FAILED) {
            pathFinished = false;
            showFailDot = false;
            animator = createFailAnimator();
            pathMeasure.setPath(failPath, false);
            animator.start();
        }
        state = nextState;
    }

    /**
     * Loops forever in 800 ms cycles; each cycle moves tail and head 540 degrees, and
     * onAnimationRepeat shifts rotation by 180 so the next cycle starts where this one ended.
     */
    private ValueAnimator createLoadingAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(animatorListener);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawFrame(animation.getAnimatedFraction());
                ProgressLoadingDrawable.this.invalidateSelf();
            }
        });
        return animator;
    }

    /**
     * A single 200 ms pass that traces the check mark; because it has no repeats,
     * onAnimationRepeat is not called for it.
     */
    private ValueAnimator createSuccessAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(animatorListener);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawFrame(animation.getAnimatedFraction());
                ProgressLoadingDrawable.this.invalidateSelf();
            }
        });
        return animator;
    }

    private ValueAnimator createFailAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(animatorListener);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawFrame(animation.getAnimatedFraction());
                ProgressLoadingDrawable.this.invalidateSelf();
            }
        });
        return animator;
    }

    /**
     * One listener instance serves every animator, so its callbacks act on whichever state is
     * current when they fire.
     */
    private Animator.AnimatorListener createAnimatorListener() {
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStateChanged(state, StateListener.ANIMATE_START, false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (state == LOAD_FAILED) {
                    showFailDot = true;
                    ProgressLoadingDrawable.this.invalidateSelf();
                }
                if (callback != null) {
                    callback.onStateChanged(state, StateListener.ANIMATE_END, state != LOAD_RUNNING);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (callback != null) {
                    callback.onStateChanged(state, StateListener.ANIMATE_CANCLE, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (state == LOAD_RUNNING) {
                    // Each cycle ends 540 degrees past rotation, which is 180 degrees round the
                    // circle, so rotation flips between -90 and 90: -90 + 540 = 450, the same
                    // angle as 90, which becomes the next start.
                    rotation = Math.abs(rotation - 90) < 10 ? -90 : 90;
                    // The pending end state is taken up here while the same looping animator keeps
                    // running; drawFrame then steers the arc toward targetAngle.
                    if (nextState == LOAD_SUCCESS || nextState == LOAD_FAILED) {
                        state = nextState;
                        targetAngle = (nextState == LOAD_SUCCESS) ? 200 : -90;
                    }
                } else if (state == LOAD_SUCCESS) {
                    // Rotation keeps alternating until the tail is pinned; after that it takes
                    // sweepEnd, so when the value restarts at 0 the head carries on from the same
                    // place (sweepEnd = 540 * 0 + rotation).
                    if (Math.abs(rotation + 90) < 10) {
                        rotation = 90;
                    } else if (Math.abs(sweepStart - targetAngle) <= 0.5f) {
                        rotation = sweepEnd;
                    } else {
                        rotation = -90;
                    }
                } else if (state == LOAD_FAILED) {
                    // Same rule as for success, with the alternation mirrored.
                    if (Math.abs(rotation - 90) < 10) {
                        rotation = -90;
                    } else if (Math.abs(sweepStart - targetAngle) <= 0.5f) {
                        rotation = sweepEnd;
                    } else {
                        rotation = 90;
                    }
                }
                if (callback != null) {
                    callback.onStateChanged(state, StateListener.ANIMATE_REPEAT, false);
                }
            }
        };
        return animatorListener;
    }

    private void drawFrame(float value) {

        float valueAccelerated = accelerateInterpolator.getInterpolation(value);
        float valueDecelerated = decelerateInterpolator.getInterpolation(value);

        arcPath.reset();

        if (state == LOAD_RUNNING) {
            // Example with rotation -90 and value 0.5: tail 540 * 0.25 - 90 = 45, head 540 * 0.75
            // - 90 = 315, a 270 degree arc; at 0 and at 1 the arc is empty.
            sweepStart = 540 * valueAccelerated + rotation;
            sweepEnd = 540 * valueDecelerated + rotation;
            arcPath.addArc(bounds, sweepStart, sweepEnd - sweepStart);
        } else if (state == LOAD_SUCCESS) {
            if (!pathFinished) {
                float length = pathMeasure.getLength();
                // The tail moves linearly to 25% of the check path's length and the head
                // decelerates to 85%; the true flag begins the segment with a moveTo.
                pathMeasure.getSegment(length * 0.25f * value, length * 0.85f * valueDecelerated, arcPath, true);
            } else {
                // Once the arc spans at least 350 degrees it is drawn as a nearly full ring, and
                // the one-shot mark animation replaces this looping one.
                if (Math.abs(sweepEnd - sweepStart - 360) <= 10 || sweepEnd - sweepStart >= 360) {
                    arcPath.addArc(bounds, sweepStart, 359.9f);
                    startStateAnimation(LOAD_SUCCESS);
                } else if (Math.abs(sweepStart % 360 - targetAngle) <= 2) {
                    sweepStart = targetAngle;
                    sweepEnd = 540 * valueDecelerated + rotation;
                    ArgbEvaluator evaluator = new ArgbEvaluator();
                    int color = (int) evaluator.evaluate(valueDecelerated, loadingColor, successColor);
                    paint.setColor(color);
                    arcPath.addArc(bounds, sweepStart, sweepEnd - sweepStart);
                } else if (Math.abs(rotation - 90) <= 10 && ((540 * valueAccelerated + rotation) % 360 - targetAngle <= 10 && (540 * valueAccelerated + rotation) % 360 - targetAngle>=0)) {
                    sweepStart = 540 * valueAccelerated + rotation;
                    sweepEnd = 540 * valueDecelerated + rotation;
                    arcPath.addArc(bounds, sweepStart, sweepEnd - sweepStart);
                    rotation = rotation + targetAngle - sweepStart;
                    sweepEnd = sweepEnd + targetAngle - sweepStart;
                    sweepStart = targetAngle + 0;
                } else {
                    sweepStart = 540 * valueAccelerated + rotation;
                    sweepEnd = 540 * valueDecelerated + rotation;
                    arcPath.addArc(bounds, sweepStart, sweepEnd - sweepStart);
                }
            }
        } else if (state == LOAD_FAILED) {
            if (!pathFinished) {
                float length = pathMeasure.getLength();
                // The tail moves linearly to 30% of the bar's length and the head decelerates to
                // its full length.
                pathMeasure.getSegment(length * 0.3f * value, length * valueDecelerated, arcPath, true);
            } else {
                if (Math.abs(sweepEnd - sweepStart - 360) <= 10 || sweepEnd - sweepStart >= 360) {
                    arcPath.addArc(bounds, sweepStart, 359.9f);
                    startStateAnimation(LOAD_FAILED);
                } else if (Math.abs(sweepStart % 360 - targetAngle) <= 2) {
                    sweepStart = targetAngle;
                    sweepEnd = 540 * valueDecelerated + rotation;
                    ArgbEvaluator evaluator = new ArgbEvaluator();
                    int color = (int) evaluator.evaluate(valueDecelerated, loadingColor, failColor);
                    paint.setColor(color);
                    arcPath.addArc(bounds, sweepStart, sweepEnd - sweepStart);
                } else if (Math.abs(rotation + 90) <= 10 && ((540 * valueAccelerated + rotation) % 360 - targetAngle <= 10 && (540 * valueAccelerated + rotation) % 360 - targetAngle>=0)) {
                    sweepStart = 540 * valueAccelerated + rotation;
                    sweepEnd = 540 * valueDecelerated + rotation;
                    arcPath.addArc(bounds, sweepStart, sweepEnd - sweepStart);
                    rotation = rotation + targetAngle - sweepStart;
                    sweepEnd = sweepEnd + targetAngle - sweepStart;
                    sweepStart = targetAngle + 0;
                } else {
                    sweepStart = 540 * valueAccelerated + rotation;
                    sweepEnd = 540 * valueDecelerated + rotation;
                    arcPath.addArc(bounds, sweepStart, sweepEnd - sweepStart);
                }
            }

        }
    }

    /**
     * 动画状态回调
     */
    public interface StateListener {
        /**
         * Tells which Animator callback fired; changeToNext is true only for ANIMATE_END when
         * state is not LOAD_RUNNING.
         */
        int ANIMATE_START = 1;
        int ANIMATE_END = 2;
        int ANIMATE_CANCLE = 3;
        int ANIMATE_REPEAT = 4;

        void onStateChanged(int currentState, int animateState, boolean changeToNext);
    }

    private int dpToPx(int dp) {
        // Uses the system display density, so no Context is needed; adding 0.5 before truncating
        // rounds the result, for example 3 dp at density 1.5 gives (int) 5.0 = 5.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }
}
