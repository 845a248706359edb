/*
 * A RelativeLayout that joins theming through ThemeAware. Its constructors only pass to the
 * platform layout, and applyTheme hands the view to ThemeHelper for its colour.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout whose plain background colour follows the UI config (see
 * {@link ThemeHelper#applyBackgroundColor}).
 */
public class PRelativeLayout extends RelativeLayout implements ThemeAware {
    public PRelativeLayout(Context context) {
        super(context);
    }

    public PRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing in the constructors calls this, so the inflated background stays until the view is
     * themed.
     */
    @Override
    public void applyTheme() {
        ThemeHelper.applyBackgroundColor(this);
    }
}
