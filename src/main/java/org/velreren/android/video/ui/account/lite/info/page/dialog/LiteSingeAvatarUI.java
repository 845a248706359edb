/*
 * Shows a dialog with a single avatar and a save button that uploads it. The image path arrives
 * through the arguments. Tapping the avatar closes this dialog and opens
 * LitePhotoSelectUIWithoutUpload, which opens a new instance of this dialog with the chosen path.
 * Saving starts an AvatarUploader, whose results come back as messages on uploadHandler on the
 * main thread. A success stores the returned URL on the current user and moves on to the next
 * profile step, and a failure shows a message. onLoginStart and onFinish bracket the upload.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.AvatarUploader;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class LiteSingeAvatarUI  extends LiteBaseFragment{
    public static final String TAG = "LiteSingeAvatarUI";

    private ImageView closeButton;
    private TextView saveButton;
    private PDraweeView avatarView;
    private View rootView;

    /**
     * This holds the local file path of the chosen image, or null or empty when nothing has been
     * picked.
     */
    private String imgUrl;

    public static void show(FragmentActivity activity, String imgUrl) {
        LiteSingeAvatarUI liteSingeAvatarUI = newInstance(imgUrl);
        liteSingeAvatarUI.show(activity.getSupportFragmentManager(), TAG);
    }

    public static LiteSingeAvatarUI newInstance(String imgUrl) {
        Bundle args = new Bundle();
        // This literal key must match the one read in onCreate.
        args.putString("lite_key_url", imgUrl);
        LiteSingeAvatarUI fragment = new LiteSingeAvatarUI();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.imgUrl = bundle.getString("lite_key_url");
        }
    }

    private View inflateContentView() {
        View contentView = View.inflate(accountActivity, AccountRes.Layout.psdk_half_info_single_avatar, null);
        return contentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = inflateContentView();
        closeButton = rootView.findViewById(AccountRes.Id.psdk_half_info_close);
        avatarView = rootView.findViewById(AccountRes.Id.psdk_half_info_avatar);
        saveButton = rootView.findViewById(AccountRes.Id.psdk_half_info_save);

        if (!TextUtils.isEmpty(imgUrl)) {
            avatarView.setImageURI(Uri.parse("file://" + imgUrl));
            saveButton.setEnabled(true);
        }else {
            avatarView.setImageResource(AccountRes.Drawable.psdk_half_info_upload_img);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the button is clicked. An empty path makes uploadAvatar
                // do nothing, and no loading indicator appears.
                uploadAvatar(imgUrl);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoSelect();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return createBottomDialog(rootView);
    }

    private void uploadAvatar(String avatarPath) {
        // A null or empty path does nothing.
        if (!StringUtils.isEmpty(avatarPath)) {
            AvatarUploader avatarThread = new AvatarUploader();
            avatarThread.setHandler(uploadHandler);
            if (!StringUtils.isEmpty(avatarPath)) {
                // Loading starts before the upload call, so save stays blocked while it runs. Each
                // branch of uploadHandler calls onFinish to undo this.
                onLoginStart();
                ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();

                // The uid sent with the upload is read from the login response in the user info
                // the passport module returns for this request.
                PassportExBean passportExBean = PassportExBean.create(101);
                UserInfo userInfo = (UserInfo) passportModule.getDataFromModule(passportExBean);
                avatarThread.uploadAvatar(avatarPath, userInfo.getLoginResponse().uid);
            }
        }
    }

    /**
     * The handler is bound to the main looper, so messages from the uploader are handled on the
     * main thread. Messages are ignored once accountActivity is null.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (accountActivity != null) {
                switch (msg.what) {
                    // A what value of 1 carries the uploaded URL in obj. The URL is saved on the
                    // current user before moving on.
                    case 1:
                        onFinish();
                        PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_tips_upload_avator_success);
                        String url = (String) msg.obj;
                        saveAvatarUrl(url);
                        navigateNextStep();
                        break;
                    case 2:
                        onFinish();
                        // A failure string with this prefix carries its message after the first
                        // '#', so A#text shows text in an OK dialog. With no '#', indexOf gives -1
                        // and the whole string is shown. Other failures show the generic failure
                        // toast.
                        if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                            String result = (String)msg.obj;
                            int index = result.indexOf("#");
                            ConfirmDialog.showOkDialogSilently(accountActivity, result.substring(index + 1), null);
                        } else {
                            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_tips_upload_avator_failure);
                        }
                        break;
                    // Any other message code still ends the loading state, so the save button is
                    // not left blocked.
                    default:
                        onFinish();
                        break;
                }
            }
        }
    };

    /**
     * This sets the icon on the stored login response and writes the user back. With no login
     * response, the user is written back unchanged.
     */
    public void saveAvatarUrl(String url) {
        UserInfo userInfo = PassportManager.getCurrentUser();
        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().icon = url;
        }
        PassportManager.setCurrentUser(userInfo);
    }

    /**
     * This dismisses first, then opens the picker with FROM_SINGLE_AVATAR, so the chosen image
     * comes back in a new instance of this dialog.
     */
    private void openPhotoSelect() {
        dismiss();
        LitePhotoSelectUIWithoutUpload.show(accountActivity, LitePhotoSelectUIWithoutUpload.FROM_SINGLE_AVATAR);
    }

    private void navigateNextStep() {
        // When logged in, the self-info flow is entered. Otherwise the gender dialog and then the
        // birth dialog are offered, and if both are set this dialog stays open.
        SelfInfoHelper.setIconSet(false);
        if (PassportManager.isLogin()) {
            dismiss();
            SelfInfoHelper.enterSelfInfo(accountActivity);
        } else if (SelfInfoHelper.isGenderUnset()){
            dismiss();
            LiteGenderUI.show(accountActivity);
        } else if (SelfInfoHelper.isBirthUnset()) {
            dismiss();
            LiteBirthUI.show(accountActivity);
        }
    }

    @Override
    public void onLoginStart() {
        // While loading, saving is blocked with setClickable(false). onFinish calls
        // setClickable(true) and setEnabled(true).
        saveButton.setClickable(false);
        accountActivity.showLoading(getString(AccountRes.String.psdk_tips_saving));
    }

    @Override
    public void onFinish() {
        // This runs for every upload outcome through uploadHandler, so after a failed upload save
        // is available again for a retry.
        saveButton.setClickable(true);
        saveButton.setEnabled(true);
        accountActivity.dismissLoading();
    }

    @Override
    protected void onCloseRequested() {
        close();
    }

    private void close() {
        // Closing ends the host activity without uploading anything.
        finishActivity();
    }

}
