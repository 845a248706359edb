/*
 * A ViewPager whose swiping can be switched off. When scrollEnabled is false, both touch handling
 * and interception return false, so swipes go to other views and the page does not change.
 * Exceptions thrown by the pager's own touch code are logged and the event is reported as
 * unhandled instead of being thrown on.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.velreren.android.corejar.log.CoreLog;

public class QiyiViewPager extends ViewPager {
    /**
     * This is checked on every touch event, so a change takes effect from the next event onward.
     */
    protected boolean scrollEnabled = true;

    public QiyiViewPager(final Context context) {
        super(context);
    }

    public QiyiViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(final boolean scroll) {
        this.scrollEnabled = scroll;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        try {
            // The && short-circuits, so while scrolling is off the pager's own handler never sees
            // the event.
            return this.scrollEnabled && super.onTouchEvent(event);
        } catch (Exception e) {
            CoreLog.error("QiyiViewPager", "onTouchEvent error ", e);
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        try {
            return this.scrollEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            CoreLog.error("QiyiViewPager", "onInterceptTouchEvent error ", e);
            return false;
        }
    }
}
