/*
 * Keeps the nickname editor's views in step with typing. Every text change is passed to the
 * callback, the error text is hidden, and the clear button and character counter are shown only
 * while the text is non-empty. The public view fields are assigned by the caller and must all be
 * set before setupEditor attaches the watcher. nameSaved is a flag the caller sets and reads.
 */
package org.velreren.android.video.ui.account.lite.info.page.editprofile;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.editinfo.EditInfoCallback;

public class EditNameIconViewHolder {

    private final static String TAG = "EditNameIconViewHolder";
    private AccountBaseActivity activity;
    public EditText nameEdit;
    private boolean nameSaved;
    private EditInfoCallback editInfoUI;

    public TextView errorText;
    public TextView countView;
    public ImageView clearButton;

    public boolean getNameSaved() {
        return nameSaved;
    }

    public void setNameSaved(boolean nameSaved) {
        this.nameSaved = nameSaved;
    }

    public EditNameIconViewHolder(AccountBaseActivity activity, EditInfoCallback editInfoUI) {
        this.activity = activity;
        this.editInfoUI = editInfoUI;
    }

    /**
     * Needs nameEdit, errorText, countView and clearButton to be non-null, because the watcher
     * touches all of them on the first change. The cursor is placed after any existing text.
     */
    public void setupEditor() {
        nameEdit.addTextChangedListener(new NameTextWatcher());
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setSelection(nameEdit.getText().length());
    }

    private class NameTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reports every change to the callback, including a change to empty text.
            String content = String.valueOf(s);
            editInfoUI.onNicknameChanged(content);

            errorText.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.INVISIBLE);
                countView.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);
                // At 30 or more characters, the counter turns red and a toast is shown on each
                // further change. The limit is only signalled here, not enforced. For example,
                // typing a 31st character keeps it and shows the toast again.
                if (content.length() >= 30) {
                    countView.setTextColor(Color.parseColor("#d0021b"));
                    PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_half_info_nickname_within_number);
                } else {
                    countView.setTextColor(activity.getResources().getColor(R.color.psdk_text_hint_color));
                }
                // The counter text is the count format resource filled with the current length,
                // for example 12 for a 12-character name.
                countView.setText(activity.getString(R.string.psdk_half_info_edit_num_count, content.length()));
            }
        }
    }
}
