/*
 * Both constructors pass straight through to DatePicker, so the picker behaves like the platform
 * one, whether built in code or inflated from XML.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * Date picker of the birthday pages.
 */
public class CustomDatePicker extends DatePicker {
    public CustomDatePicker(Context context) {
        super(context);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
