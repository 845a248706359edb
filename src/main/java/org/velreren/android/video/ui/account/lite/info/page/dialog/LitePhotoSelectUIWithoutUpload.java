/*
 * Shows the avatar picking dialog and passes the chosen image on to the next dialog.
 * onCreateDialog builds an AvatarPicker with this fragment as host and callback. It sends clicks
 * on the two option texts and onActivityResult results to the picker. The picker's
 * onAvatarUploaded callback hands its string to proceed. proceed reopens either the full edit
 * dialog or LiteSingeAvatarUI, which treats the string as a local file path, depending on the
 * caller code, and ends the activity otherwise. Unlike LitePhotoSelectUI, it uses its own caller
 * codes, 100 and 102, and leaves SelfInfoHelper untouched.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.editinfo.EditInfoCallback;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.AvatarPicker;

public class LitePhotoSelectUIWithoutUpload extends LiteBaseFragment implements EditInfoCallback{
    public static final String TAG = "LitePhotoSelectUI";

    private View rootView;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView imagesLeftText;
    private TextView imagesRightText;

    private AvatarPicker photoHelper;

    /**
     * These codes differ from LitePhotoSelectUI's. LiteSingeAvatarUI opens this dialog with
     * FROM_SINGLE_AVATAR, and passing 1002 here instead would reach the default branch and end the
     * activity.
     */
    public static final int FROM_NICKNAME_ICON = 100;
    public static final int FROM_SINGLE_AVATAR = 102;
    public static final String FROM = "LitePhotoSelectUI_FROM";
    private int from;

    public static void show(FragmentActivity activity, int from) {
        LitePhotoSelectUIWithoutUpload litePhotoSelectUI = newInstance(from);
        litePhotoSelectUI.show(activity.getSupportFragmentManager(), TAG);
    }

    public static LitePhotoSelectUIWithoutUpload newInstance(int from) {
        Bundle args = new Bundle();
        args.putInt(FROM, from);
        LitePhotoSelectUIWithoutUpload fragment = new LitePhotoSelectUIWithoutUpload();
        fragment.setArguments(args);
        return fragment;
    }

    protected View inflateView() {
        return View.inflate(accountActivity, AccountRes.Layout.psdk_half_info_pic_select, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the code from the arguments, and a recreated fragment reads it from
        // the state saved in onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                from = bundle.getInt(FROM);
            }
        } else {
            from = savedInstanceState.getInt(FROM);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FROM, from);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = inflateView();
        // The picker is rebuilt with the saved state each time the dialog is created.
        // onActivityResult dereferences it, so results are expected only after onCreateDialog.
        photoHelper = new AvatarPicker(accountActivity, this, this, rootView, savedInstanceState);
        closeButton = rootView.findViewById(AccountRes.Id.psdk_half_info_close);
        backButton = rootView.findViewById(AccountRes.Id.psdk_half_info_back);
        imagesLeftText = rootView.findViewById(AccountRes.Id.psdk_half_info_images_left);
        imagesRightText = rootView.findViewById(AccountRes.Id.psdk_half_info_images_right);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sends an empty string and close sends null. LiteSingeAvatarUI treats both
                // as no image and shows its placeholder.
                proceed(from, "");
            }
        });

        imagesLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the clicked view's id and chooses the matching option from
                // it.
                photoHelper.onAvatarOptionClick(view.getId());
            }
        });

        imagesRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoHelper.onAvatarOptionClick(view.getId());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceed(from, null);
            }
        });
        return createBottomDialog(rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the picker, which reports the chosen image through
        // onAvatarUploaded.
        photoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginStart() {
        accountActivity.showLoading(getString(AccountRes.String.psdk_tips_saving));
    }

    @Override
    public void onFinish() {
        accountActivity.dismissLoading();
    }

    @Override
    protected void onCloseRequested() {
        proceed(from, null);
    }

    /**
     * The cancel callbacks do nothing, so backing out of a pick keeps this dialog open.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onEditCancelled() {

    }

    @Override
    public void onAvatarUploaded(String url) {
        proceed(from, url);
    }

    @Override
    public void onNicknameChanged(String content) {

    }

    /**
     * For example, from 102 with /sdcard/a.jpg closes this dialog and opens LiteSingeAvatarUI with
     * that path, which it uploads when the user taps save.
     */
    private void proceed(int from, String url) {
        switch (from) {
            case FROM_NICKNAME_ICON:
                dismiss();
                LiteEditInfoUINew.show(accountActivity, url);
                break;
            case FROM_SINGLE_AVATAR:
                dismiss();
                LiteSingeAvatarUI.show(accountActivity, url);
                break;
            default:
                finishActivity();
                break;
        }
    }
}
