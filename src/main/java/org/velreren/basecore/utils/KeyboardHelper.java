package org.velreren.basecore.utils;

import android.app.Activity;
import android.view.ViewTreeObserver;

/**
 * The verify pages' names for {@link KeyboardUtils}.
 */
public class KeyboardHelper extends KeyboardUtils {

    public interface KeyboardListener {
        void onKeyboardShowing(boolean isKeyBoardShow);

        void onKeyboardHeight(int keyHeight);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attachKeyboardListener(Activity activity,
                                                                                 final KeyboardListener listener) {
        return attach(activity, new OnKeyboardListener() {
            @Override
            public void onKeyboardShowing(boolean isShow) {
                listener.onKeyboardShowing(isShow);
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                listener.onKeyboardHeight(height);
            }
        });
    }

    public static void removeKeyboardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        detach(activity, layoutListener);
    }
}
