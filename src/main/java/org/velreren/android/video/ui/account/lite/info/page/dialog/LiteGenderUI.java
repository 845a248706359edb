/*
 * Shows a bottom-sheet dialog where the user picks a gender with a radio group and saves it to the
 * server. A checked radio button sets gender and enables the save button. Saving sends only the
 * gender, and on success updates the cached user. It then opens the birth dialog if the birth date
 * is unset, otherwise it finishes the activity.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;

public class LiteGenderUI extends LiteBaseFragment {

    public static final String TAG = "LiteGenderUI";

    /**
     * Values sent to the server as the gender field; "-1" is the starting value until a radio
     * button is checked.
     */
    public static final String GENDER_BOY = "1";
    public static final String GENDER_GIRL = "0";
    public static final String GENDER_INVAILED = "-1";

    private View rootView;
    private TextView titleView;
    private ImageView closeButton;
    private RadioGroup genderGroup;
    private TextView saveButton;
    private String gender = GENDER_INVAILED;

    /**
     * Shows a new instance under TAG; it takes no arguments and keeps no state across recreation.
     */
    public static void show(FragmentActivity activity) {
        LiteGenderUI fragment = new LiteGenderUI();
        fragment.show(activity.getSupportFragmentManager(), LiteGenderUI.TAG);
    }

    protected View createContentView() {
        return View.inflate(accountActivity, AccountRes.Layout.psdk_half_info_gender_select, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = createContentView();
        titleView = (TextView) rootView.findViewById(AccountRes.Id.psdk_half_info_title);
        closeButton = (ImageView) rootView.findViewById(AccountRes.Id.psdk_half_info_close);
        genderGroup = (RadioGroup) rootView.findViewById(AccountRes.Id.psdk_half_info_gender_group);
        saveButton = (TextView) rootView.findViewById(AccountRes.Id.psdk_half_info_save);

        titleView.setText(AccountRes.String.psdk_half_info_select_gender_title);

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The left button maps to "1" and any other checked id maps to "0"; every change
                // enables save.
                if (checkedId == AccountRes.Id.psdk_half_info_images_left)
                    gender = GENDER_BOY;
                else
                    gender = GENDER_GIRL;
                saveButton.setEnabled(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // onLoginStart disables save and shows loading until onFinish runs in either
                // callback.
                onLoginStart();
                // Gender is the third argument; all other profile fields are sent as empty
                // strings.
                PassportApi.updatePersonalInfo("", "", gender, "", "", "", "", "", "", "", "", new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onSaveResult((String) o);
                    }

                    @Override
                    public void onError(Object o) {
                        // Callbacks after the fragment is detached are ignored.
                        if (isAdded()) {
                            onFinish();
                            PassportManager.getPreferenceStore().showToast(accountActivity,
                                    AccountRes.String.psdk_tips_network_fail_and_try);
                        }
                    }

                    public void onSaveResult(String result) {
                        if (isAdded()) {
                            onFinish();
                            if (!TextUtils.isEmpty(result)
                                    && result.equals("success")) {
                                // The cached user's login response takes the new gender before the
                                // user is stored again.
                                UserInfo userInfo = PassportManager.getCurrentUser();
                                userInfo.getLoginResponse().gender = gender;
                                PassportManager.setCurrentUser(userInfo);
                                PassportManager.getPreferenceStore().showToast(accountActivity,
                                       AccountRes.String.psdk_half_info_save_success);

                                proceedAfterSave();
                            } else if (result != null && result.startsWith("P00181")) {
                                // A "P00181#text" result shows only the text after the first '#'
                                // in a dialog.
                                int index = result.indexOf("#");
                                ConfirmDialog.showOkDialogSilently(accountActivity, result.substring(index + 1), null);
                            } else {
                                // Any other result, including a server message, gets the generic
                                // save-failed toast.
                                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_half_info_save_failed);
                            }
                        }
                    }
                });
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here finishes the whole activity, the same as onCloseRequested.
                finishActivity();
            }
        });
        return createBottomDialog(rootView);
    }

    /**
     * Clears the gender-needed flag, then goes on to the birth dialog only if the birth date is
     * still unset.
     */
    private void proceedAfterSave() {
        SelfInfoHelper.setGenderNeeded(false);
        if (SelfInfoHelper.isBirthUnset()) {
            dismiss();
            LiteBirthUI.show(accountActivity);
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onCloseRequested() {
        finishActivity();
    }

    /**
     * Unlike the nickname dialog, this disables the button outright; onFinish enables it again.
     */
    @Override
    public void onLoginStart() {
        saveButton.setEnabled(false);
        accountActivity.showLoading(getString(AccountRes.String.psdk_tips_saving));
    }

    @Override
    public void onFinish() {
        saveButton.setEnabled(true);
        accountActivity.dismissLoading();
    }
}
