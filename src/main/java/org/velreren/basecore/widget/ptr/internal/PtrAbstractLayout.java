/*
 * Shares the refreshing and loading flags between the touch path and the load-more path. A pull
 * can start only when no refresh is running, and loadMore runs only when neither flag is set.
 * refreshComplete clears both, so it must follow either callback, or later loads stay blocked. The
 * parent decides in onInterceptTouchEvent whether to take a gesture, then moves the content itself
 * in onTouchEvent.
 */
package org.velreren.basecore.widget.ptr.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh frame around one content view. Dragging down while the content is at its top
 * pulls the content down by half the finger's travel; letting go past the refresh distance holds
 * it there and calls onRefresh, until refreshComplete puts it back. Subclasses make the content
 * and call loadMore when their content reaches its end.
 */
public abstract class PtrAbstractLayout<V extends View> extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final int REFRESH_DISTANCE_DP = 64;

    protected V contentView;
    protected OnRefreshListener refreshListener;
    protected boolean refreshing;
    protected boolean loading;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private final int touchSlop;
    private final int refreshDistance;
    /**
     * Y of the last ACTION_DOWN, the origin for both the slop test and the drag offset.
     */
    private float downY;
    private boolean dragging;

    public PtrAbstractLayout(Context context) {
        this(context, null);
    }

    public PtrAbstractLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrAbstractLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts 64 dp to the nearest pixel: at density 1.33125 that is 85.2 + 0.5, giving 85.
        refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // Runs inside the superclass constructor, before the subclass's own field initialisers, so
        // an override must not rely on its own fields.
        contentView = createContentView(context);
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    protected abstract V createContentView(Context context);

    /**
     * True while the content can still scroll towards its top, so a downward drag belongs to it.
     */
    protected abstract boolean canContentScrollUp();

    public V getContentView() {
        return contentView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void refreshComplete() {
        refreshing = false;
        loading = false;
        contentView.animate().translationY(0).start();
    }

    protected void loadMore() {
        // Skipped while a refresh or an earlier load is pending, so repeated end-of-list scrolls
        // call onLoadMore once until refreshComplete.
        if (pullLoadEnable && !loading && !refreshing && refreshListener != null) {
            loading = true;
            refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only for a downward move beyond the touch slop while the content sits
                // at its top; upward or small moves stay with the child.
                if (pullRefreshEnable && !refreshing && ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent and the child
        // receives a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, never above the rest position: a 300 px drag moves the
                // content 150 px.
                contentView.setTranslationY(Math.max(0f, (ev.getY() - downY) / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A release past the refresh point pins the content at exactly refreshDistance,
                // not where it was let go; CANCEL counts as UP.
                if (contentView.getTranslationY() >= refreshDistance) {
                    refreshing = true;
                    contentView.setTranslationY(refreshDistance);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {
                    // Short pulls animate back without any callback.
                    contentView.animate().translationY(0).start();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
