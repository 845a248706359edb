package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain view of the account pages (divider lines).
 */
public class PView extends View {
    /**
     * Adds nothing to View; both constructors only pass through.
     */
    public PView(Context context) {
        super(context);
    }

    public PView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
