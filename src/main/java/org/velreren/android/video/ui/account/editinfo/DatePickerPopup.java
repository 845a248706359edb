/*
 * Shows a full-screen popup that holds a date picker preset to the given year, month and day, and
 * reports the date the user picks. The constructor inflates the popup frame and places the themed
 * picker layout inside ll_picker. It then wires three clicks: cancel and the root layout only
 * dismiss the popup, while the confirm button passes the picker's current year, month and day to
 * the listener and then dismisses.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.view.CustomDatePicker;

public class DatePickerPopup extends PopupWindow {
    public DatePickerPopup(Activity activity, final DatePickerDialog.OnDateSetListener listener,
                           int year, int month, int dayOfMonth) {
        // The popup frame is inflated with no parent, and both dimensions are MATCH_PARENT, so it
        // covers the whole window.
        super(activity.getLayoutInflater().inflate(AccountRes.Layout.psdk_date_modify_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout ll_picker = getContentView().findViewById(AccountRes.Id.ll_picker);
        TextView tv_cancel = getContentView().findViewById(AccountRes.Id.tv_cancel);
        TextView tv_sexy_ok = getContentView().findViewById(AccountRes.Id.tv_sexy_ok);
        Calendar.getInstance();

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);

        // Cloning the inflater with the wrapper makes the picker layout inflate under Holo Light
        // instead of the activity's own theme.
        LayoutInflater localInflater = LayoutInflater.from(activity).cloneInContext(contextThemeWrapper);
        View v = localInflater.inflate(AccountRes.Layout.psdk_fragment_date, null, false);

        final CustomDatePicker mDatePicker = v.findViewById(AccountRes.Id.datePicker);
        // Blocking focus for the picker's child views keeps its inner fields from taking focus or
        // opening the keyboard.
        mDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The picker is preset before it is added to the popup, so it opens on the caller's date.
        mDatePicker.updateDate(year, month, dayOfMonth);
        ll_picker.addView(v);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_sexy_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read from the picker when the button is clicked, not when the
                // popup is built, so they reflect the user's last change.
                listener.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                dismiss();
            }
        });

        // The root layout fills the popup, so a tap anywhere that no child handles closes it
        // without reporting a date.
        getContentView().findViewById(AccountRes.Id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
