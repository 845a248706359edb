/*
 * Shows a bottom dialog where the user picks a birth date and saves it to the signed-in passport
 * account. onCreateDialog inflates the layout, wires the close, date-change and save listeners,
 * and hands the view to createBottomDialog. On save, validateBirthDate rejects future dates and
 * stores the chosen date as a timestamp string in birthDate. PassportApi.updatePersonalInfo then
 * sends that value, with onLoginStart showing a loading indicator that onFinish later dismisses.
 * The callback then updates the cached user, shows a toast or confirm dialog, and on success
 * clears the birth-needed flag and finishes the host activity.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.Calendar;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.android.video.ui.account.view.CustomDatePicker;

public class LiteBirthUI extends LiteBaseFragment {
    public static final String TAG = "LiteBirthUI";
    private View contentView;
    private TextView titleView;
    private ImageView closeView;
    private CustomDatePicker datePicker;
    /**
     * Holds the moment the dialog was built; the date-change listener compares each selection
     * against it.
     */
    private Calendar calendar;
    private TextView saveButton;
    /**
     * Set only by a successful validateBirthDate call, then read both by the update request and by
     * the success handler that copies it into the cached user.
     */
    private String birthDate;

    public static void show(FragmentActivity activity) {
        LiteBirthUI birthUI = new LiteBirthUI();
        birthUI.show(activity.getSupportFragmentManager(), TAG);
    }

    protected View createContentView() {
        // Cloning the activity's inflater into a Holo Light themed context makes the inflated
        // views, including the date picker, take that theme.
        Context contextThemeWrapper = new ContextThemeWrapper(accountActivity, android.R.style.Theme_Holo_Light);
        LayoutInflater localInflater = LayoutInflater.from(accountActivity).cloneInContext(contextThemeWrapper);
        // No parent is given because createBottomDialog attaches the view afterwards.
        return localInflater.inflate(AccountRes.Layout.psdk_half_info_birth, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        titleView = (TextView) contentView.findViewById(AccountRes.Id.psdk_half_info_title);
        closeView = (ImageView) contentView.findViewById(AccountRes.Id.psdk_half_info_close);
        datePicker = (CustomDatePicker) contentView.findViewById(AccountRes.Id.psdk_half_info_datepicker);
        saveButton = (TextView) contentView.findViewById(AccountRes.Id.psdk_half_info_save);

        titleView.setText(AccountRes.String.psdk_half_info_select_birth_title);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon ends the whole host activity, not just this dialog.
                accountActivity.finish();
            }
        });
        // Blocking descendant focus stops the picker's child views from taking focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        calendar = Calendar.getInstance();
        // Calendar.MONTH and DatePicker months are both zero-based, so the picker opens on today
        // without conversion.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month,
                                            int dayOfMonth) {
                // Saving is disabled only while the calendar view's selection equals the date
                // captured at creation.
                if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)
                        && dayOfMonth == calendar.get(Calendar.DATE)) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation also fills birthDate, so it must run before the request reads it.
                if (validateBirthDate()) {
                    LiteBirthUI.this.onLoginStart();
                    // The birth date goes in the fourth positional argument; every other field is
                    // passed as an empty string.
                    PassportApi.updatePersonalInfo("", "", "", birthDate, "", "", "", "", "", "", "", new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResult((String) o);
                        }

                        public void handleResult(String result) {
                            // The response can arrive after the fragment is detached; this check
                            // then skips all UI work, including dismissing the loading indicator.
                            if (!isAdded()) {
                                return;
                            }
                            LiteBirthUI.this.onFinish();
                            if (!TextUtils.isEmpty(result) && result.equals("success")) {
                                UserInfo userInfo = PassportManager.getCurrentUser();
                                // Copies the new birthday into the cached login response so the
                                // local user matches what was just saved.
                                userInfo.getLoginResponse().birthday = birthDate;
                                PassportManager.setCurrentUser(userInfo);

                                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_half_info_save_success);
                                onSaveSucceeded();
                            } else if (result != null && result.startsWith("P00181")) {
                                // the message to show follows the '#' in the result
                                int index = result.indexOf("#");
                                // For a result like "P00181#text", index is 6 and "text" is shown;
                                // with no '#', indexOf gives -1 and substring(0) shows the whole
                                // result.
                                ConfirmDialog.showOkDialogSilently(accountActivity, result.substring(index + 1), null);
                            } else {
                                // Reached for any other result, including null or empty.
                                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_half_info_save_failed);
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            // Network failures are reported only while the fragment is still
                            // added.
                            if (isAdded()) {
                                LiteBirthUI.this.onFinish();
                                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_tips_network_fail_and_try);
                            }
                        }
                    });
                }
            }
        });
        return createBottomDialog(contentView);
    }

    private boolean validateBirthDate() {
        boolean result = false;
        int setYear = datePicker.getYear();
        int setMoth = datePicker.getMonth();
        int setDay = datePicker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        // A later year fails at once; months and days are checked only when the year equals the
        // current year.
        if (setYear > calendar.get(Calendar.YEAR)) {
            PassportManager.getPreferenceStore().showToast(accountActivity, accountActivity.getString(AccountRes.String.psdk_half_info_year_cant_set_future));
        } else {
            if (setYear == calendar.get(Calendar.YEAR)) {
                if ((setMoth > calendar.get(Calendar.MONTH))) {
                    PassportManager.getPreferenceStore().showToast(accountActivity, accountActivity.getString(AccountRes.String.psdk_half_info_month_cant_set_future));
                    return result;
                }
                if ((setMoth == calendar.get(Calendar.MONTH)) && setDay > calendar.get(Calendar.DATE)) {
                    PassportManager.getPreferenceStore().showToast(accountActivity, accountActivity.getString(AccountRes.String.psdk_half_info_day_cant_set_future));
                    return result;
                }
            }
            String arg2Str;
            // Months are zero-based, so month 2 becomes "03" and month 10 becomes "11"; the day is
            // not padded, so day 5 yields a string like "year-03-5".
            if (setMoth < 9) {
                arg2Str = "0" + (setMoth + 1);
            } else {
                arg2Str = "" + (setMoth + 1);
            }
            String dateStr = setYear + "-" + arg2Str + "-" + setDay;
            // EditInfoUtils turns the date string into a timestamp, which is kept as text for the
            // request.
            birthDate = String.valueOf(EditInfoUtils.convertDateToTimestamp(dateStr));
            result = true;
        }
        return result;
    }

    private void onSaveSucceeded() {
        // Clears SelfInfoHelper's birth-needed flag before the activity is closed.
        SelfInfoHelper.setBirthNeeded(false);
        finishActivity();
    }

    @Override
    public void onLoginStart() {
        // Shows the saving message while the update request is in flight.
        accountActivity.showLoading(getString(AccountRes.String.psdk_tips_saving));
    }

    @Override
    public void onFinish() {
        accountActivity.dismissLoading();
    }

    @Override
    protected void onCloseRequested() {
       // Closing the dialog ends the host activity through finishActivity.
       finishActivity();
    }
}
