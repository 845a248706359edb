/*
 * Hides the soft keyboard for whichever view has focus in the activity; the interstitial show
 * methods call it right after starting a load.
 */
package com.selnorio.micro.client.h5game.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static final void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // nothing focused means no keyboard to hide
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),0);
        }
    }
}
