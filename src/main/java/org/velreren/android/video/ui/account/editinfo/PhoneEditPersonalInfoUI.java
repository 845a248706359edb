/*
 * Drives a profile editing screen inside the account activity. It loads the signed-in user's
 * profile from the passport module, fills the avatar, nickname, gender, birthday and signature
 * views, and tracks edits against snapshots taken at load time. Each edit compares the current
 * value with its snapshot and sets a per-field changed flag. onCancel enables the host activity's
 * top-right save button when any flag is set, and updateSaveButtonState disables it when none is.
 * Saving validates input, may route through phone verification, posts the fields with
 * PassportApi.updatePersonalInfo, then writes the new values into the cached user and leaves the
 * page. The isBaseLine extra switches to a post-registration mode that hides the signature, shows
 * a registration dialog, skips filling gender and birthday, and uses different pingback tags and
 * exit paths.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import java.util.Calendar;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.RegisterSuccessDialog;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 修改个人信息
 */
public class PhoneEditPersonalInfoUI extends A_BaseUIPage implements View.OnClickListener, EditInfoCallback {

    private static final String TAG = "PhoneEditPersonalInfoUI";

    /**
     * 输入法
     */
    private InputMethodManager inputMethodManager;
    /**
     * 根布局
     */
    private View rootView = null;
    /**
     * 性别: text和dialog
     */
    private TextView sexText;
    /**
     * Created on the first showSexDialog call and then reused; its radios and buttons send their
     * clicks back to this page's onClick.
     */
    private SexModifyPopupWindow sexDialog;
    /**
     * 生日: text, dialog
     */
    private TextView birthText;
    /**
     * Rebuilt by updateBirthPicker whenever the birthday text may have changed, so it opens on the
     * shown date or on the date held in calendar.
     */
    private DatePickerPopup birthPicker;
    /**
     * 个性签名: editText, 布局
     */
    private EditText signEdit;
    private LinearLayout signLayout;
    /**
     * uid
     */
    private TextView uidText;
    /**
     * 用户信息
     */
    private UserInfo.LoginResponse loginResponse;
    /**
     * 是登录注册后还是个人信息修改
     */
    private boolean isBaseLine;
    /**
     * 原来的昵称
     */
    private String originalNickname;
    /**
     * 原来的性别
     */
    private String originalSex;
    /**
     * 原来的生日
     */
    private String originalBirth;
    /**
     * 原来的签名
     */
    private String originalSign;

    /**
     * 头像和昵称有关的封装类
     */
    private EditNameIconViewHolder uiHelper;
    /**
     * 昵称是否更改
     */
    private boolean nicknameChanged;
    /**
     * 性别是否更改
     */
    private boolean sexChanged;
    /**
     * 生日是否更改
     */
    private boolean birthChanged;
    /**
     * 签名是否更改
     */
    private boolean signChanged;
    /**
     * 更改后的签名
     */
    private String pendingSign;
    /**
     * 更改后的昵称
     */
    private String pendingNickname;
    /**
     * 更改后的性别
     */
    private String pendingGender;
    /**
     * 更改后的生日
     */
    private String pendingBirthday;
    /**
     * 最后的签名
     */
    private String lastSign;

    /**
     * Captured once in initPageState, before requestUserInfo runs, and used by
     * createDefaultBirthPicker as the fallback date; it is not refreshed, so the fallback stays at
     * the moment the page was set up.
     */
    private Calendar calendar;

    /**
     * Set true after a P00181 save response, so that handleBack leaves without asking to save even
     * while the save button is still enabled.
     */
    private boolean skipSaveCheck = false;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_edit_personal_info;
    }

    /**
     * Order matters here. The helper gets its avatar and nickname views before its own initViews
     * runs. The sign watcher is attached before the profile request, so the loaded text passes
     * through it. calendar is set in initPageState before requestUserInfo, because filling the
     * profile builds the birth picker, which may fall back to calendar.
     */
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        rootView = contentView;
        // Kept for hideKeyboard and onDestroyView, which both hide the soft keyboard through it.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a Bundle extra is read; a missing or non-Bundle extra leaves isBaseLine false,
        // which is plain profile editing.
        Object extraObj = activity.getExtraData();
        if (extraObj != null && extraObj instanceof Bundle) {
            Bundle extras = (Bundle) extraObj;
            isBaseLine = extras.getBoolean("isBaseLine", false);
        }
        uiHelper = new EditNameIconViewHolder(activity, this, this, rootView, savedInstanceState);
        uiHelper.avatarView = rootView.findViewById(AccountRes.Id.iv_avatar);
        uiHelper.nicknameEdit = rootView.findViewById(AccountRes.Id.et_nickname);
        uiHelper.initViews();
        initViews();
        initListeners();
        initPageState();
        requestUserInfo();
        // Pans the window to keep the focused field visible instead of resizing the layout when
        // the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideUnavailableFields();
        ThemeHelper.applyThemeToActivity(activity);
    }

    /**
     * Each profile row and its divider line are hidden when the UI config turns that field off;
     * the views behind a hidden row still exist, and saveInfo still reads and sends their values.
     */
    private void hideUnavailableFields() {
        if (!PassportManager.getUiConfig().isAvatarEnabled()) {
            rootView.findViewById(AccountRes.Id.avatar_layout).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_avatar).setVisibility(View.GONE);
        }

        if (!PassportManager.getUiConfig().isNicknameEnabled()) {
            rootView.findViewById(AccountRes.Id.nickname_layout).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_nickname).setVisibility(View.GONE);
        }

        if (!PassportManager.getUiConfig().isGenderEnabled()) {
            rootView.findViewById(AccountRes.Id.sex_layout).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_gender).setVisibility(View.GONE);
        }

        if (!PassportManager.getUiConfig().isBirthdayEnabled()) {
            rootView.findViewById(AccountRes.Id.birth_layout).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_birthday).setVisibility(View.GONE);
        }

        if (!PassportManager.getUiConfig().isSignEnabled()) {
            rootView.findViewById(AccountRes.Id.sign_layout).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_sign).setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhoneAccountActivity; this cast and the later casts in this class
        // fail for any other host.
        activity = (PhoneAccountActivity) context;
    }

    /**
     * 初始化基本UI组件
     */
    private void initViews() {
        sexText = rootView.findViewById(AccountRes.Id.tv_sex);
        birthText = rootView.findViewById(AccountRes.Id.tv_birth);
        signEdit = rootView.findViewById(AccountRes.Id.et_sign);
        uidText = rootView.findViewById(AccountRes.Id.tv_uid);

        signLayout = rootView.findViewById(AccountRes.Id.sign_layout);

        // Formats the user id from PassportSession into the uid label's string resource.
        uidText.setText(String.format(getString(AccountRes.String.psdk_edit_info_uid), PassportSession.getUserId()));
        bindActivity();
    }

    /**
     * Configures the host activity's shared top-right button as this page's save button: it clears
     * the icons, sets the text, derives the enabled state from the four changed flags and installs
     * the save handler. A save click goes through verifyPhoneThenSave only when verification is
     * required, is not skipped and the nickname changed; otherwise it saves directly.
     */
    private void bindActivity() {
        final PhoneAccountActivity phoneAccountActivity = (PhoneAccountActivity) activity;
        phoneAccountActivity.getTopRightButton().setVisibility(View.VISIBLE);
        phoneAccountActivity.getTopRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (nicknameChanged || sexChanged || birthChanged || signChanged) {
            phoneAccountActivity.getTopRightButton().setEnabled(true);
        } else {
            phoneAccountActivity.getTopRightButton().setEnabled(false);
        }
        phoneAccountActivity.getTopRightButton().setText("保存");
        phoneAccountActivity.getTopRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (PassportManager.getUiConfig().isVerifyRequired() && !PassportManager.getUiConfig().isVerifySkipped()) {
                    if (nicknameChanged) {
                        verifyPhoneThenSave(true);
                    } else {
                        saveInfo();
                    }
                } else {
                    saveInfo();
                }
            }
        });
    }

    /**
     * Re-binds the top-right button each time the page is shown again, so its label, enabled state
     * and handler belong to this page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindActivity();
        }
    }

    /**
     * 初始化监听
     */
    public boolean initListeners() {
        // The watcher is attached here, before requestUserInfo fills the signature, so a
        // programmatic fill is checked against the 30-character limit like typed text.
        initSignWatcher();
        // setClickListener skips ids absent from the layout, so listing a row that a layout lacks
        // does no harm.
        setClickListener(AccountRes.Id.avatar_layout);
        setClickListener(AccountRes.Id.sex_layout);
        setClickListener(AccountRes.Id.birth_layout);
        setClickListener(AccountRes.Id.phoneTitleBack);
        setClickListener(AccountRes.Id.phoneEmptyLayout);
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the avatar and nickname helper keep its own state across recreation; it also
        // received savedInstanceState in its constructor.
        uiHelper.saveState(outState);
    }

    /**
     * 所有点击事件的监听绑定
     */
    private void setClickListener(int id) {
        // An id missing from the layout is ignored instead of causing a failure.
        if (rootView == null || rootView.findViewById(id) == null) {
            return;
        }
        rootView.findViewById(id).setOnClickListener(this);
    }

    /**
     * 初始化页面状态
     */
    private void initPageState() {
        // Must run before requestUserInfo so the fallback birth picker has a date.
        calendar = Calendar.getInstance();
        // Baseline mode hides the signature row and shows the registration success dialog. The
        // page view is reported with sendPage here and with sendPopPage otherwise, both under
        // getPingbackTag.
        if (isBaseLine) {
            signLayout.setVisibility(View.GONE);
            RegisterSuccessDialog dialog = new RegisterSuccessDialog(activity);
            dialog.show();
            Pingback2.sendPage(getPingbackTag());
        } else {
            Pingback2.sendPopPage(getPingbackTag());
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the page rows, the title back button, the empty-view retry area, and
        // the sex dialog's cancel and ok buttons, which showSexDialog wires to this listener.
        int id = v.getId();
        if (id == AccountRes.Id.avatar_layout) {
            hideKeyboard();
            if (isBaseLine) {
                Pingback2.sendPageWithSeat("psprt_icon", getPingbackTag());
            }
            // Changing the avatar requires phone verification whenever the config requires it and
            // it is not skipped, unlike saving, which checks only when the nickname changed.
            if (PassportManager.getUiConfig().isVerifyRequired() && !PassportManager.getUiConfig().isVerifySkipped()) {
                verifyPhoneThenSave(false);
            } else {
                uiHelper.showAvatarPopup();
            }
        } else if (id == AccountRes.Id.sex_layout) {
            if (isBaseLine) {
                Pingback2.sendPageWithSeat("register_profile_xzxb", "register_profile");
            }
            hideKeyboard();
            showSexDialog();
        } else if (id == AccountRes.Id.birth_layout) {
            if (isBaseLine) {
                Pingback2.sendPageWithSeat("register_profile_xzsr", "register_profile");
            }
            hideKeyboard();
            // The picker is rebuilt before every show, so it opens on the current birthday text
            // and exists even if the profile fill never ran.
            updateBirthPicker();
            birthPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (id == AccountRes.Id.phoneTitleBack) {
            hideKeyboard();
            handleBack();
        } else if (id == AccountRes.Id.tv_cancel) {
            // Outside baseline mode, cancel just dismisses the dialog and keeps whatever text the
            // row shows.
            if (sexDialog != null) {
                sexDialog.dismiss();
                if (isBaseLine) {//第一次进入此页面并未选择性别的情况下，点击取消
                    sexText.setText(AccountRes.String.psdk_please_choice);
                    sexChanged = false;
                    updateSaveButtonState();
                }
            }
        }else if (id == AccountRes.Id.tv_sexy_ok) {
            //女, 男
            int sex = 0;
            // Any state other than the girl radio being checked counts as male, so this handler
            // only ever passes 0 or 1 to applySex.
            if (!sexDialog.getGirlRadio().isChecked()) {
                sex = 1;
            }
            applySex(sex);
        } else if (id == AccountRes.Id.phoneEmptyLayout) {
            // The empty layout is shown after a load error; tapping it retries the profile
            // request.
            requestUserInfo();
        } else if (id == AccountRes.Id.et_nickname) {
            if (isBaseLine) {
                Pingback2.sendPageWithSeat("psprt_nkname", getPingbackTag());
            }
        }
    }

    /**
     * Maps 0 to the female label, 1 to the male label and any other code to the placeholder, then
     * compares that label with the label snapshot taken at load. Example: if the profile loaded as
     * male, choosing female sets sexChanged and enables save; choosing male again clears the flag
     * and disables save when no other field changed.
     */
    private void applySex(int sex) {
        String sexStr;
        switch (sex) {
            case 0:
                sexStr = "女";
                break;
            case 1:
                sexStr = "男";
                break;
            default:
                sexStr = getResources().getString(AccountRes.String.psdk_please_choice);
                break;
        }
        sexText.setText(sexStr);
        if (sexDialog != null) {
            sexDialog.dismiss();
        }

        // While originalSex is still null, before the profile has loaded, no selection counts as a
        // change.
        if (originalSex != null && !originalSex.equals(sexStr)) {
            sexChanged = true;
            onCancel();
        } else {
            sexChanged = false;
            updateSaveButtonState();
        }
    }


    /**
     * Places the cursor at the end of whatever text the field holds when the watcher is attached.
     */
    private void initSignWatcher() {
        signEdit.addTextChangedListener(new SignLengthWatcher());
        signEdit.setSelection(signEdit.getText().length());
    }

    /**
     * Caps the signature at 30 characters and tracks whether it differs from originalSign. Over
     * the limit it shows a toast and restores lastSign, the last accepted text. That setText fires
     * this watcher again with the shorter text, which passes and recomputes the flag for the
     * restored text. Example: pasting text that reaches 31 characters reverts the field to its
     * previous contents.
     */
    class SignLengthWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String currentText = signEdit.getText().toString();
            if (currentText.length() > 30) {
                PassportManager.getPreferenceStore().showToast(activity, "个性签名字符不能超过30");
                signEdit.setText(lastSign);
                signEdit.setSelection(lastSign.length());
            } else {
                if (originalSign != null && !originalSign.equals(currentText)) {
                    signChanged = true;
                    onCancel();
                } else {
                    signChanged = false;
                    updateSaveButtonState();
                }
                // lastSign is updated only for accepted text, so it holds the most recent value
                // within the limit.
                lastSign = currentText;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Runs an action behind phone verification: isNickname true means save, false means open the
     * avatar popup. A bind state of 1 runs the action at once; otherwise the state is refreshed
     * first, behind a loading indicator that each callback dismisses.
     */
    private void verifyPhoneThenSave(final boolean isNickname) {
        if (PassportSession.getPhoneBindState() == 1) {
            if (isNickname) {
                saveInfo();
            } else {
                uiHelper.showAvatarPopup();
            }
        } else {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
            LoginManager.getInstance().refreshPhoneVerifyState(new AuthCallback() {
                @Override
                public void onSuccess() {
                    // Each callback returns early when the fragment is no longer added, because
                    // the later steps use the activity and string resources.
                    if (!PhoneEditPersonalInfoUI.this.isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    int status = PassportSession.getPhoneBindState();
                    if (status == 1) {     //已验证手机
                        if (isNickname) {
                            saveInfo();
                        } else {
                            uiHelper.showAvatarPopup();
                        }
                    } else if (status == 0) {    //未验证手机
                        // With state 0 the user is offered the verification page, and the save or
                        // avatar action is not run; any other state only dismisses the loading.
                        ConfirmDialog.createOptionalRightDialog(activity, getString(AccountRes.String.psdk_verification_phone_entrance_title), getString(AccountRes.String.psdk_verify_phone_by_law), getString(AccountRes.String.psdk_phone_my_account_cancel), getString(AccountRes.String.psdk_please_verify_phone), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flow flags are set before navigating, marking this entry point
                                // rather than a phone change or binding.
                                LoginFlow.getInstance().setVerifyPhoneEntrance(true, 2);
                                LoginFlow.getInstance().setFromChangePhone(false);
                                LoginFlow.getInstance().setFromBindPhone(false);
                                activity.goToPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
                            }
                        }, true);
                    }
                }

                @Override
                public void onFailed(String code, String message) {
                    if (!PhoneEditPersonalInfoUI.this.isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    // The failure code is reported as a click pingback before the message is
                    // chosen.
                    Pingback2.sendClick(getPingbackTag(), new String[]{code});
                    //A00101 请求过于频繁,请稍后再试
                    if ("A00101".equals(code)) {
                        // The rate-limit code gets a dialog with only an OK button; any other
                        // failure shows the server message as a toast.
                        ConfirmDialog.createOptionalRightDialog(activity, getString(AccountRes.String.psdk_frequent_operation_tip), getString(AccountRes.String.psdk_frequent_operation_try_later), getString(AccountRes.String.psdk_btn_OK), null, null, false);
                    } else {
                        PassportManager.getPreferenceStore().showToast(activity, message);
                    }
                }

                @Override
                public void onCancel() {
                    if (!PhoneEditPersonalInfoUI.this.isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    // A cancelled refresh is reported with the timeout seat and shown as a network
                    // error.
                    Pingback2.sendPageWithSeat("psprt_timeout", getPingbackTag());
                    PassportManager.getPreferenceStore().showToast(activity, getString(AccountRes.String.psdk_net_err));
                }
            });
        }
    }

    /**
     * 保存信息
     */
    private void saveInfo() {
        ModuleCommunication<PassportExBean> communication = ModuleManager.getInstance().getPassportModule();
        PassportExBean exBean = PassportExBean.obtain(101);
        UserInfo userInfo = (UserInfo) communication.getDataFromModule(exBean);

        // Nothing is saved when the module holds no login response for the current user.
        if (userInfo.getLoginResponse() == null) {
            return;
        }

        // 验证数据的合法性
        boolean verifiedResult = validateInput();
        if (!verifiedResult) {
            return;
        }

        if (nicknameChanged && isBaseLine) {
            Pingback2.sendPageWithSeat("psprt_nkname_ok", getPingbackTag());
        }

        // This loading dialog is later replaced by showResult, or dismissed when the response
        // starts with P00181.
        activity.showLoadingDialog(getString(AccountRes.String.psdk_tips_saving), false, true);
        // An unchanged nickname is sent as an empty string, while pendingNickname always keeps the
        // field text for the cache update.
        String nickname = nicknameChanged ? uiHelper.nicknameEdit.getText().toString() : "";
        pendingNickname = uiHelper.nicknameEdit.getText().toString();
        // Fields this page does not edit are copied from loginResponse, which requestUserInfo
        // sets, so the update request carries them unchanged.
        String realName = loginResponse.realName;
        // Gender and birthday are converted from their display text back into request values by
        // EditInfoUtils; the birthday goes out as its timestamp in decimal text.
        String gender = EditInfoUtils.genderTextToCode(sexText.getText().toString());
        pendingGender = gender;
        String birthTxt = birthText.getText().toString();
        long birthTimestamp = EditInfoUtils.convertDateToTimestamp(birthTxt);
        String birthday = String.valueOf(birthTimestamp);
        pendingBirthday = birthday;
        String province = loginResponse.province;
        String city = loginResponse.city;
        String pursuing = loginResponse.work;
        String studySchool = loginResponse.edu;
        String subject = loginResponse.industry;
        String introduce = signEdit.getText().toString();
        pendingSign = introduce;
        String email = loginResponse.email;
        // An empty signature is sent as a single space, but pendingSign keeps the empty string for
        // the cache.
        if ("".equals(introduce)) {
            introduce = " ";
        }

        PassportApi.updatePersonalInfo(nickname, realName, gender, birthday, province, city, pursuing, studySchool, subject, introduce, email, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                handleSaveResult((String) data);
            }

            // Only the exact response success counts as saved. A response starting with P00181
            // carries a message after the first '#', and any other response is shown as the error
            // text. Example: for P00181#text, idx is 6 and the dialog shows text.
            public void handleSaveResult(String response) {
                if (!PhoneEditPersonalInfoUI.this.isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(response) && response.equals("success")) {
                    activity.showResult(true, "保存成功", new ProgressLoadingDrawable.StateListener() {
                        @Override
                        public void onStateChanged(int loadingStyle, int loadingState, boolean loadingDone) {
                            // The page leaves only once the result animation reports it is done in
                            // state 2: through finishPage in baseline mode, otherwise with result
                            // code 1.
                            if (loadingDone && loadingState == 2) {
                                if (isBaseLine) {
                                    finishPage();
                                } else {
                                    finishWithResult(1);
                                }
                            }
                        }
                    });

                    // SelfInfoHelper flags are set to false only for the fields that changed in
                    // this save.
                    if (nicknameChanged) {
                        SelfInfoHelper.setNickSet(false);
                    }

                    if (sexChanged) {
                        SelfInfoHelper.setGenderNeeded(false);
                    }

                    if (birthChanged) {
                        SelfInfoHelper.setBirthNeeded(false);
                    }

                    // Runs right after showResult starts, so the cache holds the saved values
                    // before the page leaves.
                    updateCachedUserInfo();
                } else if (response.startsWith("P00181")) {
                    int idx = response.indexOf("#");
                    activity.dismissLoading();
                    ConfirmDialog.showOkDialogSilently(activity, response.substring(idx + 1), null);
                    // Marks the page so the next back press exits without the save prompt.
                    setSkipSaveCheck(true);
                } else {
                    activity.showResult(false, response, null);
                }
            }

            @Override
            public void onError(Object errResponse) {
                if (!PhoneEditPersonalInfoUI.this.isAdded()) {
                    return;
                }
                // A network failure is reported with the timeout seat and a retry message, and the
                // page stays open.
                Pingback2.sendPageWithSeat("psprt_timeout", getPingbackTag());
                activity.showResult(false, getString(AccountRes.String.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Writes the pending values from the last save, plus the icon from loginResponse that
     * onAvatarUploaded may have updated, into the cached user, then sends that user back to the
     * passport module. When the cache has no user or no login response, nothing is written.
     */
    private void updateCachedUserInfo() {
        ModuleCommunication<PassportExBean> communication = ModuleManager.getInstance().getPassportModule();
        PassportExBean exBean = PassportExBean.obtain(302);
        UserInfo userInfo = (UserInfo) communication.getDataFromModule(exBean);
        if (userInfo != null && userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().nickname = pendingNickname;
            userInfo.getLoginResponse().selfIntro = pendingSign;
            userInfo.getLoginResponse().birthday = pendingBirthday;
            userInfo.getLoginResponse().gender = pendingGender;
            userInfo.getLoginResponse().icon = loginResponse.icon;
            PassportExBean passportExBean = PassportExBean.obtain(300);
            passportExBean.userInfo = userInfo;
            communication.sendDataToModule(passportExBean);
        }
    }

    /**
     * @param code 0: 取消, 1: 保存成功
     */
    private void finishWithResult(int code) {
        // Baseline mode ignores code and goes through finishPage. Otherwise, login type 0 moves to
        // the UNDERLOGIN page without finishing, and any other login type finishes the activity
        // with RESULT_CANCELED for 0 or RESULT_OK for 1; other codes finish without setting a
        // result.
        if (!isAdded()) {
            return;
        }
        if (isBaseLine) {
            finishPage();
        } else {
            if (LoginFlow.getInstance().getLoginType() == 0) {
                activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
            } else {
                if (code == 0) {
                    activity.setResult(Activity.RESULT_CANCELED);
                } else if (code == 1) {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        }
    }

    /**
     * Leaves after baseline editing: login type 0 starts the UNDERLOGIN page, and any other login
     * type finishes the activity.
     */
    private void finishPage() {
        if (!isAdded()) {
            return;
        }
        if (LoginFlow.getInstance().getLoginType() == 0) {
            activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }

    /**
     * Asks the passport module for the current profile asynchronously. Success fills the views,
     * and an error hides the form behind the empty layout; the loading shown here is dismissed in
     * fillUserInfo or in onError.
     */
    private void requestUserInfo() {
        activity.showLoading(activity.getString(AccountRes.String.psdk_phone_loading_data_waiting));
        ModuleCommunication<PassportExBean> communication = ModuleManager.getInstance().getPassportModule();
        PassportExBean exBean = PassportExBean.obtain(204);
        communication.sendDataToModule(exBean,
                new ModuleCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse response) {
                        // Kept for saveInfo, which copies its unedited fields into the update
                        // request, and for onAvatarUploaded.
                        loginResponse = response;
                        if (loginResponse != null) {
                            fillUserInfo(loginResponse);
                        }
                    }

                    @Override
                    public void onError(Object response) {
                        if (!PhoneEditPersonalInfoUI.this.isAdded())
                            return;
                        activity.dismissLoading();
                        showEmptyView(true);
                    }
                });
    }

    /**
     * Swaps the empty layout and the form's scroll view so exactly one of them is visible.
     */
    private void showEmptyView(boolean isShow) {
        if (isShow) {
            rootView.findViewById(AccountRes.Id.phoneEmptyLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(AccountRes.Id.sv_edit_info).setVisibility(View.GONE);
        } else {
            rootView.findViewById(AccountRes.Id.phoneEmptyLayout).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.sv_edit_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 填充个人页面有关UI组建
     */
    private void fillUserInfo(UserInfo.LoginResponse info) {
        // Any exception while filling is logged and swallowed, so a failure partway leaves the
        // earlier views filled and skips the later steps, including the snapshots.
        try {
            showEmptyView(false);
            activity.dismissLoading();
            if (info != null) {
                uiHelper.updateAvatar(info.icon);
                uiHelper.nicknameEdit.setText(info.nickname);

                // In baseline mode, gender and birthday keep their layout text, so their snapshots
                // hold that default text.
                if (!isBaseLine) {
                    sexText.setText(EditInfoUtils.genderCodeToText(info.gender));
                    birthText.setText(EditInfoUtils.birthTimeToDateString(info.birthday));
                }
                String introduce = info.selfIntro == null ? "" : info.selfIntro;
                // A signature longer than 30 characters is cut to the first 30, matching the
                // watcher's limit; a 35-character intro keeps characters 0 to 29.
                if (introduce.length() > 30) {
                    introduce = introduce.substring(0, 30);
                }
                signEdit.setText(introduce);
                lastSign = introduce;

                // Snapshots are taken after the views are set, so the programmatic fill does not
                // count as an edit; until this point the original values are null and no edit
                // marks a change.
                originalNickname = info.nickname;
                originalSex = sexText.getText().toString();
                originalBirth = birthText.getText().toString();
                originalSign = signEdit.getText().toString();

                // The cached user is refreshed with the server's icon, nickname and account state,
                // then made current through PassportManager.setCurrentUser.
                ModuleCommunication<PassportExBean> communication = ModuleManager.getInstance().getPassportModule();
                PassportExBean exBean = PassportExBean.obtain(302);
                UserInfo userInfo = (UserInfo) communication.getDataFromModule(exBean);
                userInfo.getLoginResponse().icon = info.icon;
                userInfo.getLoginResponse().nickname = info.nickname;
                userInfo.getLoginResponse().accountState = info.accountState;

                UserInfo newUserInfo = userInfo;
                UserInfo.LoginResponse response = newUserInfo.getLoginResponse();
                response.nickname = info.nickname;
                response.icon = info.icon;
                response.accountState = info.accountState;

                newUserInfo.setLoginResponse(response);
                PassportManager.setCurrentUser(userInfo);

                // Builds the birth picker from the birthday text just filled.
                updateBirthPicker();
            }
        } catch (Exception e) {
            LogBuffer.log(TAG, e.toString());
        }
    }


    /**
     * Builds a new picker from birthText in year-month-day form, passing a zero-based month: for
     * 1990-03-15 it opens at year 1990, month index 2, day 15. Empty text, a different number of
     * parts or a parse error falls back to calendar's date.
     */
    private void updateBirthPicker() {
        String birthDate = birthText.getText().toString();
        if (!TextUtils.isEmpty(birthDate)) {
            try {
                String[] time = birthDate.split("-");
                if (time != null && time.length == 3) {
                    int year = Integer.parseInt(time[0]);
                    int month = Integer.parseInt(time[1]);
                    int day_of_month = Integer.parseInt(time[2]);
                    birthPicker = new DatePickerPopup(activity, dateSetListener, year, month - 1, day_of_month);
                } else {
                    createDefaultBirthPicker();
                }
            } catch (Exception e) {
                createDefaultBirthPicker();
            }
        } else {
            createDefaultBirthPicker();
        }
    }

    private void createDefaultBirthPicker() {
        birthPicker = new DatePickerPopup(activity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 显示性别选择框
     */
    private void showSexDialog() {
        // Created once; later calls only update the checked radio and show the dialog.
        if (sexDialog == null) {
            sexDialog = new SexModifyPopupWindow(activity);
            sexDialog.getBoyRadio().setOnClickListener(this);
            sexDialog.getGirlRadio().setOnClickListener(this);
            sexDialog.getCancelText().setOnClickListener(this);
            sexDialog.getOkText().setOnClickListener(this);
        }
        String sex = sexText.getText().toString();
        // Male text checks the boy radio. Any other non-empty text, including the placeholder,
        // checks the girl radio, and empty text leaves the radios as they were.
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("男")) {
                sexDialog.getBoyRadio().setChecked(true);
            } else {
                sexDialog.getGirlRadio().setChecked(true);
            }
        }
        sexDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Receives the picked date, with the month zero-based as DatePicker gives it. A date after
     * today is rejected with a toast and leaves the text unchanged; year, then month, then day are
     * compared.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
            Calendar c = Calendar.getInstance();

            // For example, when today is in month index 4, picking month index 5 of the current
            // year is rejected, while any earlier year passes without checking month or day.
            if (year > c.get(Calendar.YEAR)) {
                PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_half_info_year_cant_set_future));
                return;
            } else if (year == c.get(Calendar.YEAR)) {
                if (month > c.get(Calendar.MONTH)) {
                    PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_half_info_month_cant_set_future));
                    return;
                } else if (month == c.get(Calendar.MONTH)) {
                    if (day_of_month > c.get(Calendar.DAY_OF_MONTH)) {
                        PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_half_info_day_cant_set_future));
                        return;
                    }
                }
            }

            // Converts the zero-based month into a two-digit, one-based string: index 2 becomes 03
            // and index 10 becomes 11.
            String temmonth = "";
            if (month < 9) {
                temmonth = "0" + (month + 1);
            } else {
                temmonth = "" + (month + 1);
            }

            // For year 1990, month index 2 and day 15, the text becomes 1990-03-15, which
            // updateBirthPicker parses back.
            String birthday = year + "-" + temmonth + "-" + day_of_month;
            birthText.setText(birthday);
            // The picker is rebuilt so that reopening it starts on the new date.
            updateBirthPicker();

            // The comparison is against the snapshot text, so picking the loaded date again clears
            // birthChanged.
            if (originalBirth != null && !originalBirth.equals(birthday)) {
                birthChanged = true;
                onCancel();
            } else {
                birthChanged = false;
                updateSaveButtonState();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard immediately rather than posting, then has the helper clear its
        // temporary file.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        uiHelper.clearTempFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the avatar and nickname helper.
        uiHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key closes the topmost open popup, checked as avatar, then sex, then birth, and
        // otherwise runs handleBack; it is always consumed. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uiHelper != null && uiHelper.avatarPopup != null && uiHelper.avatarPopup.isShowing()) {
                uiHelper.avatarPopup.dismiss();
                return true;
            } else if (sexDialog != null && sexDialog.isShowing()) {
                sexDialog.dismiss();
                return true;
            } else if (birthPicker != null && birthPicker.isShowing()) {
                birthPicker.dismiss();
                return true;
            } else {
                handleBack();
                return true;
            }
        }
        return false;
    }


    private void hideKeyboard() {
        // Posted to the root view, so the keyboard is hidden after the current event has been
        // handled on the UI thread.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    private void setSkipSaveCheck(boolean skipSaveCheck) {
        this.skipSaveCheck = skipSaveCheck;
    }

    /**
     * onLoginStart and onFinish show and dismiss the loading for the helper's callbacks, with
     * onLoginStart using the avatar upload text.
     */
    @Override
    public void onLoginStart() {
        activity.showLoading(getString(AccountRes.String.psdk_tips_upload_avator_going));
    }

    @Override
    public void onFinish() {
        activity.dismissLoading();
    }

    /**
     * Each of the four change handlers in this class calls this to enable save when any changed
     * flag is set; it never disables the button, which is left to updateSaveButtonState.
     */
    @Override
    public void onCancel() {
        PhoneAccountActivity accountActivity = (PhoneAccountActivity) activity;
        if (nicknameChanged || sexChanged || birthChanged|| signChanged) {
            accountActivity.getTopRightButton().setEnabled(true);
        }
    }

    @Override
    public void onEditCancelled() {
        if (isBaseLine) {
            Pingback2.sendPageWithSeat("psprt_icon_cncl", getPingbackTag());
        }
    }

    /**
     * Stores the new icon in loginResponse so a later save writes it to the cache; no changed flag
     * is set, so an upload alone does not enable save.
     */
    @Override
    public void onAvatarUploaded(String url) {
        if (isBaseLine) {
            Pingback2.sendPageWithSeat("psprt_icon_ok", getPingbackTag());
        }
        if (loginResponse != null) {
            loginResponse.icon = url;
        }
        SelfInfoHelper.setIconSet(false);
    }

    @Override
    public void onNicknameChanged(String nickname) {
        // Counts as a change only when the name differs from the loaded one and is not blank per
        // EditInfoUtils; a blank name clears the flag.
        if (originalNickname != null && !originalNickname.equals(nickname) && EditInfoUtils.isNotBlank(nickname)) {
            nicknameChanged = true;
            onCancel();
        } else {
            nicknameChanged = false;
            updateSaveButtonState();
        }
    }

    /**
     * Disables save only when all four flags are clear; it never enables.
     */
    private void updateSaveButtonState() {
        PhoneAccountActivity accountActivity = (PhoneAccountActivity) activity;
        if (!nicknameChanged && !sexChanged && !birthChanged && !signChanged) {
            accountActivity.getTopRightButton().setEnabled(false);
        }
    }

    /**
     * Exits directly with code 0 when there is no save button, the button is disabled, or
     * skipSaveCheck is set; otherwise it asks whether to save. Discarding exits with code 0, and
     * saving follows the same verification rule as the top-right button.
     */
    private void handleBack() {
        if (!isAdded()) {
            return;
        }
        PhoneAccountActivity accountActivity = (PhoneAccountActivity) activity;
        if (accountActivity.getTopRightButton() == null || !accountActivity.getTopRightButton().isEnabled() || skipSaveCheck) {
            finishWithResult(0);
        } else {
            ConfirmDialog.createConfirmDialog(activity, getString(AccountRes.String.psdk_phone_my_account_is_save),
                    getString(AccountRes.String.psdk_phone_my_account_not_save),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nicknameChanged && isBaseLine) {
                                Pingback2.sendPageWithSeat("psprt_nkname_cncl", getPingbackTag());
                            }
                            finishWithResult(0);
                        }
                    },
                    getString(AccountRes.String.psdk_phone_my_account_save),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PassportManager.getUiConfig().isVerifyRequired() && !PassportManager.getUiConfig().isVerifySkipped()) {
                                if (nicknameChanged) {
                                    verifyPhoneThenSave(true);
                                } else {
                                    saveInfo();
                                }
                            } else {
                                saveInfo();
                            }
                        }
                    });
        }
    }

    /**
     * 验证数据的合法性
     */
    private boolean validateInput() {
        // Length counts UTF-16 chars, and 4 to 30 inclusive passes; a 3-character name is
        // rejected.
        String nickname = uiHelper.nicknameEdit.getText().toString();
        int nicknameLength = nickname.length();
        if (nicknameLength < 4 || nicknameLength > 30) {
            Pingback2.sendPageWithSeat("psprt_nichengbixushisidaosanshiweizifu", getPingbackTag());
            PassportManager.getPreferenceStore().showToast(activity, "昵称不合法，昵称必须是4~30位字符");
            return false;
        }
        String signature = signEdit.getText().toString();
        // Each rejected signature case logs, shows the same message and sends the same pingback
        // seat, then returns false.
        if (signature.contains("\r\n")) {
            LogBuffer.log(TAG, "contains r");
            PassportManager.getPreferenceStore().showToast(activity, "个性签名不合法，不能含有回车符");
            Pingback2.sendPageWithSeat("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackTag());
            return false;
        } else if (signature.contains("\n")) {
            LogBuffer.log(TAG, "contains n");
            PassportManager.getPreferenceStore().showToast(activity, "个性签名不合法，不能含有回车符");
            Pingback2.sendPageWithSeat("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackTag());
            return false;
        } else if (signature.contains("\t")) {
            LogBuffer.log(TAG, "contains t");
            PassportManager.getPreferenceStore().showToast(activity, "个性签名不合法，不能含有回车符");
            Pingback2.sendPageWithSeat("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackTag());
            return false;
        } else if (signature.contains("\\s")) {
            LogBuffer.log(TAG, "contains s");
            PassportManager.getPreferenceStore().showToast(activity, "个性签名不合法，不能含有回车符");
            Pingback2.sendPageWithSeat("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackTag());
            return false;
        } else {
            LogBuffer.log(TAG, "contains null");
        }

        return true;
    }

    /**
     * Shared by every pingback on this page, so isBaseLine moves all events to the other tag.
     */
    private String getPingbackTag() {
        return isBaseLine ? "set_pwd" : "personaldata_modify";
    }
}
