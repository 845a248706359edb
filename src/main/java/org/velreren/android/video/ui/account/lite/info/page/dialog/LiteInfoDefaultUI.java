/*
 * Shows a dialog with the user's current name and avatar, and lets the user either accept them or
 * go on to edit them. The static show methods build the fragment through newInstance, which stores
 * the caller code and the image URL as arguments. onCreate reads those arguments back, and
 * onCreateDialog inflates the layout, fills in the text and image, and wires the three buttons.
 * Confirm moves on to the gender dialog and then the birth dialog while either is unset, and
 * otherwise ends the activity. The better button opens a nickname-only or a full edit dialog,
 * depending on the caller code.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import com.iqiyi.passportsdk.PassportSession;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class LiteInfoDefaultUI extends LiteBaseFragment {
    public static final String TAG = "LiteInfoDefaultUI";

    private ImageView closeButton;
    private PDraweeView avatarView;
    private TextView defaultText;
    private TextView confirmButton;
    private TextView betterButton;
    private View rootView;

    private String imgUrl;

    /**
     * These are the caller codes stored under KEY_FROM. Only FROM_NICKNAME_SINGLE changes
     * behaviour. Any other value, including 0 when the argument is missing, sends the better
     * button to the full edit dialog.
     */
    public static final int FROM_AVATAR_NICKNAME = 200;
    public static final int FROM_NICKNAME_SINGLE = 201;
    public static final String KEY_FROM = "KEY_FROM";
    public static final String KEY_IMGURL = "KEY_IMG_URL";
    private int from;

    public static void show(FragmentActivity activity, int from) {
        // With a null image, the avatar falls back to the upload placeholder drawable.
        show(activity, from, null);
    }

    public static void show(FragmentActivity activity, int from, String imgUrl) {
        LiteInfoDefaultUI defaultUI = newInstance(from, imgUrl);
        defaultUI.show(activity.getSupportFragmentManager(), TAG);
    }

    public static LiteInfoDefaultUI newInstance(int from, String imgUrl) {
        LiteInfoDefaultUI fragment = new LiteInfoDefaultUI();
        // The values go into the fragment arguments rather than fields, so the framework restores
        // them when it recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        bundle.putString(KEY_IMGURL, imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, from stays 0 and imgUrl stays null. The dialog then shows the
        // placeholder avatar and sends the better button to the full edit dialog.
        if (bundle != null) {
            this.from = bundle.getInt(KEY_FROM);
            this.imgUrl = bundle.getString(KEY_IMGURL);
        }
    }

    private View inflateContentView() {
        View contentView = View.inflate(accountActivity, AccountRes.Layout.psdk_half_info_avater_nickname_default, null);
        return contentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = inflateContentView();
        closeButton = rootView.findViewById(AccountRes.Id.psdk_half_info_close);
        avatarView = rootView.findViewById(AccountRes.Id.psdk_half_info_avatar);
        defaultText = rootView.findViewById(AccountRes.Id.psdk_half_info_text_default);
        String userName = PassportSession.getUserName();
        // getString formats the resource with the session user name as its argument. Because this
        // runs each time the dialog is created, it picks up the current name.
        defaultText.setText(accountActivity.getString(AccountRes.String.psdk_half_info_text_default, userName));
        confirmButton = rootView.findViewById(AccountRes.Id.psdk_half_info_confirm);
        betterButton = rootView.findViewById(AccountRes.Id.psdk_half_info_better);

        // A null or empty URL shows the placeholder. Otherwise the string is parsed as a URI
        // exactly as given, with no scheme added.
        if (!TextUtils.isEmpty(imgUrl)) {
            avatarView.setImageURI(Uri.parse(imgUrl));
        }else {
            avatarView.setImageResource(AccountRes.Drawable.psdk_half_info_upload_img);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gender is checked before birth, so a user missing both sees the gender dialog
                // first. This dialog is dismissed before the next one is shown, and the activity
                // ends only when both values are set.
                if (SelfInfoHelper.isGenderUnset()) {
                    dismiss();
                    LiteGenderUI.show(accountActivity);
                    return;
                } else if (SelfInfoHelper.isBirthUnset()) {
                    dismiss();
                    LiteBirthUI.show(accountActivity);
                    return;
                }
                finishActivity();
            }
        });
        betterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the next dialog is shown before this one is dismissed, the reverse of the
                // confirm path.
                if (from == FROM_NICKNAME_SINGLE) {
                    LiteSingleNicknameUI.show(accountActivity);
                } else {
                    LiteEditInfoUINew.show(accountActivity, imgUrl);
                }
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // The theme is applied to the complete view tree before it is wrapped, so every view
        // looked up above is styled.
        ThemeHelper.applyTheme(rootView);
        return createBottomDialog(rootView);
    }

    @Override
    protected void onLoginStart() {
        // This shows the saving indicator on the host activity, and onFinish hides it again.
        accountActivity.showLoading(getString(AccountRes.String.psdk_tips_saving));
    }

    @Override
    protected void onFinish() {
        accountActivity.dismissLoading();
    }

    @Override
    protected void onCloseRequested() {
        // A close request from the base class ends the whole activity, the same as the close
        // button does.
        finishActivity();
    }
}
