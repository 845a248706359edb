/*
 * A FrameLayout that lets the user drag its first child downward to dismiss it. After each layout,
 * the first child becomes the dragged view. The first view that can scroll vertically, searched
 * depth first from the layout itself, becomes the scrollable child. onInterceptTouchEvent follows
 * one pointer; on a downward move while that scrollable child cannot scroll further up, it hands
 * the child to a ViewDragHelper. Once the helper is dragging, events reach it through
 * onTouchEvent. On release the child either slides out, firing onSlideOut, or settles back, with
 * computeScroll driving the animation.
 */
package org.velreren.basecore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.support.v4.widget.ListViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.velreren.resource.ResourceIds;

/**
 * 下拉关闭的控件，仅支持一个子view
 */
public class SlidingOffLayout extends FrameLayout {

    private static final String TAG = "SlidingOffLayout";

    /**
     * These match ViewDragHelper's idle, dragging and settling values, which setState receives
     * directly.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTING = 2;

    /**
     * The fraction of the child's height it must be dragged down before a release dismisses it.
     */
    private final static float DEFAULT_HEIGHT_FACTOR = 0.25f;

    /**
     * The last position of the tracked pointer is updated on every move, so dy is the change since
     * the previous event, not since the down event.
     */
    private int lastX, lastY, downX, downY;

    /**
     * The child's position and the dismiss distance are recorded when the drag helper captures the
     * child.
     */
    private int originLeft, originTop;
    private int slideThreshold;
    private float factor;

    private View draggedView;
    private View scrollableChild;

    private ViewDragHelper dragHelper;
    private int activePointerId;

    private boolean enabled = true;
    private int state = STATE_IDLE;

    /**
     * Hooks for the host: onSlideOut is required, and the scroll checks can be overridden to
     * change when a downward move starts a drag.
     */
    public static abstract class Callback {
        abstract public void onSlideOut();

        public void onViewPositionChanged2(View changedView, int left, int top, int dx, int dy) {
        }

        public void onStateChanged(int state) {
        }

        /**
         * Direction -1 asks whether the content can move toward its start, that is, whether the
         * list is scrolled down from its top.
         */
        public boolean canChildScrollUp(View childScrollingView) {
            if (childScrollingView instanceof ListView) {
                return ListViewCompat
                        .canScrollList((ListView) childScrollingView, -1);
            }
            return childScrollingView.canScrollVertically(-1);
        }

        public boolean canChildScrollAnyDirection(View child) {
            return child.canScrollVertically(1) || child.canScrollVertically(-1);
        }
    }

    public SlidingOffLayout(@NonNull Context context) {
        this(context, null);
    }

    public SlidingOffLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingOffLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.SlidingOffLayout);
        if (a != null) {
            factor = a.getFloat(ResourceIds.styleable.SlidingOffLayout_factor, DEFAULT_HEIGHT_FACTOR);
            a.recycle();
        }
        enabled = true;

        // A sensitivity of 1.0 keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);

        // The layout paints nothing itself; only its children are drawn.
        setWillNotDraw(true);
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void setFactor(float ratio) {
        this.factor = ratio;
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (this.callback != null) {
                this.callback.onStateChanged(this.state);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (getChildCount() > 0) {
            draggedView = getChildAt(0);
            // This is searched again on every layout, so a replaced or newly scrollable descendant
            // is picked up.
            scrollableChild = findScrollableChild(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = false;
        if (!enabled) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        // A new gesture clears the previous pointer and positions before the new ones are recorded
        // below.
        if (action == MotionEvent.ACTION_DOWN) {
            resetTouch();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) ev.getX();
                downY = lastY = (int) ev.getY();
                // Remember the pointer ID...
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Only the pointer that went down first is followed; other fingers are ignored.
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    if (ev.getPointerId(i) == activePointerId) {
                        final int x = (int) ev.getX(i);
                        final int y = (int) ev.getY(i);
                        final int dx = x - lastX;
                        final int dy = y - lastY;

                        boolean canScrollUp = false;
                        if (scrollableChild != null) {
                            canScrollUp = canChildScrollUp(scrollableChild);
                        }

                        // A finger moving down while the content is at its top starts a drag; if
                        // the content can still scroll up, the move is left to the content.
                        if (dy > 0 && !canScrollUp) {
                            dragHelper.captureChildView(draggedView, activePointerId);
                        }

                        lastX = x;
                        lastY = y;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: // 3
            case MotionEvent.ACTION_UP: {
                resetTouch();
                break;
            }
        }
        // Now let the ViewDragHelperCompat determine if it should intercept this
        shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);
        // Once dragging, every later event is intercepted even if the helper would not claim it.
        if (shouldIntercept || state == STATE_DRAGGING) {
            return true;
        } else {
            return false;
        }
    }

    private boolean canChildScrollUp(View childScrollingView) {
        // With a callback set, the content counts as able to scroll up only if it can scroll at
        // all and the callback's upward check also agrees.
        if (callback != null) {
            return callback.canChildScrollAnyDirection(childScrollingView)
                    && callback.canChildScrollUp(childScrollingView);
        }
        if (childScrollingView instanceof ListView) {
            return ListViewCompat
                    .canScrollList((ListView) childScrollingView, -1);
        }
        return childScrollingView.canScrollVertically(-1);
    }

    private boolean canChildScrollAnyDirection(View childView) {
        if (callback != null) {
            return callback.canChildScrollAnyDirection(childView);
        }
        if (childView.canScrollVertically(-1) || childView.canScrollVertically(1)) {
            return true;
        }
        return false;
    }

    private void resetTouch() {
        downY = downX = lastY = lastX = 0;
        activePointerId = -1;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the first child can be dragged.
            return draggedView != null && draggedView == child;
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (draggedView != null && draggedView == capturedChild) {
                originTop = draggedView.getTop();
                originLeft = draggedView.getLeft();
                // For example, an 800px child with factor 0.25 must travel 200px down to be
                // dismissed.
                slideThreshold = (int) (draggedView.getHeight() * factor);
            }
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left locks horizontal movement.
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The child cannot rise above where it started and cannot go lower than the layout's
            // height.
            return MathUtils.clamp(top, originTop, getHeight());
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (callback != null) {
                callback.onViewPositionChanged2(changedView, left, top, dx, dy);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            setState(state);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (releasedChild == draggedView) {
                // Distance is measured from the captured top regardless of release speed; xvel and
                // yvel are not used.
                final int scrollDstance = releasedChild.getTop() - originTop;
                if (scrollDstance >= slideThreshold) {
                    // The target top equals the child's height, which moves a child that fills the
                    // layout fully below its bottom. onSlideOut is called at once, before the
                    // slide finishes.
                    dragHelper.smoothSlideViewTo(releasedChild, originLeft,
                            draggedView.getHeight());
                    if (callback != null) {
                        callback.onSlideOut();
                    }
                } else {
                    dragHelper.settleCapturedViewAt(originLeft, originTop);
                }
                // This starts the redraw cycle in which computeScroll advances the slide or
                // settle.
                invalidate();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            resetTouch();
        }

        dragHelper.processTouchEvent(event);

        // The event is always claimed so the rest of the gesture keeps coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the child one step, and invalidating again requests the next frame
        // until settling ends.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    /**
     * A depth-first search that returns the first view able to scroll in either direction, or null
     * if none can; each view is tested before its children.
     */
    private View findScrollableChild(View view) {
        if (!canChildScrollAnyDirection(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    View scrollChild = findScrollableChild(child);
                    if (scrollChild != null) {
                        return scrollChild;
                    }
                }
            }
            return null;
        }

        return view;
    }
}
