package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text of the account pages; {@link SMSEditText} builds on it.
 */
public class PEditText extends EditText {
    /**
     * Adds nothing to EditText; it is the base type SMSEditText extends.
     */
    public PEditText(Context context) {
        super(context);
    }

    public PEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
