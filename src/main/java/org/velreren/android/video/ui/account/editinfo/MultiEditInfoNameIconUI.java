/*
 * Runs the nickname-and-avatar step of multi-step profile editing, where the avatar can come from
 * EditNameIconViewHolder or be imported from QQ or WeChat. A QQ import logs in through the QQ SDK
 * and gets back a Bundle with a nickname and a picture URL. A WeChat import launches WeChat login,
 * receives an auth code through a local broadcast and exchanges it for a nickname and an icon.
 * Both imports fill the nickname field, load the picture, save it to a temp file and upload it
 * with AvatarUploader, whose messages arrive on the main-thread handler. onCancel enables the save
 * button only when an icon has been saved and the nickname is not blank. Saving checks the
 * nickname's length, calls saveProfile and then moves on to the gender step.
 */
package org.velreren.android.video.ui.account.editinfo;

import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.StringUtils;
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.utils.BitmapUtils;

public class MultiEditInfoNameIconUI extends MultiEditinfoFragment implements View.OnClickListener, EditInfoCallback {
    private static final String TAG = "MultiEditInfoNameIconUI--> ";
    /**
     * The import rows are removed from the layout when the QQ SDK or WeChat is unavailable.
     */
    private View qqImportRow;
    private View wxImportRow;

    private TextView saveButton;

    /**
     * Temp file names passed to EditInfoUtils.obtainImageSavePath for the downloaded import
     * pictures.
     */
    private String qqImgTempName = "qqImgTemp";
    private String qqAvatarPath;

    private String wxAvatarPath;
    private String wxImgTempName = "wxImgTemp";

    private EditNameIconViewHolder avatarHelper;

    /**
     * Created on the first WeChat import, which keeps it registered at most once. It is
     * unregistered in onDestroyView.
     */
    private WxCodeReceiver wxReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(AccountRes.Layout.psdk_multieditinfo_nameicon, null);
        avatarHelper = new EditNameIconViewHolder(activity, this, this, contentView, savedInstanceState);
        avatarHelper.avatarView = contentView.findViewById(AccountRes.Id.iv_avatar);
        avatarHelper.nicknameEdit = contentView.findViewById(AccountRes.Id.et_nickname);
        avatarHelper.initViews();

        avatarHelper.avatarView.setOnClickListener(this);
        avatarHelper.nicknameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the nickname field only sends a stats click, and editing works as usual.
                Pingback2.sendClick("psprt_nkname", getStatsTag());
            }
        });
        contentView.findViewById(AccountRes.Id.phoneTopMyAccountBack).setOnClickListener(this);

        qqImportRow = contentView.findViewById(AccountRes.Id.rl_importqq);
        wxImportRow = contentView.findViewById(AccountRes.Id.rl_importwx);

        saveButton = contentView.findViewById(AccountRes.Id.tv_save);
        saveButton.setOnClickListener(this);

        // The QQ row reacts to clicks only when the QQ SDK reports itself available.
        if (PassportManager.getClient().getAccountOps().isQqSdkAvailable(activity)) {
            qqImportRow.setOnClickListener(this);
        } else {
            qqImportRow.setVisibility(View.GONE);
        }

        boolean isWxEnable = PassportManager.getClient().getAccountOps().isWeixinLoginEnabled();
        String wxKey = PassportManager.getClient().getAccountOps().getWeixinAppId();
        // The API is created and registered with the configured app id before isWXAppInstalled is
        // checked. The row appears only if WeChat is installed and WeChat login is enabled.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, wxKey, true);
        wxApi.registerApp(wxKey);
        boolean hideWx = !wxApi.isWXAppInstalled() || !isWxEnable;
        if (hideWx) {
            wxImportRow.setVisibility(View.GONE);
        } else {
            wxImportRow.setVisibility(View.VISIBLE);
            wxImportRow.setOnClickListener(this);
        }

        return contentView;
    }

    /**
     * The length is counted in Java chars. "abc" (3) is rejected with a toast and no request is
     * sent, while a name of 4 to 30 chars is sent. Empty birthday and gender are passed, so
     * saveProfile updates only the cached nickname.
     */
    private void saveNickname() {
        Pingback2.sendClick("psprt_nkic_ok", getStatsTag());
        boolean passed = true;
        String nickname = avatarHelper.nicknameEdit.getText().toString();
        int nicknameLen = nickname.length();
        if (nicknameLen < 4 || nicknameLen > 30) {
            PassportManager.getPreferenceStore().showToast(activity, "昵称不合法，昵称必须是4~30位字符");
            passed = false;
        }
        if (passed) {
            saveProfile(nickname, "", "");
        }
    }

    private String getStatsTag() {
        return "psprt_nkic";
    }

    @Override
    protected void onSaveSucceeded() {
        SelfInfoHelper.setNickSet(false);
        avatarHelper.setNameSaved(true);
        // This runs after the server save and its success animation. It marks the name as saved in
        // the helper and then swaps in the gender step.
        activity.replaceFragment(new MultiEditInfoGenderUI(), "MultiEditInfoGenderUI", true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The QQ and WeChat branches send a stats click first.
        int id = v.getId();
        if (id == AccountRes.Id.iv_avatar) {
            PassportHelper.hideSoftInput(activity);
            Pingback2.sendClick("psprt_icon", getStatsTag());
            avatarHelper.showAvatarPopup();
        } else if (id == AccountRes.Id.rl_importqq) {
            Pingback2.sendClick("psprt_nkic_qq", getStatsTag());
            importFromQq();
        } else if (id == AccountRes.Id.tv_save) {
            saveNickname();
        } else if (id == AccountRes.Id.phoneTopMyAccountBack) {
            confirmExit();
        } else if (id == AccountRes.Id.rl_importwx) {
            Pingback2.sendClick("psprt_nkic_wx", getStatsTag());
            importFromWx();
        }
    }

    private void importFromQq() {
        // The loading view stays up until QqLoginCallback dismisses it or the upload result
        // arrives on the handler.
        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        PassportManager.getClient().getAccountOps().loginByQQ(new QqLoginCallback(this));
    }

    private void importFromWx() {
        // With no network info, a toast is shown and WeChat login is never launched, so no
        // receiver is registered.
        if (PassportUtils.getNetworkInfo(activity) == null) {
            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_toast_account_vip_net_failure);
            return;
        }

        LoginFlow.getInstance().setLoginAction(2);
        PassportHelper.loginWithWeixin(activity);

        // the WeChat auth code comes back as a local broadcast
        if (wxReceiver == null) {
            wxReceiver = new WxCodeReceiver();
            LocalBroadcastManager.getInstance(PassportManager.getApplicationContext())
                    .registerReceiver(wxReceiver,
                            new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        }
    }

    private void requestWxUserInfo(String wxCode) {
        // A null map from the exchange goes to onError, which dismisses loading and shows the
        // network-failure toast.
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        ThirdpartyRequests.fetchWxUserInfo(wxCode, new HttpCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> stringMap) {
                handleWxUserInfo(stringMap);
            }

            @Override
            public void onError(Object error) {
                activity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_tips_network_fail_and_try));
            }


            public void handleWxUserInfo(HashMap<String, String> stringMap) {
                activity.dismissLoading();
                if (stringMap != null) {
                    String icon = stringMap.get("icon");
                    String nickName = stringMap.get("nickname");
                    applyWxProfile(icon, nickName);
                } else {
                    onError(null);
                }
            }
        });
    }

    private void applyWxProfile(String headUrl, String newName) {
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        // The WeChat nickname replaces the field text at once, and the cursor is placed at its
        // end, even when the icon is missing.
        avatarHelper.nicknameEdit.setText(newName);
        avatarHelper.nicknameEdit.setSelection(avatarHelper.nicknameEdit.length());
        // With no icon URL the user is asked to upload an avatar manually. With a URL, the image
        // is downloaded, written to the WeChat temp file and uploaded, and loading is dismissed by
        // the handler when the upload result arrives.
        if (StringUtils.isEmpty(headUrl)) {
            activity.dismissLoading();
            PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_need_upload_avatar));
        } else {
            PassportManager.getPreferenceStore().loadImage(activity, headUrl, true, new AbstractImageLoader.ImageLoadListener() {

                @Override
                public void onSuccess(Bitmap bitmap, String url) {
                    wxAvatarPath = EditInfoUtils.obtainImageSavePath(activity, wxImgTempName);
                    BitmapUtils.saveBitmap(wxAvatarPath, bitmap);
                    if (!StringUtils.isEmpty(wxAvatarPath)) {
                        AvatarUploader avatarThread = new AvatarUploader();
                        avatarThread.setHandler(handler);
                        avatarThread.uploadAvatar(wxAvatarPath, PassportSession.getAuthCookie());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_tips_network_fail_and_try));

                }
            });
        }
    }

    /**
     * Bound to the main looper so that AvatarUploader callbacks can touch views. Messages are
     * ignored once the host activity is null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                switch (msg.what) {
                    case AvatarUploader.UPLOADPIC_SUCCESS:
                        // On success the icon is marked saved, the URL is written into the cached
                        // login response and the current user, the avatar view shows it, and
                        // onCancel re-checks whether saving is allowed.
                        avatarHelper.setIconSaved(true);
                        activity.dismissLoading();
                        PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_upload_avator_success);
                        String url = (String) msg.obj;
                        UserInfo userInfo = PassportManager.getCurrentUser();
                        if (userInfo.getLoginResponse() != null) {
                            userInfo.getLoginResponse().icon = url;
                        }
                        SelfInfoHelper.setIconSet(false);
                        PassportManager.setCurrentUser(userInfo);
                        avatarHelper.avatarView.setImageURI(Uri.parse(url));
                        onCancel();
                        break;
                    case AvatarUploader.UPLOADPIC_FAIL:
                        activity.dismissLoading();
                        // P00181 errors carry the message to show after '#'
                        if (msg.obj instanceof String
                                && ((String) msg.obj).startsWith("P00181")) {
                            String msgObj = (String) msg.obj;
                            // For "P00181#Retry later", index is 6 and the dialog shows "Retry
                            // later". Without '#', indexOf returns -1 and the whole string is
                            // shown.
                            int index = msgObj.indexOf("#");
                            ConfirmDialog.showOkDialogSilently(activity, msgObj.substring(index + 1), null);
                        } else {
                            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_upload_avator_failure);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };

    @Override
    public void onLoginStart() {
        // Callback from the avatar helper, used to show and hide the upload progress for avatars
        // chosen through it.
        activity.showLoading(getString(AccountRes.String.psdk_tips_upload_avator_going));
    }

    @Override
    public void onFinish() {
        activity.dismissLoading();
    }

    @Override
    public void onCancel() {
        // Recomputes whether saving is allowed. For example, a saved icon with a nickname of "  "
        // keeps the button disabled, and a saved icon with "abcd" enables it.
        saveButton.setEnabled(avatarHelper.isIconSaved() && !TextUtils.isEmpty(avatarHelper.nicknameEdit.getText().toString().trim()));
    }

    /**
     * A static class holding a WeakReference, so a pending QQ login does not keep the fragment
     * alive. Results that arrive after the fragment is collected are dropped.
     */
    private static class QqLoginCallback implements HttpCallback<Bundle> {
        private WeakReference<MultiEditInfoNameIconUI> activityRef;

        @Override
        public void onSuccess(Bundle o) {
            applyQqProfile(o);
        }

        public QqLoginCallback(MultiEditInfoNameIconUI multiEditInfoStep1) {
            activityRef = new WeakReference<>(multiEditInfoStep1);
        }

        /**
         * A null bundle shows an auth error. Otherwise the nickname comes from "nickname" and the
         * picture from "figureurl_qq_2", and the upload result goes to the fragment's handler.
         */
        public void applyQqProfile(Bundle bundle) {
            final MultiEditInfoNameIconUI step1 = activityRef.get();
            if (step1 != null) {
                if (bundle == null) {
                    step1.activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(step1.activity, AccountRes.String.psdk_auth_err);
                    return;
                }

                String nickName = bundle.getString("nickname");
                String headUrl = bundle.getString("figureurl_qq_2");
                step1.avatarHelper.nicknameEdit.setText(nickName);
                step1.avatarHelper.nicknameEdit.setSelection(step1.avatarHelper.nicknameEdit.length());
                PassportManager.getPreferenceStore().loadImage(step1.activity, headUrl, true, new AbstractImageLoader.ImageLoadListener() {

                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        step1.qqAvatarPath = EditInfoUtils.obtainImageSavePath(step1.activity, step1.qqImgTempName);
                        BitmapUtils.saveBitmap(step1.qqAvatarPath, bitmap);
                        if (!StringUtils.isEmpty(step1.qqAvatarPath)) {
                            AvatarUploader avatarThread = new AvatarUploader();
                            avatarThread.setHandler(step1.handler);
                            avatarThread.uploadAvatar(step1.qqAvatarPath, PassportSession.getAuthCookie());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        step1.activity.dismissLoading();
                        PassportManager.getPreferenceStore().showToast(step1.activity, AccountRes.String.psdk_auth_err);
                    }
                });
            }
        }

        @Override
        public void onError(Object error) {
            // A QQ login error only dismisses loading and shows no message.
            MultiEditInfoNameIconUI step1 = null;
            if ((step1 = activityRef.get()) != null) {
                step1.activity.dismissLoading();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the helper, which handles the results of the picker
        // activities it started.
        avatarHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEditCancelled() {
        LogBuffer.log(TAG, "onResultNotOK");

    }

    @Override
    public void onAvatarUploaded(String avatarUrl) {
        LogBuffer.log(TAG, "onUploadSuccess");
    }


    /**
     * The helper gets the back press first and returns true if it consumed it. Otherwise a dialog
     * names the user, or shows an empty name if there is none. Confirming shows the
     * registration-success toast and finishes the activity, and the negative button has no
     * listener.
     */
    public void confirmExit() {
        PassportHelper.hideSoftInput(activity);

        if (avatarHelper.handleBackPress()) return;

        String userName = "";
        if (PassportSession.getUserName() != null) {
            userName = PassportSession.getUserName();
        }

        String confirmTip = String.format(getString(AccountRes.String.psdk_multieditinfo_exit), userName);
        ConfirmDialog.createConfirmDialog(activity, confirmTip,
                getString(AccountRes.String.psdk_multieditinfo_exit_y),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_phone_my_account_reg_success);
                        activity.finish();
                    }
                },
                getString(AccountRes.String.psdk_multieditinfo_exit_n),
                null);
    }

    @Override
    public void onNicknameChanged(String newName) {
        // Every nickname change re-checks whether the save button should be enabled.
        onCancel();
    }

    /**
     * An inner class so it can call requestWxUserInfo on this fragment. An intent with no "code"
     * extra shows an auth error instead.
     */
    private class WxCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wxCode = intent.getStringExtra("code");
                if (wxCode != null) {
                    requestWxUserInfo(wxCode);
                    return;
                }
            }
            LogBuffer.log("MultiEditInfoNameIconUI", "intent is null or wxCode is null");
            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_auth_err);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper's state is saved in the same bundle that onCreateView later passes back to
        // its constructor.
        avatarHelper.saveState(outState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PassportHelper.hideSoftInput(activity);
        // Deletes the helper's temp file and the QQ import temp images before the receiver is
        // unregistered.
        avatarHelper.clearTempFile();
        EditInfoUtils.clearTempFiles(activity, qqImgTempName);
        LocalBroadcastManager.getInstance(PassportManager.getApplicationContext())
                .unregisterReceiver(wxReceiver);
    }
}
