package org.velreren.basecore.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: the keyboard is taken as shown when the
 * window's visible frame ends more than a fifth of the screen above the screen's bottom, and that
 * gap is its height.
 */
public class KeyboardUtils {
    /**
     * Shared by all watched activities: the last height any of them saw.
     */
    private static int keyboardHeight = 0;

    public interface OnKeyboardListener {
        void onKeyboardShowing(boolean isShow);

        void onKeyboardHeightChanged(int height);
    }

    /**
     * Starts watching; returns the layout listener to pass to detach.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity,
                                                                 final OnKeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Held per listener, so each attach reports its own changes.
            private boolean showing = false;
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // The gap also includes any bar below the window, which the one-fifth threshold
                // absorbs. For example, on a 2000 px screen a gap over 400 px counts as a
                // keyboard.
                int screenHeight = root.getRootView().getHeight();
                int gap = screenHeight - visible.bottom;
                boolean nowShowing = screenHeight > 0 && gap > screenHeight / 5;
                if (nowShowing) {
                    keyboardHeight = gap;
                    // Reported only on change and only while shown. Hiding leaves lastHeight, so
                    // reopening at the same height is not reported again.
                    if (gap != lastHeight) {
                        lastHeight = gap;
                        listener.onKeyboardHeightChanged(gap);
                    }
                }
                // Sent after the height, so a listener handling the show already has the new
                // height.
                if (nowShowing != showing) {
                    showing = nowShowing;
                    listener.onKeyboardShowing(nowShowing);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        if (layoutListener != null) {
            // Needs the listener that attach returned; any other object removes nothing.
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * The height of the keyboard when last seen shown, or 0 before it has been shown.
     */
    public static int getKeyboardHeight(Activity activity) {
        return keyboardHeight;
    }
}
