/*
 * Shows a bottom-sheet dialog where the user sets an avatar and a nickname, by typing a name and
 * picking a photo or by importing both from a QQ or Weixin account. A third-party import fills the
 * name field, loads the remote icon, writes it to a temp file and uploads it with AvatarUploader.
 * The upload result reaches avatarHandler on the main thread, which updates the cached user, the
 * avatar view and iconSaved. The save button is enabled only while an avatar is saved and the name
 * is non-empty. Saving sends the nickname to the server and, on success, moves to the gender or
 * birth dialog or finishes the activity. onLoginStart and onFinish bracket the save and QQ flows
 * by blocking the save button and showing or hiding the loading indicator.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.StringUtils;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyRequests;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.AvatarUploader;
import org.velreren.android.video.ui.account.editinfo.EditInfoCallback;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.EditNameIconViewHolder;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.ThemeHelper;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.utils.BitmapUtils;

/**
 * Implements EditInfoCallback so the EditNameIconViewHolder built in onCreateDialog, which
 * receives this fragment, can report name changes and save state back here.
 */
public class LiteEditInfoUINew extends LiteBaseFragment implements EditInfoCallback {

    public static final String TAG = "LiteEditInfoUINew";

    /**
     * Bundle key that carries iconSaved across fragment recreation in onSaveInstanceState and
     * onCreate.
     */
    public static final String ICON_SAVED = "icon_saved";
    public static final String NAME_SAVED = "name_saved";

    protected View rootView;
    protected View saveButton;

    private EditNameIconViewHolder editPresenter;
    private ImageView closeButton;
    private PDraweeView avatarView;
    private WxCodeReceiver wxReceiver;
    /**
     * True once an avatar exists for the user, either from the URL passed in or after a successful
     * upload; it is one of the two conditions onCancel checks before enabling save.
     */
    private boolean iconSaved;
    /**
     * Base names for the temp files that hold a downloaded QQ or Weixin avatar before upload; they
     * go to EditInfoUtils.obtainImageSavePath.
     */
    private String qqImgTempName = "qqImgTemp";
    private String wxImgTempName = "wxImgTemp";
    /**
     * Current avatar URL; it is saved and restored with the instance state, replaced after an
     * upload and passed to LiteInfoDefaultUI when the user closes without saving a name.
     */
    private String imageUrl;

    private String qqImagePath;
    private String wxImagePath;


    /**
     * Creates the fragment with the given avatar URL and shows it under TAG through the activity's
     * support fragment manager.
     */
    public static void show(FragmentActivity activity, @Nullable String imgUrl) {
        LiteEditInfoUINew liteEditInfoUI = newInstance(imgUrl);
        liteEditInfoUI.show(activity.getSupportFragmentManager(), TAG);

    }

    /**
     * Puts the URL in the arguments under "lite_key_url", which onCreate reads only on first
     * creation.
     */
    public static LiteEditInfoUINew newInstance(String imgUrl) {
        Bundle args = new Bundle();
        args.putString("lite_key_url", imgUrl);
        LiteEditInfoUINew fragment = new LiteEditInfoUINew();
        fragment.setArguments(args);
        return fragment;
    }

    protected View createContentView() {
        return View.inflate(accountActivity, AccountRes.Layout.psdk_half_info_name_and_avater, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the URL comes from the arguments and iconSaved stays false until
        // onCreateDialog sees a URL; after recreation both values come from the saved state
        // instead.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                imageUrl = bundle.getString("lite_key_url");
            }
        } else {
            imageUrl = savedInstanceState.getString("lite_key_url");
            iconSaved = savedInstanceState.getBoolean(ICON_SAVED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lite_key_url", imageUrl);
        outState.putBoolean(ICON_SAVED, iconSaved);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = createContentView();
        closeButton = (ImageView) rootView.findViewById(AccountRes.Id.psdk_half_info_close);
        avatarView = (PDraweeView) rootView.findViewById(AccountRes.Id.psdk_half_info_avatar);
        saveButton = rootView.findViewById(AccountRes.Id.psdk_half_info_save);
        // INVISIBLE hides the nickname view but keeps its space in the layout, so the rows below
        // do not shift.
        rootView.findViewById(AccountRes.Id.psdk_half_info_nickanme).setVisibility(View.INVISIBLE);
        saveButton.setOnClickListener(saveClickListener);
        // Starts disabled; onCancel re-enables it once an avatar is saved and a name is entered.
        saveButton.setEnabled(false);

        editPresenter = new EditNameIconViewHolder(accountActivity, this);
        //编辑昵称layout

        if (!TextUtils.isEmpty(imageUrl)) {
            // A non-empty URL counts as an already saved avatar, so only a name is then needed to
            // enable save.
            iconSaved = true;
            avatarView.setImageURI(Uri.parse(imageUrl));

        } else {
            avatarView.setImageResource(AccountRes.Drawable.psdk_half_info_upload_img);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the photo picker opens, so picking continues in
                // LitePhotoSelectUI rather than here.
                dismiss();
                LitePhotoSelectUI.show(accountActivity, 1000);
            }
        });


        //编辑信息区
        editPresenter.countView = (TextView) rootView.findViewById(AccountRes.Id.psdk_half_info_edit_count);
        editPresenter.clearButton = (ImageView) rootView.findViewById(AccountRes.Id.psdk_half_info_edit_delete);
        editPresenter.errorText = (TextView) rootView.findViewById(AccountRes.Id.psdk_half_info_nickname_already_used);
        editPresenter.nameEdit = (EditText) rootView.findViewById(AccountRes.Id.psdk_half_info_edit_name);
        editPresenter.setupEditor();
        editPresenter.nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendLiteClick("psprt_nkname", getRpage());
            }
        });
        editPresenter.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also hides the clear button and the character count, which the
                // editor otherwise shows while there is text.
                editPresenter.nameEdit.setText("");
                editPresenter.clearButton.setVisibility(View.INVISIBLE);
                editPresenter.countView.setVisibility(View.INVISIBLE);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendLiteClick("psprt_close", getRpage());
                // The close button and onCloseRequested both end in onEditFinished, so either path
                // leaves the dialog the same way.
                onEditFinished();
            }

        });

        // The QQ option is wired only when the QQ SDK reports itself available; otherwise the
        // button is removed with GONE.
        if(PassportManager.getClient().getAccountOps().isQqSdkAvailable(accountActivity)) {
            rootView.findViewById(AccountRes.Id.psdk_half_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendLiteClick("psprt_nkic_qq", getRpage());
                    startQqLogin();
                }
            });
        } else {
            rootView.findViewById(AccountRes.Id.psdk_half_qq).setVisibility(View.GONE);
        }

        boolean isWxEnable = PassportManager.getClient().getAccountOps().isWeixinLoginEnabled();
        String weixinAppid = PassportManager.getClient().getAccountOps().getWeixinAppId();

        // The Weixin API is registered with the configured app id; the button stays visible only
        // when the app is installed and Weixin login is enabled, and in every other case it is
        // GONE.
        IWXAPI api = WXAPIFactory.createWXAPI(accountActivity, weixinAppid, true);
        api.registerApp(weixinAppid);
        boolean hideWx = true;
        if(api.isWXAppInstalled() && isWxEnable) {
            hideWx = false;
        }
        if(hideWx) {
            rootView.findViewById(AccountRes.Id.psdk_half_wx).setVisibility(View.GONE);
        } else {
            rootView.findViewById(AccountRes.Id.psdk_half_wx).setVisibility(View.VISIBLE);
            rootView.findViewById(AccountRes.Id.psdk_half_wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWxLogin();
                }
            });
        }

        ThemeHelper.applyTheme(rootView);
        sendPageShow();
        return createBottomDialog(rootView);

    }

    private void startWxLogin() {
        // With no network info a toast is shown and no login is started.
        if(PassportUtils.getNetworkInfo(accountActivity) == null) {
            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_toast_account_vip_net_failure);
        } else {
            LoginFlow.getInstance().setWxLoginCall(LoginFlow.WxLoginCall.of(2));
            PassportHelper.loginWithWeixin(accountActivity);
            // The receiver is created and registered only on the first tap, on the
            // application-context local broadcast manager; later taps reuse it, so codes are not
            // delivered twice.
            if(wxReceiver == null) {
                wxReceiver = new WxCodeReceiver();
                LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).registerReceiver(
                        wxReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
            }
        }
    }

    /**
     * Receives the authorization code broadcast after a Weixin login and starts the user-info
     * fetch with it.
     */
    private class WxCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String wxCode = intent.getStringExtra("code");
                if(wxCode != null) {
                    fetchWxUserInfo(wxCode);
                    return;
                }
            }
            // Reached when the intent or its "code" extra is null; the user gets an authorization
            // error toast and nothing else happens.
            LogBuffer.log(TAG, "intent is null or wxCode is null");
            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_auth_err);
        }
    }

    private void fetchWxUserInfo(String wxCode) {
        // The loading indicator shown here is dismissed by handleUserInfo or onError.
        accountActivity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        ThirdpartyRequests.fetchWxUserInfo(wxCode, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                handleUserInfo((HashMap) o);
            }

            public void handleUserInfo(HashMap<String, String> stringStringHashMap) {
                accountActivity.dismissLoading();
                // A null result map takes the same path as a network error.
                if(stringStringHashMap != null) {
                    String icon = stringStringHashMap.get("icon");
                    String nickname = stringStringHashMap.get("nickname");
                    applyThirdPartyProfile(icon, nickname);
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Object o) {
                accountActivity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(accountActivity,
                        AccountRes.String.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * Fills the name field with the imported nickname, then downloads the icon, saves it to the
     * Weixin temp file and uploads it; loading stays visible until avatarHandler calls onFinish or
     * the image load fails.
     */
    private void applyThirdPartyProfile(String icon, String nickName) {
        accountActivity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        editPresenter.nameEdit.setText(nickName);
        // Moves the cursor to the end of the inserted nickname.
        editPresenter.nameEdit.setSelection(editPresenter.nameEdit.length());

        PassportManager.getPreferenceStore().loadImage(accountActivity, icon, true, new AbstractImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                wxImagePath = EditInfoUtils.obtainImageSavePath(accountActivity, wxImgTempName);
                BitmapUtils.saveToFile(wxImagePath, bitmap);
                if(!StringUtils.isEmpty(wxImagePath)) {
                    AvatarUploader avatarThread = new AvatarUploader();
                    avatarThread.setHandler(avatarHandler);
                    // The upload uses the session auth cookie; its outcome arrives later as a
                    // message to avatarHandler.
                    avatarThread.uploadAvatar(wxImagePath, PassportSession.getAuthCookie());
                }
            }

            @Override
            public void onFailure(int code) {
                accountActivity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(accountActivity,
                        AccountRes.String.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void startQqLogin() {
        // onLoginStart blocks the save button and shows loading before the QQ login starts;
        // QqLoginCallback later calls onFinish on error.
        onLoginStart();
        PassportManager.getClient().getAccountOps().loginByQQ(new QqLoginCallback(this));
    }

    //回调中的相关处理逻辑
    private Handler avatarHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so the view and field updates below happen on
            // the UI thread; a null accountActivity means there is no host to update, and the
            // message is dropped.
            if (accountActivity == null) {
                return;
            }
            switch (msg.what) {
                // Message 1 is a successful upload whose obj is the new avatar URL.
                case 1: {
                    onFinish();
                    PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_tips_upload_avator_success);
                    SelfInfoHelper.setIconSet(false);
                    //avatar uploaded
                    String url = (String) msg.obj;
                    // The cached user's login response gets the new icon URL and the user is
                    // stored again, so other screens read the updated avatar.
                    UserInfo userInfo = PassportManager.getCurrentUser();
                    if(userInfo.getLoginResponse() != null) {
                        userInfo.getLoginResponse().icon = url;
                    }
                    PassportManager.setCurrentUser(userInfo);

                    avatarView.setImageURI(Uri.parse(url));
                    imageUrl = url;
                    // Marking the icon saved and then calling onCancel re-checks the save button,
                    // e.g. an existing name "abcd" now enables it.
                    iconSaved = true;
                    //保存状态更新
                    onCancel();
                    break;
                }
                // Message 2 is a failed upload.
                case 2: {
                    onFinish();
                    // An obj of the form "P00181#text" shows only the text after the first '#' in
                    // a dialog; if there is no '#', indexOf gives -1 and substring(0) shows the
                    // whole string.
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                        String msgid = (String) msg.obj;
                        int index = msgid.indexOf("#");
                        ConfirmDialog.showOkDialogSilently(accountActivity, msgid.substring(index + 1), null);
                    } else { //other failure
                        PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_tips_upload_avator_failure);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Checks the nickname length, then sends the nickname alone to the server and routes the reply
     * by its result string.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Pingback2.sendLiteClick("psprt_nkic_ok", getRpage());
            boolean isValid = true;
            String inputName = editPresenter.nameEdit.getText().toString();
            int nickname_length = inputName.length();
            // The allowed length is 4 to 30 characters inclusive: "abc" (3) is rejected with a
            // toast, while a 30-character name passes and a 31-character one fails.
            if (nickname_length < 4 || nickname_length > 30) {
                PassportManager.getPreferenceStore().showToast(accountActivity,
                        AccountRes.String.psdk_half_info_nickname_must_be_legal);
                isValid = false;
            }
            if (isValid) {
                onLoginStart();
                final String nickname = inputName;
                // The nickname is the first argument; every other profile field is sent as an
                // empty string.
                PassportApi.updatePersonalInfo(nickname, "", "", "", "", "", "", "", "", "",
                        "", new HttpCallback() {

                            @Override
                            public void onSuccess(Object o) {
                                onSaveResult((String) o);
                            }

                            public void onSaveResult(String result) {
                                // The reply can arrive after the fragment is detached; then no UI
                                // work is done at all.
                                if (isAdded()) {
                                    onFinish();
                                    if (!TextUtils.isEmpty(result)
                                            && result.equals("success")) {
                                        //save success
                                        editPresenter.setNameSaved(true);

                                        // The cached user's login response takes the new nickname
                                        // before the user is stored again.
                                        UserInfo userInfo = PassportManager.getCurrentUser();
                                        if (userInfo.getLoginResponse() != null) {
                                            userInfo.getLoginResponse().nickname =  nickname;
                                        }
                                        PassportManager.setCurrentUser(userInfo);

                                        PassportManager.getPreferenceStore().showToast(accountActivity,
                                                AccountRes.String.psdk_half_info_save_success);

                                        // Only a successful save moves on to the next step of the
                                        // profile flow.
                                        proceedToNextStep();
                                    } else if (result != null && result.startsWith("P00181")) {
                                        int index = result.indexOf("#");
                                        ConfirmDialog.showOkDialogSilently(accountActivity, result.substring(index + 1), null);
                                    } else if (result != null && result.startsWith("P00600")) {
                                        // A "P00600" result shows the inline error text under the
                                        // name field instead of a toast.
                                        editPresenter.errorText.setVisibility(View.VISIBLE);
                                    } else if (TextUtils.isEmpty(result)) {
                                        // An empty result gets the generic save-failed toast,
                                        // while any other string is shown to the user as it came
                                        // back.
                                        PassportManager.getPreferenceStore().showToast(accountActivity,
                                                AccountRes.String.psdk_half_info_save_failed);
                                    } else {
                                        PassportManager.getPreferenceStore().showToast(accountActivity, result);
                                    }
                                }
                            }

                            @Override
                            public void onError(Object o) {
                                // Network errors re-enable the save button, hide loading and show
                                // a retry toast, again only while attached.
                                if (isAdded()) {
                                    onFinish();
                                    PassportManager.getPreferenceStore().showToast(accountActivity,
                                            AccountRes.String.psdk_tips_network_fail_and_try);
                                }
                            }
                        });
            }
        }
    };

    /**
     * Static and holding the fragment through a WeakReference, so a pending QQ request does not
     * keep the fragment alive; if it has been collected, results are ignored.
     */
    private static class QqLoginCallback implements HttpCallback {

        private WeakReference<LiteEditInfoUINew> activityRef;

        public QqLoginCallback(LiteEditInfoUINew liteEditInfoUI) {
            activityRef = new WeakReference<>(liteEditInfoUI);
        }

        @Override
        public void onSuccess(Object o) {
            onQqInfo((Bundle) o);
        }

        public void onQqInfo(Bundle bundle) {
            final LiteEditInfoUINew activity = activityRef.get();
            if (activity != null) {
                // A null bundle means no user info came back, so loading ends with an
                // authorization error toast.
                if (bundle == null) {
                    activity.onFinish();
                    PassportManager.getPreferenceStore().showToast(activity.accountActivity, AccountRes.String.psdk_auth_err);
                } else {
                    String nickname = bundle.getString("nickname");
                    // The avatar URL is read from the "figureurl_qq_2" entry and the name from
                    // "nickname".
                    String imageUrl = bundle.getString("figureurl_qq_2");
                    activity.editPresenter.nameEdit.setText(nickname);
                    activity.editPresenter.nameEdit.setSelection(activity.editPresenter.nameEdit.length());

                    PassportManager.getPreferenceStore().loadImage(activity.accountActivity, imageUrl, true,
                            new AbstractImageLoader.ImageLoadListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap, String imgUrl) {
                            // The downloaded bitmap goes to the QQ temp file, which onDestroyView
                            // deletes, and is uploaded with the session auth cookie; the result is
                            // handled by avatarHandler.
                            activity.qqImagePath = EditInfoUtils.obtainImageSavePath(activity.accountActivity,
                                    activity.qqImgTempName);
                            BitmapUtils.saveToFile(activity.qqImagePath, bitmap);
                            if (!StringUtils.isEmpty(activity.qqImagePath)) {
                                AvatarUploader avatarThread = new AvatarUploader();
                                avatarThread.setHandler(activity.avatarHandler);
                                avatarThread.uploadAvatar(activity.qqImagePath,
                                        PassportSession.getAuthCookie());
                            }
                        }

                        @Override
                        public void onFailure(int i) {
                            // An image load failure ends loading and shows an authorization error
                            // toast.
                            activity.onFinish();
                            PassportManager.getPreferenceStore().showToast(activity.accountActivity, AccountRes.String.psdk_auth_err);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Object o) {
            // On a login error only onFinish runs, with no message to the user.
            LiteEditInfoUINew activity = activityRef.get();
            if (activity != null) {
                activity.onFinish();
            }
        }
    }

    /**
     * Clears the nickname-needed flag, then either finishes through SelfInfoHelper when the info
     * guide is skipped, or opens the first unset step (gender before birth), or finishes the
     * activity when both are set.
     */
    private void proceedToNextStep() {
        SelfInfoHelper.setNickSet(false);
        if (LoginFlow.getInstance().isSkipInfoGuide()) {
            SelfInfoHelper.finishWithListener(accountActivity);
        } else {
            if (SelfInfoHelper.isGenderUnset()) {
                dismiss();
                LiteGenderUI.show(accountActivity);
            } else if (SelfInfoHelper.isBirthUnset()) {
                dismiss();
                LiteBirthUI.show(accountActivity);
            } else {
                finishActivity();
            }
        }
    }

    protected void sendPageShow() {
        Pingback2.sendLitePage(getRpage());
    }

    /**
     * Page name that tags every pingback sent from this dialog.
     */
    protected String getRpage() {
        return "psprt_embed_nkic";
    }

    /**
     * The QQ temp file is deleted and the Weixin receiver is unregistered when the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EditInfoUtils.clearTempFiles(accountActivity, qqImgTempName);
        LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).unregisterReceiver(wxReceiver);
    }


    /**
     * setClickable(false) leaves the button looking enabled while it ignores taps for the length
     * of the request.
     */
    @Override
    public void onLoginStart() {
        saveButton.setClickable(false);
        accountActivity.showLoading(getString(AccountRes.String.psdk_tips_saving));
    }

    /**
     * In Android, setOnClickListener also makes a non-clickable view clickable again, which is how
     * this undoes onLoginStart.
     */
    @Override
    public void onFinish() {
        // The listener is re-attached here, while onLoginStart only made the button unclickable.
        saveButton.setOnClickListener(saveClickListener);
        accountActivity.dismissLoading();
    }

    @Override
    protected void onCloseRequested() {
        onEditFinished();
    }

    /**
     * Hides the keyboard, then finishes the activity if the name was saved; otherwise it dismisses
     * and opens LiteInfoDefaultUI with the current avatar URL.
     */
    private void onEditFinished() {
        hideKeyboard(editPresenter.nameEdit);
        if (editPresenter.getNameSaved()) {
            finishActivity();
        } else {
            dismiss();
            LiteInfoDefaultUI.show(accountActivity, 200, imageUrl);
        }
    }


    @Override
    public void onEditCancelled() {
        //do nothing
    }

    /**
     * Despite its name this only re-evaluates the save button: enabled when the avatar is saved
     * and the name is non-empty, so iconSaved false with "abcd" keeps it disabled.
     */
    @Override
    public void onCancel() {
        saveButton.setEnabled(iconSaved
                && !TextUtils.isEmpty(editPresenter.nameEdit.getText().toString()));
    }

    /**
     * Clears the icon-needed flag in SelfInfoHelper once an avatar is uploaded.
     */
    @Override
    public void onAvatarUploaded(String imgPath) {
        SelfInfoHelper.setIconSet(false);
    }

    /**
     * Each name change re-evaluates whether save may be enabled.
     */
    @Override
    public void onNicknameChanged(String nickname) {
        onCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
