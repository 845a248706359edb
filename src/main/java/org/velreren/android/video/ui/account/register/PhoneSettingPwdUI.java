/*
 * Lets a user set a password after a phone step, then either registers or binds the phone
 * depending on a page action. readArguments reads the auth code, area code, phone number, page
 * action and isBaseLine flag from the activity's extra data. A page action of 1 sends the password
 * through RegisterManager.resetPassword. Any other action sends it through bindPhoneNumber. A text
 * watcher updates the strength display and enables the submit button. Submit checks the length and
 * validatePassword before any request is sent. The callbacks then open the edit-info page, go to
 * the under-login page, or finish the activity, and the bindRejected flag decides what the back
 * key does.
 */
package org.velreren.android.video.ui.account.register;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RegisterHelper;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.StringUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.modifypwd.AbsModifyPwdUI;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Every field below is filled by readArguments from the activity's extra data. pageAction chooses
 * both the request that submit sends and the page name that getRpage returns.
 */
public class PhoneSettingPwdUI extends AbsModifyPwdUI {
    public static final String TAG = "PhoneSettingPwdUI";
    private String areaCode;
    private String phoneNumber;
    /**
     * Only bindPhone uses authCode, passing it unchanged to bindPhoneNumber. The register path
     * never reads it.
     */
    private String authCode;
    /**
     * Captured from the edit text when submit is clicked. The back key in the binding flows sets
     * it to an empty string before it calls bindPhone.
     */
    private String password;
    private boolean isBaseLine;
    /** 1. 注册*/
    private int pageAction;
    private TextView setPwdText;
    private EditText passwordEdit;
    private TextView submitButton;
    private TextView skipButton;
    private CheckBox showPasswordCheck;
    /** 密码强度*/
    private int passwordStrength = 0;
    /**
     * Set by the skip button before handleBack. onKeyEvent reads it so that it sends no psprt_back
     * pingback once the user has skipped.
     */
    private boolean skipped = false;
    /**
     * Set to true only when a bind attempt fails with code P00183, and reset to false at the start
     * of each request. In the binding flows it makes the back key finish the activity instead of
     * calling bindPhone again.
     */
    private boolean bindRejected = false;
    private ImageView deleteButton;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_set_passwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before findViews and readArguments, since both depend on it or
        // on the page action read here.
        super.rootView = view;
        readArguments();
        findViews();
        initListeners();
        // Opens the keyboard on the password field straight away. afterViewCreated runs only after
        // the views and listeners are ready.
        PassportHelper.showSoftInput(passwordEdit, activity);
        afterViewCreated();
    }

    private void findViews() {
        super.initViews();
        setPwdText = (TextView) rootView.findViewById(R.id.tv_setPwd_text);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_passwd);
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        skipButton = (TextView) rootView.findViewById(R.id.tv_skip);
        showPasswordCheck = (CheckBox) rootView.findViewById(R.id.cb_show_passwd);
        deleteButton = (ImageView) rootView.findViewById(R.id.img_delete_b);
        // Clearing the text fires the text watcher, which hides this button, disables submit and
        // hides the strength bars.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText(null);
            }
        });
        // In the register flow the skip button stays visible only when the UI config allows
        // skipping. Every other flow always hides it.
        if (pageAction == 1) {
            setPwdText.setText(R.string.psdk_phone_my_account_reg_success);
            if (!PassportManager.getUiConfig().isSkipSetPwdEnabled()) {
                skipButton.setVisibility(View.GONE);
            }
        } else {
            setPwdText.setText(R.string.psdk_phone_my_account_bind_success);
            skipButton.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the edit text instead of s, but both hold the same content at this point.
                // updateStrength comes from AbsModifyPwdUI.
                passwordStrength = RegisterHelper.calculatePasswordStrength(passwordEdit.getText().toString());
                updateStrength(passwordStrength, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

                // For example, a 20-character password enables submit, while 21 characters or an
                // empty field disables it. The strength bars show whenever at least one character
                // is present.
                if (s != null) {
                    boolean isPwdValid = s.toString().length() > 0 && s.toString().length() < 21;
                    submitButton.setEnabled(isPwdValid);
                    boolean z = s.toString().length() > 0;
                    setStrengthVisible(z);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordEdit.getText().toString();
                // Checks run in this order: an empty field shows an error dialog, 1 to 7
                // characters shows a toast, and only 8 or more characters reach validatePassword.
                if (!TextUtils.isEmpty(password)) {
                    if (password.length() < 8) {
                        Pingback2.sendPageWithSeat("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                        PassportManager.getPreferenceStore().showToast(activity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
                    } else {
                        String res = validatePassword(password);
                        if (res != null) {
                            // A non-null result from validatePassword is the message shown to the
                            // user. Null means the password may be submitted.
                            ConfirmDialog.showErrorDialog(activity, res, null, "");
                        } else {
                            // Page action 1 registers. Every other action, including 9 and the
                            // default 0, binds the phone.
                            if (pageAction == 1) {
                                normalReg();
                            } else {
                                bindPhone();
                            }
                        }
                    }
                } else {
                    Pingback2.sendPageWithSeat("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                    ConfirmDialog.showErrorDialog(activity, activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "");
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPageWithSeat("skipsetpwd", getRpage());
                // Set before handleBack so that a back-key event caused by skipping does not send
                // the back pingback.
                skipped = true;
                activity.handleBack();
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pingback2.sendPageWithSeat("psprt_swvisi", getRpage());
                    // Changing the input type moves the cursor, so the selection is put back at
                    // the end of the text afterwards.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.setSelection(passwordEdit.length());
                // Saves the choice so the next time this page opens it starts in the same
                // visibility state.
                LoginPreferences.setWordInputShown(isChecked);
            }
        });

        // The input type is applied before setChecked. A CheckBox calls its listener only when its
        // state changes, so a saved true value also fires the listener, which sends psprt_swvisi
        // and saves the value again.
        boolean passwordShow = LoginPreferences.isWordInputShown();
        if (passwordShow) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPasswordCheck.setChecked(passwordShow);
    }

    /**
     * Uses INVISIBLE instead of GONE, so the layout keeps the space for the strength bars while
     * they are hidden.
     */
    private void setStrengthVisible(boolean visiblity) {
        if (visiblity) {
            strengthBar1.setVisibility(View.VISIBLE);
            strengthBar2.setVisibility(View.VISIBLE);
            strengthBar3.setVisibility(View.VISIBLE);
            strengthTips.setVisibility(View.VISIBLE);
        } else {
            strengthBar1.setVisibility(View.INVISIBLE);
            strengthBar2.setVisibility(View.INVISIBLE);
            strengthBar3.setVisibility(View.INVISIBLE);
            strengthTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a loading dialog and clears bindRejected, then sends the entered password through
     * resetPassword with false as its second argument.
     */
    private void normalReg() {
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        setBindRejected(false);
        RegisterManager.getInstance().resetPassword(password, false, new AuthCallback() {
            @Override
            public void onSuccess() {
                // Runs before the isAdded check, so the last login way is saved even if the
                // fragment has already been detached.
                LoginPreferences.setLastLoginWay("LoginByPhoneUI");
                // The callback can arrive after the fragment is detached. All UI work is skipped
                // in that case.
                if (isAdded()) {
                    activity.dismissLoading();

                    switch (passwordStrength) {
                        case 1:
                            Pingback2.sendPageWithSeat("setpwd_weak", getRpage());
                            break;
                        case 2:
                            Pingback2.sendPageWithSeat("setpwd_medium", getRpage());
                            break;
                        case 3:
                    Pingback2.sendPageWithSeat("setpwd_strong", getRpage());
                    }
                    normalRegSuccessful();
                }
            }

            @Override
            public void onFailed(String code, String failMsg) {
                if (isAdded()) {
                    activity.dismissLoading();
                    Pingback2.sendClick(getRpage(), code);
                    ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
                    // Besides the error dialog, code P00148 sends one extra page pingback. Its
                    // name depends on whether LoginFlow reports the Ol verify mode, the Al verify
                    // mode, or neither.
                    if ("P00148".equals(code)) {
                        if (LoginFlow.getInstance().isOlVerify()) {
                        Pingback2.sendPage("ol_verification_setrskpwd");
                        } else if (LoginFlow.getInstance().isAlVerify()){
                        Pingback2.sendPage("al_verification_setrskpwd");
                        } else {
                        Pingback2.sendPage("set_pwd_rsk");
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                    PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Runs after a successful register and also on the back key for page actions 1 and 9. It sets
     * the login type to 0. When the intent extra registerid is 1, it starts the vip_festival
     * client action and shows a toast.
     */
    private void normalRegSuccessful() {
        LoginManager.getInstance().setLoginType(0);
        int tag = PassportUtils.getIntExtra(activity.getIntent(), "registerid", 0);
        if (tag == 1) {
            Bundle vipFestival = new Bundle();
            vipFestival.putString("action", "vip_festival");
            PassportManager.getClient().startAction(vipFestival);
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_my_account_vip_festival);
        }
        PassportHelper.hideSoftInput(activity);
        // The edit-info page opens only when isBaseLine is set and the UI config supports editing.
        // Otherwise the flow leaves through jumpToPreviousPage.
        if (isBaseLine && PassportManager.getUiConfig().isEditInfoSupported()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBaseLine", isBaseLine);
            activity.startPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal(), true, bundle);

        } else {
            jumpToPreviousPage();
        }
    }

    private void jumpToPreviousPage() {
        // A login action of 0 opens the UNDERLOGIN page. Any other value finishes the activity.
        if (LoginFlow.getInstance().getLoginAction() == 0) {
            activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }

    private void bindPhone() {
        activity.showLoading(activity.getString(R.string.psdk_tips_binding));
        setBindRejected(false);
        // The first argument is true only when pageAction is 9. Page action 1 never reaches this
        // method through submit.
        RegisterManager.getInstance().bindPhoneNumber(pageAction == 9, areaCode, phoneNumber, authCode, password, new AuthCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_my_account_bind_success);
                    PassportHelper.hideSoftInput(activity);
                    jumpToPreviousPage();
                }
            }

            @Override
            public void onFailed(String code, String failMsg) {
                if (isAdded()) {
                    activity.dismissLoading();
                    Pingback2.sendClick(getRpage(), code);
                    // An empty failMsg falls back to the generic bind-failure text with the code.
                    // P00183 shows its message without the code or page name and marks the bind as
                    // rejected.
                    if (!StringUtils.isEmpty(failMsg)) {
                        if ("P00183".equals(code)) {
                            ConfirmDialog.showErrorDialog(activity, failMsg, null, null);
                            setBindRejected(true);
                        } else {
                            ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
                        }

                    } else {
                        ConfirmDialog.showErrorDialog(activity, activity.getString(R.string.psdk_phone_my_account_bind_fail), code, getRpage());
                    }
                    PassportHelper.hideSoftInput(activity);
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_my_account_bind_fail);
                    Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                    PassportHelper.hideSoftInput(activity);
                }
            }
        });
    }

    private void setBindRejected(boolean rejected) {
        bindRejected = rejected;
    }

    @Override
    protected String getPageTag() {
        return TAG;
    }

    @Override
    protected String getRpage() {
        // For example, page action 9 in the Al verify mode returns al_verification_setpwd. Any
        // action other than 1 or 9 returns bn_set_pwd.
        if (pageAction == 1) {
            return "set_pwd";
        } else if (pageAction == 9) {
            if (LoginFlow.getInstance().isOlVerify()) {
                return "ol_verification_setpwd";
            } else if (LoginFlow.getInstance().isAlVerify()){
                return "al_verification_setpwd";
            } else {
                return "verification_setpwd";
            }
        } else {
            return "bn_set_pwd";
        }
    }

    private void readArguments() {
        Object data = activity.getExtraData();
        // If the extra data is not a Bundle, every field keeps its default. pageAction is then 0,
        // so the page runs the binding flow.
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            authCode = bundle.getString("authCode");
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            // Bundle.getInt returns 0 when the key is missing, which also selects the binding
            // flow.
            pageAction = bundle.getInt("page_action_setpwd");
            isBaseLine = bundle.getBoolean("isBaseLine");
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Only the back key is handled here. Every other key returns false and is left to the
        // caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!skipped) {
            Pingback2.sendPageWithSeat("psprt_back", getRpage());
            }
            // For actions 1 and 9, going back is handled the same way as a successful register. In
            // the other flows a rejected bind finishes the activity. Otherwise bindPhone runs
            // again with an empty password.
            if (pageAction == 1) {
                normalRegSuccessful();
            } else if (pageAction == 9) {
                normalRegSuccessful();
            } else {
                if (bindRejected) {
                    activity.finish();
                } else {
                    password = "";
                    bindPhone();
                }
            }
            // Returning true marks the back key as consumed, so the activity does not apply its
            // own back handling.
            returnValue = true;
        }
        return returnValue;
    }
}
