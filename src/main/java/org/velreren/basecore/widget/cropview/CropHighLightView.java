/*
 * Draws a crop overlay on top of an image and lets the user move or resize the crop box by touch.
 * The overlay is a half-transparent black mask over the image area outside the box, white grid
 * bars inside it and green corner marks. A finger landing near an edge or corner of cropRect
 * selects a resize mode in updateTouchMode; anywhere else selects a move, and a second finger
 * switches to pinch mode. onTouchEvent turns each movement into a delta, and adjustCrop applies it
 * to cropRect under the current mode, keeping the box inside imageBounds and no smaller than the
 * minimum size, then invalidates. cropRect is the same object the caller gets from getCropRect,
 * shared rather than copied.
 */
package org.velreren.basecore.widget.cropview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.velreren.android.corejar.log.CoreLog;

/**
 * 抠图选框HighLightView
 */
public class CropHighLightView extends View {
    private static final String TAG = "CropHighLightView";
    //遮罩层
    private Paint maskPaint;
    //线画笔
    private Paint linePaint;
    //角画笔
    private Paint cornerPaint;
    //遮罩区域
    private Path clipPath;
    //图像区域
    private RectF imageRect;
    //裁剪区域
    private RectF cropRect;
    //图像jue对区域（不能超过的区域）
    private RectF imageBounds;
    //矩形框区域
    private RectF clipRect;
    /**
     * These are defaults only: init replaces minWidth and minHeight with 40dp in pixels, which is
     * the smallest size that edge drags and pinches leave the crop box.
     */
    private float minWidth = 80f;
    private float minHeight = 80f;
    /**
     * This is the smallest change in pinch distance, in pixels, that gets applied to the box; init
     * sets it to 2dp.
     */
    private float scaleThreshold;
    //网格线条数
    private int gridCount = 3;
    //网格宽度
    private int gridLineWidth = 1;
    //角长度
    private int cornerLength;
    //角宽度
    private int cornerThickness;
    //触摸边界
    private int touchMargin = 30;
    //是否禁用触摸
    private boolean touchDisabled = false;
    //触摸模式
    private int touchMode = 0;
    //最后坐标
    private float lastX;
    private float lastY;
    //多点触摸距离
    private float lastPinchDistance = 0;
    /**
     * Shift binds looser than minus, so this is ((1 << 5) - 1) << 8 = 31 << 8 = 0x1F00, covering
     * bits 8 to 12. Clearing these bits ends a gesture's mode, and masking with them gives the
     * exact value adjustCrop switches on.
     */
    private static final int FLAG_MODE_MASK = (1 << 5) - 1 << 8;
    /**
     * Each mode is one value inside the mask: 0x100 for move, 0x1000 for pinch, and 0x1000 plus an
     * edge code 1 to 8 in bits 8 to 11 for edge and corner drags. For example,
     * FLAG_SCALE_RIGHT_BOTTOM = 0x1000 | 0x800 = 0x1800.
     */
    private static final int FLAG_MOVE = 1 << 8;
    private static final int FLAG_SCALE = 1 << 12;
    private static final int FLAG_SCALE_LEFT = FLAG_SCALE | 1 << 8;
    private static final int FLAG_SCALE_TOP = FLAG_SCALE | 3 << 8;
    private static final int FLAG_SCALE_RIGHT = FLAG_SCALE | 2 << 8;
    private static final int FLAG_SCALE_BOTTOM = FLAG_SCALE | 4 << 8;
    private static final int FLAG_SCALE_LEFT_TOP = FLAG_SCALE | 5 << 8;
    private static final int FLAG_SCALE_LEFT_BOTTOM = FLAG_SCALE | 6 << 8;
    private static final int FLAG_SCALE_RIGHT_TOP = FLAG_SCALE | 7 << 8;
    private static final int FLAG_SCALE_RIGHT_BOTTOM = FLAG_SCALE | 8 << 8;

    public CropHighLightView(Context context) {
        super(context);
        init();
    }

    public CropHighLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropHighLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All pixel sizes come from dpToPx, so they follow the system screen density.
     */
    private void init() {
        //网格线
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setStyle(Paint.Style.FILL);
        //裁剪框角
        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.parseColor("#0bbe06"));
        cornerPaint.setStyle(Paint.Style.FILL);
        //遮罩层
        maskPaint = new Paint();
        maskPaint.setARGB(125, 0, 0, 0);
        clipPath = new Path();
        clipRect = new RectF();
        scaleThreshold = dpToPx(2);
        touchMargin = dpToPx(15);
        minWidth = dpToPx(40);
        minHeight = dpToPx(40);
        gridLineWidth = dpToPx(1);
        cornerLength = dpToPx(20);
        cornerThickness = dpToPx(2);
        // Canvas.clipPath is not supported on hardware-accelerated canvases before API 18, so the
        // mask needs a software layer there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The crop box starts at the origin in whatever units the caller passes. CropImageView passes
     * bitmap pixels and later maps this same object into view space in place.
     */
    public void setCropSize(float width, float height) {
        cropRect = new RectF(0, 0, width, height);
    }

    /**
     * imageRect and imageBounds become the same object: the mask is drawn over it, and every move
     * or resize is kept inside it. Touch handling reads it and cropRect without null checks, so
     * setCropSize and this setter must both run before the first touch.
     */
    public void setImageRect(RectF rect) {
        imageRect = rect;
        imageBounds = rect;
    }

    /**
     * Returns the live rectangle, so touch edits land directly in the object the caller holds.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to draw until setCropSize has run.
        if (clipPath == null || cropRect == null) {
            return;
        }
        // The mask hole is the crop box shrunk by the corner thickness on each side, so the corner
        // bars sit over the dimmed band. For example, thickness 4 with crop box (0,0,200,200)
        // gives a hole of (4,4,196,196).
        clipRect.set(cropRect);
        clipRect.inset(cornerThickness, cornerThickness);
        // save and restore confine the DIFFERENCE clip to the mask; without them the grid and
        // corners drawn afterwards would be clipped out of the hole.
        canvas.save();
        //绘制遮罩层
        clipPath.reset();
        clipPath.addRect(clipRect, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        // imageRect is used here without a check, so setImageRect must have been called by now.
        canvas.drawRect(imageRect, maskPaint);
        canvas.restore();
        /* 绘制裁剪框 */
        //绘制网格
        drawGrid(canvas);
        //绘制裁剪框角
        drawCorners(canvas);
    }

    /**
     * Draws gridCount + 1 vertical and gridCount + 1 horizontal filled bars across clipRect,
     * borders included, so the default 3 gives four of each and a 3x3 grid.
     */
    private void drawGrid(Canvas canvas) {
        float left = clipRect.left;
        float right = clipRect.right;
        float top = clipRect.top;
        float bottom =  clipRect.bottom;
        float stepX = (right - left) / gridCount;
        float stepY = (bottom - top) / gridCount;
        float lineWidth = gridLineWidth;
        float startTop = top;
        float startLeft = left;
        for (int i = 0; i <= gridCount; i++) {
            // Each bar starts at its grid position and extends lineWidth to the right or downward.
            // The last one is pulled back by lineWidth so it ends on the border instead of past
            // it. For left 0, right 300 and width 3, the vertical bars cover 0-3, 100-103, 200-203
            // and 297-300.
            float stopRight = left + i * stepX + lineWidth;
            float stopBottom = top + i * stepY + lineWidth;
            //不能超出边界
            if (i == gridCount) {
                stopRight -= lineWidth;
                stopBottom -= lineWidth;
            }
            canvas.drawRect(stopRight - lineWidth, startTop, stopRight, bottom, linePaint);
            canvas.drawRect(startLeft, stopBottom - lineWidth, right, stopBottom, linePaint);
        }
    }

    /**
     * Each corner gets two bars, cornerLength long and cornerThickness thick, flush with the outer
     * edges of cropRect so together they form an L.
     */
    private void drawCorners(Canvas canvas) {
        float left = cropRect.left;
        float right = cropRect.right;
        float top = cropRect.top;
        float bottom = cropRect.bottom;
        float length = cornerLength;
        float thickness = cornerThickness;
        canvas.drawRect(left, top, left + length, top + thickness, cornerPaint);
        canvas.drawRect(left, top, left + thickness, top + length, cornerPaint);
        canvas.drawRect(right - length, top, right, top + thickness, cornerPaint);
        canvas.drawRect(right - thickness, top, right, top + length, cornerPaint);
        canvas.drawRect(left, bottom - thickness, left + length, bottom, cornerPaint);
        canvas.drawRect(left, bottom - length, left + thickness, bottom, cornerPaint);
        canvas.drawRect(right - length, bottom - thickness, right, bottom, cornerPaint);
        canvas.drawRect(right - thickness, bottom - length, right, bottom, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the whole gesture, DOWN included, to other views.
        if (touchDisabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                // The mode is ORed into touchMode, which only works because UP and CANCEL clear
                // the mode bits at the end of every gesture.
                updateTouchMode(lastX, lastY);
                CoreLog.debug(TAG, "mode = ", " = ", touchMode);
                CoreLog.debug(TAG, "ACTION_DOWN id", " = ", event.getPointerId(event.getActionIndex()));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchMode &= ~(FLAG_MODE_MASK);
                CoreLog.debug(TAG, "ACTION_UP id", " = ", event.getPointerId(event.getActionIndex()));
                lastPinchDistance = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // With one pointer, the step since the last event goes to adjustCrop in the
                // current mode, and the current position becomes the new reference point.
                if (event.getPointerCount() == 1) {
                    float deltaX = event.getX() - lastX;
                    float deltaY = event.getY() - lastY;
                    adjustCrop(deltaX, deltaY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else
                if (event.getPointerCount() > 1) {
                    float pinchDistance = getPinchDistance(event);
                    // Spreading the fingers makes the distance grow and delta negative. FLAG_SCALE
                    // turns that into a negative inset, so the box grows; pinching in shrinks it.
                    // The same value is used for both axes.
                    float delta = lastPinchDistance - pinchDistance;
                    // The reference distance only updates when a step is applied, so slow
                    // movements add up until they pass the threshold instead of being lost.
                    if (Math.abs(delta) >= scaleThreshold) {
                        adjustCrop(delta, delta);
                        lastPinchDistance = pinchDistance;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                CoreLog.debug(TAG, "ACTION_POINTER_DOWN id", " = ", event.getPointerId(event.getActionIndex()));
                // A second finger switches to pinch mode, whatever edge or move mode the first
                // finger picked.
                lastPinchDistance = getPinchDistance(event);
                touchMode &= ~(FLAG_MODE_MASK);
                touchMode |= FLAG_SCALE;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                CoreLog.debug(TAG, "ACTION_POINTER_UP id", " = ", event.getPointerId(event.getActionIndex()), "count = ", event.getPointerCount());
                lastPinchDistance = getPinchDistance(event);
                // The pointer count still includes the lifted finger. A count of 2 means one
                // finger will remain, so the mode goes back to move and takes that finger's
                // position as the reference, keeping the box from jumping.
                if (event.getPointerCount() == 2) {
                    touchMode &= ~(FLAG_MODE_MASK);
                    touchMode |= FLAG_MOVE;
                    int remainIndex = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remainIndex);
                    lastY = event.getY(remainIndex);
                } else {
                    // With three or more pointers, the lifting index is skipped to find the two
                    // pointers that will sit at indices 0 and 1 afterwards. Lifting 0 uses 1 and
                    // 2, lifting 1 uses 0 and 2, and lifting any other index uses 0 and 1. This
                    // replaces the distance set just above, which still counted the lifted finger.
                    int pointerIndex1 = 0, pointerIndex2 = 1;
                    if (event.getActionIndex() == 0) {
                        pointerIndex1++;
                        pointerIndex2++;
                    } else if (event.getActionIndex() == 1) {
                        pointerIndex2++;
                    }
                    float deltaX = event.getX(pointerIndex1) - event.getX(pointerIndex2);
                    float deltaY = event.getY(pointerIndex1) - event.getY(pointerIndex2);
                    lastPinchDistance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                }
                break;
            }
            default:
                CoreLog.debug(TAG, "ACTION", " = ", event.getAction());
        }
        // Every event is consumed while touch is enabled, so this view receives the rest of the
        // gesture.
        return true;
    }

    /**
     * Returns the straight-line distance between pointers 0 and 1, or 0 when only one pointer is
     * down.
     */
    private float getPinchDistance(MotionEvent event) {
        float distance = 0;
        if (event.getPointerCount() > 1) {
            float deltaX = event.getX(0) - event.getX(1);
            float deltaY = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
        }
        return distance;
    }

    /**
     * Picks the drag mode from where the finger lands, testing for each edge of cropRect whether
     * the finger is within touchMargin of it. Left is tested before right and top before bottom,
     * so on a box narrower than twice the margin the left or top edge wins. A touch near a
     * vertical edge but beyond the box's top or bottom, and not near either, becomes a move.
     * Example: margin 30, box (100,100,300,300), touch at (110,85) is near both left and top, so
     * the mode is LEFT_TOP.
     */
    private void updateTouchMode(float x, float y) {
        float left = cropRect.left;
        float right = cropRect.right;
        float top = cropRect.top;
        float bottom = cropRect.bottom;
        if (isNearSide(x, left)) {
            if (isNearSide(y, top)) {
                touchMode |= FLAG_SCALE_LEFT_TOP;
            } else
            if (isNearSide(y, bottom)) {
                touchMode |= FLAG_SCALE_LEFT_BOTTOM;
            } else
            if (top < y && y < bottom) {
                touchMode |= FLAG_SCALE_LEFT;
            } else {
                touchMode |= FLAG_MOVE;
            }
        } else if (isNearSide(x, right)) {
            if (isNearSide(y, top)) {
                touchMode |= FLAG_SCALE_RIGHT_TOP;
            } else
            if (isNearSide(y, bottom)) {
                touchMode |= FLAG_SCALE_RIGHT_BOTTOM;
            } else
            if (top < y && y < bottom) {
                touchMode |= FLAG_SCALE_RIGHT;
            } else {
                touchMode |= FLAG_MOVE;
            }
        } else if (isNearSide(y, top)) {
            if (left < x && x < right) {
                touchMode |= FLAG_SCALE_TOP;
            } else {
                touchMode |= FLAG_MOVE;
            }
        } else if (isNearSide(y, bottom)) {
            if (left < x && x < right) {
                touchMode |= FLAG_SCALE_BOTTOM;
            } else {
                touchMode |= FLAG_MOVE;
            }
        } else {
            touchMode |= FLAG_MOVE;
        }
    }

    private boolean isNearSide(float delta, float side) {
        // True when the first argument, a touch coordinate, lies in the closed band side ±
        // touchMargin.
        return ((side - touchMargin <= delta) && (delta <= side + touchMargin));
    }

    // type 1: 左/上边（下限为图像边界），type 2: 右/下边（上限为图像边界）
    private boolean canScale(float delta, float point, float minSide, float maxSide, float minSize, int type) {
        // Tests the edge's new position, point + delta. Type 1 (left or top): the new position
        // must not pass the image bound minSide and must leave at least minSize before the
        // opposite edge maxSide. Type 2 (right or bottom): the bound is an upper limit and the gap
        // is measured the other way. Any other type gives false. Example: left 100, right 300,
        // bound 50, minimum 80. A delta of -60 gives 40 < 50 and is refused; a delta of 130 gives
        // 230 + 80 > 300 and is also refused.
        boolean result = false;
        point += delta;
        switch (type) {
            case 1: {
                result = minSide <= point && point + minSize <= maxSide;
                break;
            }
            case 2: {
                result = point <= minSide && point - minSize >= maxSide;
                break;
            }
        }
        return result;
    }

    /**
     * Applies one step to cropRect in the mode under FLAG_MODE_MASK. A refused edge step is
     * dropped whole rather than clamped, so the edge stays where it was. Corner modes test each
     * axis on its own, so one edge can stop while the other keeps moving.
     */
    private void adjustCrop(float deltaX, float deltaY) {
        int flag = touchMode & FLAG_MODE_MASK;
        switch (flag) {
            case FLAG_MOVE: {
                // Each axis is checked on its own: a step that would push any side past
                // imageBounds becomes 0 on that axis, so a diagonal drag into one side still
                // slides along the other.
                deltaX = cropRect.left + deltaX < imageBounds.left ||
                        cropRect.right + deltaX > imageBounds.right ? 0 : deltaX;
                deltaY = cropRect.top + deltaY < imageBounds.top ||
                        cropRect.bottom + deltaY > imageBounds.bottom ? 0 : deltaY;
                cropRect.offset(deltaX, deltaY);
                break;
            }
            case FLAG_SCALE: {
                // Doubling the delta and then insetting by half moves each side by the raw delta,
                // changing the size by twice that amount. If the result would not stay above the
                // minimum, the step becomes exactly what leaves minWidth or minHeight. Example:
                // width 200, minimum 80, delta 70 doubles to 140; 200 - 140 = 60 is not above 80,
                // so 120 is used and the width ends at 80.
                deltaX = 2 * deltaX;
                deltaY = 2 * deltaY;
                deltaX = cropRect.width() - deltaX > minWidth ? deltaX : cropRect.width() - minWidth;
                deltaY = cropRect.height() - deltaY > minHeight ? deltaY : cropRect.height() - minHeight;
                cropRect.inset(deltaX / 2, deltaY / 2);
                // Any growth past the image is cut back to imageBounds.
                cropRect.intersect(imageBounds);
                break;
            }
            case FLAG_SCALE_LEFT: {
                if (canScale(deltaX, cropRect.left, imageBounds.left, cropRect.right, minWidth, 1)) {
                    cropRect.left += deltaX;
                }
                break;
            }
            case FLAG_SCALE_RIGHT: {
                if (canScale(deltaX, cropRect.right, imageBounds.right, cropRect.left, minWidth, 2)) {
                    cropRect.right += deltaX;
                }
                break;
            }
            case FLAG_SCALE_TOP: {
                if (canScale(deltaY, cropRect.top, imageBounds.top, cropRect.bottom, minHeight, 1)) {
                    cropRect.top += deltaY;
                }
                break;
            }
            case FLAG_SCALE_BOTTOM: {
                if (canScale(deltaY, cropRect.bottom, imageBounds.bottom, cropRect.top, minHeight, 2)) {
                    cropRect.bottom += deltaY;
                }
                break;
            }
            case FLAG_SCALE_LEFT_TOP: {
                if (canScale(deltaX, cropRect.left, imageBounds.left, cropRect.right, minWidth, 1)) {
                    cropRect.left += deltaX;
                }
                if (canScale(deltaY, cropRect.top, imageBounds.top, cropRect.bottom, minHeight, 1)) {
                    cropRect.top += deltaY;
                }
                break;
            }
            case FLAG_SCALE_LEFT_BOTTOM: {
                if (canScale(deltaX, cropRect.left, imageBounds.left, cropRect.right, minWidth, 1)) {
                    cropRect.left += deltaX;
                }
                if (canScale(deltaY, cropRect.bottom, imageBounds.bottom, cropRect.top, minHeight, 2)) {
                    cropRect.bottom += deltaY;
                }
                break;
            }
            case FLAG_SCALE_RIGHT_TOP: {
                if (canScale(deltaX, cropRect.right, imageBounds.right, cropRect.left, minWidth, 2)) {
                    cropRect.right += deltaX;
                }
                if (canScale(deltaY, cropRect.top, imageBounds.top, cropRect.bottom, minHeight, 1)) {
                    cropRect.top += deltaY;
                }
                break;
            }
            case FLAG_SCALE_RIGHT_BOTTOM: {
                if (canScale(deltaX, cropRect.right, imageBounds.right, cropRect.left, minWidth, 2)) {
                    cropRect.right += deltaX;
                }
                if (canScale(deltaY, cropRect.bottom, imageBounds.bottom, cropRect.top, minHeight, 2)) {
                    cropRect.bottom += deltaY;
                }
                break;
            }
        }
        // Redraws after every call, even when the step was refused.
        invalidate();
    }

    /**
     * Uses the system display density and rounds to the nearest pixel: 15dp gives 30 at density 2
     * and 41 at density 2.75.
     */
    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
