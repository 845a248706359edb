/*
 * Lets the user pick an avatar image in a dialog and then moves on to the next profile dialog.
 * onCreateDialog creates an AvatarEditHolder with this fragment as both host and callback. The two
 * image option texts forward their view id to it, and onActivityResult forwards picker results to
 * it. When it reports an uploaded avatar through onAvatarUploaded, the URL goes to proceed.
 * proceed uses the caller code to open either the full edit dialog or LiteSingeAvatarUI with that
 * URL, and ends the activity for any other code. Back, close and close requests also go through
 * proceed, but without a URL.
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
import org.velreren.android.video.ui.account.lite.info.page.editprofile.AvatarEditHolder;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;

public class LitePhotoSelectUI extends LiteBaseFragment implements EditInfoCallback{
    public static final String TAG = "LitePhotoSelectUI";

    private View rootView;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView imagesLeftText;
    private TextView imagesRightText;

    private AvatarEditHolder photoHelper;

    /**
     * These caller codes are read by proceed. Any other value ends the activity instead of opening
     * another dialog.
     */
    public static final int FROM_NICKNAME_ICON = 1000;
    public static final int FROM_SINGLE_AVATAR = 1002;
    public static final String FROM = "LitePhotoSelectUI_FROM";
    private int from;

    public static void show(FragmentActivity activity, int from) {
        LitePhotoSelectUI litePhotoSelectUI = newInstance(from);
        litePhotoSelectUI.show(activity.getSupportFragmentManager(), TAG);
    }

    public static LitePhotoSelectUI newInstance(int from) {
        Bundle args = new Bundle();
        args.putInt(FROM, from);
        LitePhotoSelectUI fragment = new LitePhotoSelectUI();
        fragment.setArguments(args);
        return fragment;
    }

    protected View inflateView() {
        return View.inflate(accountActivity, AccountRes.Layout.psdk_half_info_pic_select, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the code comes from the arguments. After recreation it comes from the
        // state written in onSaveInstanceState, so both places must use the same FROM key.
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
        // The helper gets savedInstanceState and is rebuilt each time the dialog is created.
        // onActivityResult dereferences this field, so results must arrive after onCreateDialog
        // has run.
        photoHelper = new AvatarEditHolder(accountActivity, this, this, rootView, savedInstanceState);
        closeButton = rootView.findViewById(AccountRes.Id.psdk_half_info_close);
        backButton = rootView.findViewById(AccountRes.Id.psdk_half_info_back);
        // Back is made visible here. It passes an empty string to proceed, while close passes
        // null, so neither one hands on a new image.
        backButton.setVisibility(View.VISIBLE);

        imagesLeftText = rootView.findViewById(AccountRes.Id.psdk_half_info_images_left);
        imagesRightText = rootView.findViewById(AccountRes.Id.psdk_half_info_images_right);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed(from, "");
            }
        });

        imagesLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both option texts share this handler, and the helper tells them apart by the
                // clicked view's id.
                photoHelper.onImageOptionSelected(view.getId());
            }
        });

        imagesRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoHelper.onImageOptionSelected(view.getId());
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
        // Results are forwarded after the superclass call, so the helper can act on the image the
        // user chose.
        photoHelper.handleActivityResult(requestCode, resultCode, data);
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
     * The cancel callbacks are empty, so a cancelled pick leaves this dialog open with nothing
     * changed.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onEditCancelled() {

    }

    @Override
    public void onAvatarUploaded(String url) {
        // The icon flag in SelfInfoHelper is set to false before moving on, whatever the caller
        // code.
        SelfInfoHelper.setIconSet(false);
        proceed(from, url);
    }

    @Override
    public void onNicknameChanged(String content) {

    }

    /**
     * Each branch dismisses this dialog before showing the next one. For example, from 1002 with
     * url /x.jpg opens LiteSingeAvatarUI with that string, while from 0 only finishes the
     * activity.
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
