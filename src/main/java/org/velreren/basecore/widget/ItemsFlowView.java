/*
 * Animates a batch of bitmap copies drifting across a transparent SurfaceView drawn above the
 * window, then removes the view from its parent. surfaceCreated starts a HandlerThread with a
 * DrawHandler. surfaceChanged records the size and posts PREPARE_DRAW, which calls start() to
 * build one MoveModel per row and queue the first START_DRAW. Each drawFrame runs on that thread:
 * it paints every model with its fade alpha, drops those past the edge and re-queues itself about
 * every 16 ms. When a batch empties, remainingShows decides between a fresh batch and destroy()
 * followed by ItemsFlowUtils.onFlowFinished(key).
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.uiutils.UiDensityUtils;
import org.velreren.basecore.utils.ExceptionUtils;

public class ItemsFlowView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ItemsFlowView";
    private static final int PREPARE_DRAW = 1;
    private static final int START_DRAW = 2;
    private static final int FRAMES_PRE_SECOND = 60;
    private static final float ALPHA_RADIO = 0.3f;
    private static final float DISAPPEAR_RADIO = 0.9f;
    /**
     * A dp-per-second rate converted to px and divided by 60 with integer division; for example,
     * if 300dp is 900px, SPEED_FAST is 15 px per frame.
     */
    private static final int SPEED_FAST = UiDensityUtils.dpToPx(300.0f) / FRAMES_PRE_SECOND;
    private static final int SPEED_MID = UiDensityUtils.dpToPx(200.0f) / FRAMES_PRE_SECOND;
    private static final int SPEED_SLOW = UiDensityUtils.dpToPx(150.0f) / FRAMES_PRE_SECOND;

    private SurfaceHolder surfaceHolder;
    private Paint paint;
    private HandlerThread handlerThread;
    /**
     * Volatile because the UI thread and the draw thread both read it and destroy() nulls it;
     * scheduleDraw and cancelScheduledDraw copy it to a local before the null check.
     */
    private volatile DrawHandler handler;
    private Bitmap itemBitmap;

    private int viewWidth;
    private int viewHeight;
    private int rowHeight;
    private int itemWidth;
    private int itemHeight;
    private int padding = UiDensityUtils.dpToPx(10.0f);
    private String key;
    /**
     * Items leaving the screen are collected in finishedModels during a frame and removed from
     * moveModels only after the loop.
     */
    private List<MoveModel> moveModels = new ArrayList<>();
    private List<MoveModel> finishedModels = new ArrayList<>();

    //驱动图形位移的速度, px/帧.
    private int speed = SPEED_MID;
    //飘出多少个.
    private int itemCount = 10;
    //开始飘多少次
    private int remainingShows = 1;

    private DIRECTION direction = DIRECTION.DOWN;

    public ItemsFlowView(Context context) {
        this(context, null);
    }

    public ItemsFlowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ItemsFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        paint = new Paint();
    }

    /**
     * Must be set before start(): this size drives start positions and off-screen checks, and
     * drawFrame paints nothing while the bitmap is null. It is the unscaled size, although each
     * item draws a scaled copy.
     */
    public void setBitmapItem(Bitmap bmp) {
        itemBitmap = bmp;
        itemWidth = itemBitmap.getWidth();
        itemHeight = itemBitmap.getHeight();
    }

    public void setDirection(DIRECTION direction) {
        this.direction = direction;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Any other value, null included, selects SPEED_MID. Each MoveModel copies the speed when its
     * batch is built, so a change applies from the next batch.
     */
    public void setSpeed(String speed) {
        if ("fast".equals(speed)) {
            this.speed = SPEED_FAST;
        } else if ("slow".equals(speed)) {
            this.speed = SPEED_SLOW;
        } else {
            this.speed = SPEED_MID;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CoreLog.debug(TAG, "surfaceCreated:", holder);

        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // surfaceChanged sends to this handler directly, relying on SurfaceHolder calling
        // surfaceCreated first.
        handler = new DrawHandler(handlerThread.getLooper(), this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CoreLog.debug(TAG, "surfaceChanged:", holder, width, height);

        viewWidth = width;
        viewHeight = height;
        // One band per item by integer division, e.g. 1000px / 10 items = 100px rows.
        rowHeight = viewHeight / itemCount;
        handler.sendEmptyMessage(PREPARE_DRAW);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CoreLog.debug(TAG, "surfaceDestroyed:", holder);

        destroy();
    }

    /**
     * Clearing queued START_DRAW messages first keeps a pending frame from drawing the old batch
     * alongside the one queued here.
     */
    public void start() {
        cancelScheduledDraw();
        resetMoveModels();
        scheduleDraw(0);
    }

    private void resetMoveModels() {
        moveModels.clear();

        Random random = new Random();
        for (int i = 0; i < itemCount; ++i) {
            moveModels.add(new MoveModel(i, direction, random, itemBitmap));
        }
    }

    private void scheduleDraw(int delay) {
        DrawHandler h = handler;
        if (h != null) {
            if (delay == 0) {
                h.sendEmptyMessage(START_DRAW);
            } else {
                h.sendEmptyMessageDelayed(START_DRAW, delay);
            }
        }
    }

    private void cancelScheduledDraw() {
        DrawHandler h = handler;
        if (h != null) {
            h.removeMessages(START_DRAW);
        }
    }

    /**
     * Synchronized with drawFrame, so teardown never interleaves with a frame, and drawFrame's
     * null check stops any frame after it. It can run on the UI thread or the draw thread, so
     * removal from the parent is posted to the UI queue. A second call only re-posts that removal,
     * which does nothing once the view has no ViewGroup parent.
     */
    public synchronized void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(ItemsFlowView.this);
                }
            }
        });
    }

    private synchronized void drawFrame() {
        CoreLog.debug(TAG, "draw: ", moveModels.size());
        if (handler == null) {
            return;
        }
        try {
            long start = System.currentTimeMillis();

            // An empty list means every item has left the screen. With setShowTimes(2), the first
            // empty batch drops the count to 1 and rebuilds, and the second drops it to 0 and ends
            // the flow. Zero or less still plays one batch, because start() fills it before any
            // check.
            if (moveModels.size() <= 0) {
                --remainingShows;
                if (remainingShows <= 0) {
                    cancelScheduledDraw();
                    destroy();
                    ItemsFlowUtils.onFlowFinished(key);
                    return;
                }

                resetMoveModels();
            }

            // Returning here or on a null canvas queues no next frame, so the animation halts
            // until start() runs again.
            if (itemBitmap == null) {
                return;
            }
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            finishedModels.clear();
            for (MoveModel moveModel : moveModels) {
                paint.setAlpha(moveModel.computeAlpha());
                canvas.drawBitmap(moveModel.getBitmap(), moveModel.x, moveModel.y, paint);

                // An item already past its edge is drawn one last time and then dropped; the
                // others move one step for the next frame.
                if (moveModel.isOffScreen()) {
                    finishedModels.add(moveModel);
                } else {
                    moveModel.advance();
                }
            }

            surfaceHolder.unlockCanvasAndPost(canvas);

            // Removal waits until the loop is done, because changing moveModels inside the
            // for-each would throw ConcurrentModificationException.
            for (MoveModel delModel : finishedModels) {
                moveModels.remove(delModel);
            }

            //控制每秒帧数
            long cost = System.currentTimeMillis() - start;
            // 16 ms is one frame at 60 fps: a 5 ms frame waits 11 ms, and one taking 16 ms or more
            // is queued at once.
            if (cost < 16) {
                scheduleDraw((int) (16 - cost));
            } else {
                scheduleDraw(0);
            }
        } catch (Exception e) {
            // After an exception no next frame is queued, so the animation stops.
            ExceptionUtils.printStackTrace(e);
        }
    }

    public void setShowTimes(int showTimes) {
        this.remainingShows = showTimes;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public enum DIRECTION {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the view alive;
     * once it is collected, messages are ignored.
     */
    private static class DrawHandler extends Handler {
        private WeakReference<ItemsFlowView> viewRef;

        private DrawHandler(Looper looper, ItemsFlowView view) {
            super(looper);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CoreLog.debug(TAG, "handleMessage:", msg);
            ItemsFlowView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case PREPARE_DRAW:
                    view.start();
                    break;
                case START_DRAW:
                    view.drawFrame();
                    break;
            }
        }
    }

    /**
     * Start position, velocity and fade band are fixed at construction from the view's current
     * size, speed and direction.
     */
    private class MoveModel {
        private int row;
        private float x;
        private float y;
        private float speed;
        private float lateralSpeed;
        private float verticalFadeStart;
        private float verticalFadeEnd;
        private float horizontalFadeStart;
        private float horizontalFadeEnd;
        private DIRECTION direction;
        private Random random;
        private Bitmap bitmap;

        private MoveModel(int pos, DIRECTION direction, Random random, Bitmap bitmap) {
            this.row = pos;
            this.direction = direction;
            this.random = random;
            // nextInt(3) yields 0 to 2, so the scale is 0.7, 0.8 or 0.9.
            this.bitmap = ItemsFlowUtils.scaleBitmap(bitmap, 0.7f + ((float) random.nextInt(3)) / 10);
            initPosition();
        }

        /**
         * Returns a value in [0, scope), but 1 when scope is 1 or less, which keeps nextInt from
         * throwing when the view is narrower than an item plus padding.
         */
        private int randomOffset(int scope) {
            int ran = 1;
            if (scope > 1) {
                if (random == null) {
                    random = new Random();
                }
                ran = random.nextInt(scope);
            }
            return ran;
        }

        private void initPosition() {
            switch (direction) {
                case UP:
                    //从下往上飘
                    x = randomOffset(viewWidth - itemWidth - 2 * padding) + padding;
                    // Rows are stacked below the bottom edge: with rowHeight 100 and viewHeight
                    // 1000, row 3 starts at y 1300 to 1399.
                    y = rowHeight * row + randomOffset(rowHeight) + viewHeight;
                    speed = -1f * ItemsFlowView.this.speed;
                    // Even x drifts right and odd x drifts left, by less than SPEED_SLOW / 2 px
                    // per frame.
                    lateralSpeed = x % 2 == 0 ? randomOffset(SPEED_SLOW / 2) : randomOffset(SPEED_SLOW / 2) * -1f;
                    verticalFadeStart = viewHeight * (1 - ALPHA_RADIO);
                    verticalFadeEnd = viewHeight * (1 - DISAPPEAR_RADIO);
                    break;
                case DOWN:
                //从上往下飘
                default:
                    x = randomOffset(viewWidth - itemWidth - 2 * padding) + padding;
                    // Mirror of UP above the top: with the same numbers, row 3 starts at y -700 to
                    // -601, so row 0 enters last.
                    y = rowHeight * row + randomOffset(rowHeight) - viewHeight;
                    speed = ItemsFlowView.this.speed;
                    lateralSpeed = x % 2 == 0 ? randomOffset(SPEED_SLOW / 2) : randomOffset(SPEED_SLOW / 2) * -1f;
                    verticalFadeStart = viewHeight * ALPHA_RADIO;
                    verticalFadeEnd = viewHeight * DISAPPEAR_RADIO;
                    break;
                case LEFT:
                    //从右往左飘
                    x = viewWidth + randomOffset(viewWidth);
                    y = randomOffset(viewHeight - itemHeight);
                    speed = -0.5f * ItemsFlowView.this.speed;
                    horizontalFadeStart = viewWidth * (1 - ALPHA_RADIO);
                    horizontalFadeEnd = viewWidth * (1 - DISAPPEAR_RADIO);
                    break;
                case RIGHT:
                    //从左往右飘
                    x = randomOffset(viewWidth) * -1;
                    y = randomOffset(viewHeight - itemHeight);
                    speed = 0.5f * ItemsFlowView.this.speed;
                    horizontalFadeStart = viewWidth * ALPHA_RADIO;
                    horizontalFadeEnd = viewWidth * DISAPPEAR_RADIO;
                    break;
            }
        }

        private boolean isOffScreen() {
            // An item counts as gone only once it has fully left, so UP and LEFT compare against
            // minus the item's height or width.
            switch (direction) {
                case UP:
                    return y < 0 - itemHeight;
                case DOWN:
                default:
                    return y > viewHeight;
                case LEFT:
                    return x < 0 - itemWidth;
                case RIGHT:
                    return x > viewWidth;
            }
        }

        private void advance() {
            switch (direction) {
                case UP:
                    y += speed;
                    x += lateralSpeed;
                    // Drift is zeroed once x leaves the band and is never restored, so items stop
                    // sliding sideways instead of bouncing back.
                    if (x < padding || x > (viewWidth - row - itemWidth)) {
                        lateralSpeed = 0;
                    }
                    break;
                case DOWN:
                default:
                    y += speed;
                    x += lateralSpeed;
                    if (x < padding || x > (viewWidth - row - itemWidth)) {
                        lateralSpeed = 0;
                    }
                    break;
                case LEFT:
                    x += speed;
                    break;
                case RIGHT:
                    x += speed;
                    break;
            }
        }

        /**
         * Every direction uses alpha = 255 * (end - pos) / (end - start), held at 255 before the
         * start and 0 past the end. For DOWN with viewHeight 1000, start is 300 and end is 900, so
         * y 600 gives 127.
         */
        private int computeAlpha() {
            int maxAlpha = 255;
            switch (direction) {
                case UP:
                    if (y > verticalFadeStart) {
                        return maxAlpha;
                    }
                    if (y < verticalFadeEnd) {
                        return 0;
                    }
                    return (int) (maxAlpha * ((verticalFadeEnd - y) / (verticalFadeEnd - verticalFadeStart)));
                case DOWN:
                default:
                    if (y < verticalFadeStart) {
                        return maxAlpha;
                    }
                    if (y > verticalFadeEnd) {
                        return 0;
                    }
                    return (int) (maxAlpha * ((verticalFadeEnd - y) / (verticalFadeEnd - verticalFadeStart)));
                case LEFT:
                    if (x > horizontalFadeStart) {
                        return maxAlpha;
                    }
                    if (x < horizontalFadeEnd) {
                        return 0;
                    }
                    return (int) (maxAlpha * ((horizontalFadeEnd - x) / (horizontalFadeEnd - horizontalFadeStart)));
                case RIGHT:
                    if (x < horizontalFadeStart) {
                        return maxAlpha;
                    }
                    if (x > horizontalFadeEnd) {
                        return 0;
                    }
                    return (int) (maxAlpha * ((horizontalFadeEnd - x) / (horizontalFadeEnd - horizontalFadeStart)));
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
