/*
 * Shows a bottom dialog where the user enters a nickname, checks its length, and sends it through
 * PassportApi.updatePersonalInfo. An EditNameIconViewHolder holds the edit field, counter, clear
 * button and error text, and reports edits back through the EditInfoCallback methods below, which
 * toggle the save button. A "success" reply marks the name saved, updates the cached current user
 * and moves to LiteGenderUI, LiteBirthUI or finishing. Other replies show the inline error text, a
 * dialog or a toast. Closing finishes the activity once a name is saved, and otherwise returns to
 * LiteInfoDefaultUI.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoCallback;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.EditNameIconViewHolder;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;

public class LiteSingleNicknameUI extends LiteBaseFragment implements EditInfoCallback {

    public static final String TAG = "LiteSingleNicknameUI";

    private View contentView;
    private TextView saveButton;
    private ImageView closeButton;

    private EditNameIconViewHolder infoPage;

    /**
     * The TAG constant is the fragment tag in the support FragmentManager. The dialog itself is
     * built later, in onCreateDialog.
     */
    public static void show(FragmentActivity activity) {
        new LiteSingleNicknameUI().show(activity.getSupportFragmentManager(), TAG);
    }

    private View createContentView() {
        return View.inflate(accountActivity, AccountRes.Layout.psdk_half_info_single_nickname, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        closeButton = contentView.findViewById(AccountRes.Id.psdk_half_info_close);
        saveButton = contentView.findViewById(AccountRes.Id.psdk_half_info_save);
        // The close button and the onCloseRequested override both go through handleClose, so
        // either way of closing follows the same saved/unsaved branching.
        saveButton.setOnClickListener(saveClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose();
            }
        });
        infoPage = new EditNameIconViewHolder(accountActivity, this);

        // All four holder view fields are taken from this layout before setupEditor is called on
        // the next step.
        infoPage.countView = contentView.findViewById(AccountRes.Id.psdk_half_info_edit_count);
        infoPage.clearButton = contentView.findViewById(AccountRes.Id.psdk_half_info_edit_delete);
        infoPage.errorText = contentView.findViewById(AccountRes.Id.psdk_half_info_nickname_already_used);
        infoPage.nameEdit = contentView.findViewById(AccountRes.Id.psdk_half_info_edit_name);
        infoPage.setupEditor();
        infoPage.nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Clearing the text also hides the clear button and counter at once, instead of waiting
        // for a text-change update.
        infoPage.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoPage.nameEdit.setText("");
                infoPage.clearButton.setVisibility(View.INVISIBLE);
                infoPage.countView.setVisibility(View.INVISIBLE);
            }
        });
        return createBottomDialog(contentView);
    }

    // After the nickname is saved, continue with the next missing profile item
    private void goToNextStep() {
        SelfInfoHelper.setNickSet(false);
        // Checks run in a fixed order, and the finish-after-save flag wins over any missing items.
        // When gender and birth are both unset, the gender dialog opens first.
        if (LoginFlow.getInstance().shouldFinishAfterInfoSaved()) {
            cancelAndFinish();
        } else if (SelfInfoHelper.isGenderUnset()) {
            // The dialog is dismissed before the next one is shown, so only one half-screen dialog
            // stays on top.
            dismiss();
            LiteGenderUI.show(accountActivity);
        } else if (SelfInfoHelper.isBirthUnset()) {
            dismiss();
            LiteBirthUI.show(accountActivity);
        } else {
            finishActivity();
        }
    }

    private void handleClose() {
        // Once a name has been saved, closing ends the whole activity. Before that, closing goes
        // back to the default info dialog.
        if (infoPage.getNameSaved()) {
            finishActivity();
        } else {
            dismiss();
            LiteInfoDefaultUI.show(accountActivity, 201);
        }
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean checkPass = true;
            final String inputNickname = infoPage.nameEdit.getText().toString();

            int nickname_length = inputNickname.length();
            // The length is counted in UTF-16 chars, and 4 to 30 is allowed. For example, "abc"
            // (3) shows the toast and sends no request, while "abcd" (4) passes.
            if (nickname_length < 4 || nickname_length > 30) {
                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_half_info_nickname_must_be_legal);
                checkPass = false;
            }

            if (checkPass) {
                // Disables save and shows the loading view. Each reply path below calls onFinish
                // to undo this.
                onLoginStart();
                final String nickname = inputNickname;
                // Only the first argument carries a value. The other ten are passed as empty
                // strings.
                PassportApi.updatePersonalInfo(
                    nickname,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    new HttpCallback() {

                        @Override
                        public void onSuccess(Object response) {
                            handleResult((String) response);
                        }

                        public void handleResult(String data) {
                            // The reply can arrive after the fragment has been detached. The
                            // isAdded check then skips all view and activity work.
                            if (isAdded()) {
                                // A null reply becomes "", so the startsWith calls below cannot
                                // throw, and it falls through to the save-failed toast.
                                String result = data == null ? "" : data;
                                onFinish();
                                // Only the exact text "success" counts as saved. Anything else
                                // goes to the error branches.
                                if (!TextUtils.isEmpty(result) && result.equals("success")) {
                                    infoPage.setNameSaved(true);
                                    UserInfo userInfo = PassportManager.getCurrentUser();
                                    // Writes the new nickname into the cached login response and
                                    // stores the user again, so other screens read the updated
                                    // name.
                                    userInfo.getLoginResponse().nickname = nickname;
                                    PassportManager.setCurrentUser(userInfo);

                                    PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_half_info_save_success);
                                    goToNextStep();

                                } else if (result.startsWith("P00600")) {
                                    infoPage.errorText.setVisibility(View.VISIBLE);

                                } else if (result.startsWith("P00181")) {
                                    // The dialog shows everything after the first '#'. For
                                    // example, "P00181#text" shows "text". With no '#', indexOf
                                    // gives -1 and the whole string is shown.
                                    int index = result.indexOf("#");
                                    ConfirmDialog.showOkDialogSilently(accountActivity, result.substring(index + 1), null);

                                } else if (TextUtils.isEmpty(result)) {
                                    PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_half_info_save_failed);

                                } else {
                                    // Any other non-empty reply is shown to the user as-is in a
                                    // toast.
                                    PassportManager.getPreferenceStore().showToast(accountActivity, result);
                                }
                            }
                        }

                        @Override
                        public void onError(Object response) {
                            if (isAdded()) {
                                onFinish();
                                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_tips_network_fail_and_try);
                            }
                        }
                    });
            }
        }
    };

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

    @Override
    protected void onCloseRequested() {
        handleClose();
    }

    @Override
    public void onEditCancelled() {
    }

    @Override
    public void onAvatarUploaded(String url) {
    }

    /**
     * Each nickname edit re-runs the save-button check in onCancel.
     */
    @Override
    public void onNicknameChanged(String content) {
        onCancel();
    }

    @Override
    public void onCancel() {
        // Save is enabled whenever the field is non-empty. Length limits are checked only on
        // click, and spaces count as content.
        saveButton.setEnabled(!TextUtils.isEmpty(infoPage.nameEdit.getText().toString()));
    }
}
