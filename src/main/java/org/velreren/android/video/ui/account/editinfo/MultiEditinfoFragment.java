/*
 * Serves as the base for the steps of multi-step profile editing, all hosted in
 * MultiEditInfoActivity. It keeps the host activity from onAttach and applies the theme once each
 * step's view exists. saveProfile sends a nickname, birthday and gender to the server and shows
 * the outcome through the host activity. On success it copies each non-empty value into the cached
 * current user, and it calls the subclass's onSaveSucceeded once the success animation completes.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.view.ThemeHelper;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;

public abstract class MultiEditinfoFragment extends Fragment {


    /**
     * Set in onAttach. A host of any other type makes the cast throw ClassCastException.
     */
    protected MultiEditInfoActivity activity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MultiEditInfoActivity) context;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeHelper.applyThemeToActivity(activity);
    }


    /**
     * An empty string for a field leaves that field untouched in the cached user. For example,
     * saveProfile("abcd", "", "") updates only the cached nickname.
     */
    protected void saveProfile(String nickname, String birthday, String gender) {
        activity.showLoadingDialog(getString(AccountRes.String.psdk_tips_saving), false, true);
        final String finalNickname = nickname;
        final String finalGender = gender;
        final String finalBirthday = birthday;
        // Every other profile field is sent as an empty string.
        PassportApi.updatePersonalInfo(nickname, "", gender, birthday, "", "", "", "", "", "", "", new HttpCallback<String>() {

            @Override
            public void onSuccess(String s) {
                handleSaveResult(s);
            }

            @Override
            public void onError(Object error) {
                // isAdded guards getString and the activity calls, because getString needs an
                // attached fragment.
                if (isAdded()) {
                    activity.showResult(false, getString(AccountRes.String.psdk_tips_network_fail_and_try), null);
                }
            }

            void handleSaveResult(String result) {
                if (!isAdded()) return;
                // Only the exact reply "success" counts as saved.
                if (!TextUtils.isEmpty(result) && result.equals("success")) {
                    activity.showResult(true, "保存成功", new ProgressLoadingDrawable.StateListener() {
                        @Override
                        public void onStateChanged(int state, int painterState, boolean isCompleted) {
                            // The next step starts only when the progress drawable reports
                            // completion with painterState 2, not when the request returns.
                            if (isCompleted && painterState == 2) {
                                onSaveSucceeded();
                            }
                        }
                    });
                    // The cached user is updated right away, without waiting for the animation to
                    // finish.
                    UserInfo userInfo = PassportManager.getCurrentUser();
                    if (!TextUtils.isEmpty(finalNickname)) {
                        userInfo.getLoginResponse().nickname = finalNickname;
                    }
                    if (!TextUtils.isEmpty(finalBirthday)) {
                        userInfo.getLoginResponse().birthday = finalBirthday;
                    }
                    if (!TextUtils.isEmpty(finalGender)) {
                        userInfo.getLoginResponse().gender = finalGender;
                    }
                    PassportManager.setCurrentUser(userInfo);

                } else if (result != null && result.startsWith("P00181")) {
                    // P00181 errors carry the message to show after '#'
                    int index = result.indexOf("#");
                    activity.dismissLoading();
                    ConfirmDialog.showOkDialogSilently(activity, result.substring(index + 1), null);
                } else {
                    // Any other reply, including null or empty, is shown as the failure text.
                    activity.showResult(false, result, null);
                }
            }
        });
    }

    protected abstract void onSaveSucceeded();

}
