/*
 * A LinearLayout that joins theming through ThemeAware. Its constructors only pass to the platform
 * layout, and applyTheme hands the view to ThemeHelper for its colour.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout whose plain background colour follows the UI config (see
 * {@link ThemeHelper#applyBackgroundColor}).
 */
public class PLinearLayout extends LinearLayout implements ThemeAware {
    public PLinearLayout(Context context) {
        super(context);
    }

    public PLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No constructor calls this, so the background stays as inflated until a caller themes the
     * view.
     */
    @Override
    public void applyTheme() {
        ThemeHelper.applyBackgroundColor(this);
    }
}
