/*
 * Animates three overlapping wave lines built from sums of sines, driven by a runnable that
 * reschedules itself on the main looper. Each frame advances a shared phase, rebuilds all three
 * paths from the current width, height and amplitude, then invalidates so onDraw strokes them.
 * Visibility and detach callbacks stop or restart that runnable, and setAmplitude changes the wave
 * height immediately. A random factor chosen per view offsets the secondary waves, so separate
 * views do not move in step.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.basecore.utils.DeprecatedUiUtils;

public class WaveView extends View {

    private static final String TAG = "WaveView";

    private float phase;
    private float amplitude;

    private static final int MAX_RMS = 16000;

    /**
     * Starting amplitude in pixels; setAmplitude replaces it without clamping.
     */
    private static final int MIN_AMP = DeprecatedUiUtils.dpToPx(5.0F);
    private static final int MAX_AMP = DeprecatedUiUtils.dpToPx(60.0F);
    private int maxAmplitude;

    private Paint tertiaryPaint;
    private Paint secondaryPaint;
    private Paint primaryPaint;

    private Path tertiaryPath;
    private Path secondaryPath;
    private Path primaryPath;

    private float primaryStrokeWidth;
    private float secondaryStrokeWidth;

    private int viewWidth;

    private int viewHeight;

    private Handler handler;

    /**
     * A value in [0, 1), chosen once per view, that scales the secondary waves' shifts and the
     * frequency of the last sine term.
     */
    private float randomFactor;

    public WaveView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public  WaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        amplitude = MIN_AMP;
        maxAmplitude = MAX_AMP;

        // The main-looper handler keeps path updates and invalidate on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        primaryStrokeWidth = DeprecatedUiUtils.dpToPx(1.5f);
        secondaryStrokeWidth = DeprecatedUiUtils.dpToPx(1.0f);

        randomFactor = (float) Math.random();

        primaryPaint = createPaint(primaryStrokeWidth, 0xFF0FC90A);
        secondaryPaint = createPaint(secondaryStrokeWidth, 0xFF7AC6FF);
        tertiaryPaint = createPaint(secondaryStrokeWidth, 0xFFB6FBB5);


        primaryPath = new Path();
        secondaryPath = new Path();
        tertiaryPath = new Path();

        // The animation starts at construction, before any size is known. With width 0 each path
        // holds only its start point.
        handler.post(animationRunnable);
    }

    private Paint createPaint(float strokeWidth, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return paint;
    }


    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Each frame shifts the waves by three secondary stroke widths. For example, a 3 px
            // stroke moves them 9 px about every 16 ms.
            phase += secondaryStrokeWidth * 3;

            if (phase > Long.MAX_VALUE) {
                phase = 0;
            }

            updateWavePaths();
            invalidate();

            // Reposting itself keeps the loop running until a visibility or detach callback
            // removes it.
            handler.postDelayed(this, 16);
        }
    };

    private int frameCount = 0;

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            // Removing before posting keeps a single callback chain, even when both visibility
            // callbacks fire.
            handler.removeCallbacks(animationRunnable);
            handler.post(animationRunnable);
        } else {
            handler.removeCallbacks(animationRunnable);
        }
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            handler.removeCallbacks(animationRunnable);
            handler.post(animationRunnable);
        } else {
            handler.removeCallbacks(animationRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(animationRunnable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        maxAmplitude = Math.min(MAX_AMP, viewHeight / 2);

        // The paths depend on the size, so they are rebuilt as soon as it is known.
        updateWavePaths();
        invalidate();
    }

    private void updateWavePaths() {
        //主波
        buildWavePath(primaryPath, 0.25f, 0.5f, 0);

        //副波
        buildWavePath(secondaryPath, 0.17f, 0.7f, 10 * secondaryStrokeWidth * randomFactor);

        //副波
        buildWavePath(tertiaryPath, 0.34f, 0.9f, 17 * secondaryStrokeWidth * randomFactor);
    }

    private void buildWavePath(Path path, float frequency, float mu, float translation) {
        path.reset();
        path.moveTo(0, computeWaveY(0, frequency, mu, translation));

        // One segment per horizontal pixel, from x = 0 up to viewWidth inclusive.
        for (int x = 1; x <= viewWidth; x++) {
            float y = computeWaveY(x, frequency, mu, translation);
            path.lineTo(x, y);
        }
    }

    private float computeWaveY(int x, float frequency, float mu, float translation) {
        // Using 2 / width makes the base sine complete two periods across the view. For example,
        // width 400 gives an angle step of π/100 per pixel.
        float waveFactory = 2f / viewWidth;
        // The (int) cast truncates x - phase toward zero, so the wave moves in whole-pixel steps.
        double angle = 2 * Math.PI * (int) (x - phase) * waveFactory;
        // The four sine terms together reach at most 2 + mu in size, so dividing by 2 + mu keeps
        // the wave within amplitude pixels of the centre line. That centre is viewHeight / 2 in
        // integer division, so a height of 101 centres at 50.
        return amplitude * (float)
                (
                        Math.sin(angle - translation)
                                + mu / 2 * (
                                Math.sin((0.95d - frequency) * angle) +
                                        Math.sin((0.95d + frequency) * angle)
                        ) +
                                Math.sin((angle + translation) * randomFactor)
                ) / (2 + mu) + viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn back to front, so the primary wave is on top.
        canvas.drawPath(tertiaryPath, tertiaryPaint);
        canvas.drawPath(secondaryPath, secondaryPaint);
        canvas.drawPath(primaryPath, primaryPaint);
    }

    /**
     * Rebuilds and redraws at once rather than waiting for the next frame.
     */
    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
        updateWavePaths();
        invalidate();
    }

}
