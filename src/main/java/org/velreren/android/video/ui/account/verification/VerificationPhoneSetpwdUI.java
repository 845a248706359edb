/*
 * Lets the user set a password after phone verification. It reads the verification arguments from
 * the activity's extra Bundle and binds the password field, strength indicator, show-password
 * checkbox, delete, submit and skip views. Each edit recomputes the strength and enables submit
 * only for 1 to 20 characters. A submitted password must have at least 8 characters and pass
 * validatePassword before RegisterManager.resetPassword is called. A successful reset and the back
 * key both end in goToLoginOrExit, and the skipped flag links the skip button to the back-key
 * pingback.
 */
package org.velreren.android.video.ui.account.verification;

import com.iqiyi.passportsdk.login.LoginFlow;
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
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterHelper;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.modifypwd.AbsModifyPwdUI;

public class VerificationPhoneSetpwdUI extends AbsModifyPwdUI {

    public static final String TAG = "VerificationPhoneSetpwdUI";
    /**
     * Filled by readArguments from the extra Bundle. They stay null if that data is not a Bundle.
     */
    private String authCode, areaCode, phoneNumber;
    private TextView setPwdText;
    /**
     * Captured from the field when submit is pressed, then sent by submitPassword.
     */
    private String password;
    private EditText passwordEdit;
    private TextView submitView;
    private TextView skipView;
    private CheckBox showPasswordCheck;
    private View strengthLayout;
    private ImageView deleteView;
    /**
     * Updated on every text change. On a successful reset it picks the pingback: 1, 2 and 3 each
     * have one, and 0 or any other value sends none.
     */
    private int passwordStrength = 0;
    /**
     * Set by the skip button so that the back-key handler does not send its back pingback.
     */
    private boolean skipped = false;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_verification_setpwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Arguments are read before the views are built, so the extra data is already parsed when
        // any listener can fire.
        readArguments();
        initViews4();
        bindListeners();
        PassportHelper.showSoftInput(passwordEdit, activity);
        afterViewCreated();
    }

    private void initViews4() {
        // The base views are initialized first, then this page's own views are looked up in
        // rootView.
        super.initViews();
        setPwdText = (TextView) rootView.findViewById(AccountRes.Id.tv_setPwd_text);
        passwordEdit = (EditText) rootView.findViewById(AccountRes.Id.et_passwd);
        submitView = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
        skipView = (TextView) rootView.findViewById(AccountRes.Id.tv_skip);
        showPasswordCheck = (CheckBox) rootView.findViewById(AccountRes.Id.cb_show_passwd);
        strengthLayout = rootView.findViewById(AccountRes.Id.registerStrengthLayout);
        deleteView = (ImageView) rootView.findViewById(AccountRes.Id.img_delete_b);
        // The skip option is hidden unless the UI config enables skipping the password step.
        if (!PassportManager.getUiConfig().isSkipSetPwdEnabled()) {
            skipView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strength is always recomputed from the whole current text, not only the changed
                // characters.
                passwordStrength = RegisterHelper.calculatePasswordStrength(passwordEdit.getText().toString());
                showStrength(passwordStrength);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
                if (s != null) {
                    // submit is enabled for 1 to 20 characters
                    boolean isPwdValid = (s.toString().length() > 0 && s.toString().length() < 21) ? true
                            : false;
                    submitView.setEnabled(isPwdValid);
                    // INVISIBLE rather than GONE keeps the strength row's space in the layout, so
                    // the views below do not move while typing.
                    if (s.toString().length() > 0) {
                        strengthLayout.setVisibility(View.VISIBLE);
                    } else {
                        strengthLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                password = passwordEdit.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    // Submit is enabled for 1 to 20 characters, but a password shorter than 8 is
                    // still rejected here. For example, "abc123" (6) gets the length toast, while
                    // "abc12345" (8) goes on to validatePassword.
                    if (password.length() < 8) {
                        Pingback2.sendClick("psprt_mimachangduyingweibadaoershigezifu",
                                VerificationPhoneSetpwdUI.this.getRpage());
                        PassportManager.getPreferenceStore().showToast(activity,
                                getString(AccountRes.String.psdk_modify_pwd_apply_pwd_length));
                    } else {
                        String tip = validatePassword(password);
                        // A non-null result from validatePassword is the error message to show.
                        // Only null lets the reset proceed.
                        if (tip != null) {
                            ConfirmDialog.showErrorDialog(activity, tip, null, "");
                        } else {
                            submitPassword();
                        }
                    }
                } else {
                    // An empty field gets the too-short error dialog instead of the length toast.
                    Pingback2.sendClick("psprt_mimachangduyingweibadaoershigezifu",
                            VerificationPhoneSetpwdUI.this.getRpage());
                    String toasString = activity.getString(
                            AccountRes.String.psdk_phone_my_account_reg_phone_pwd_too_short);
                    ConfirmDialog.showErrorDialog(VerificationPhoneSetpwdUI.this.activity, toasString, null, "");
                }
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pingback2.sendClick("skipsetpwd",
                        VerificationPhoneSetpwdUI.this.getRpage());
                // The flag is set before going back, so the back-key pingback is skipped from here
                // on.
                skipped = true;
                activity.handleBack();
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    Pingback2.sendClick("psprt_swvisi",
                            VerificationPhoneSetpwdUI.this.getRpage());
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passwordEdit.setSelection(passwordEdit.length());
                // The choice is saved so that the next page load shows the password the same way.
                LoginPreferences.setWordInputShown(isChecked);
            }
        });
        // Restores the saved visibility choice. Because the checkbox listener is already attached,
        // checking the box below runs that listener whenever the checked state changes.
        boolean passwordShow = LoginPreferences.isWordInputShown();
        if (passwordShow) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        showPasswordCheck.setChecked(passwordShow);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                passwordEdit.setText(null);
            }
        });
    }
    private void goToLoginOrExit(){
        // A login action of 0 sends the user to the under-login page; any other value closes the
        // activity.
        if (LoginFlow.getInstance().getLoginAction() == 0){
            activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(),true,null);
        } else {
            activity.finish();
        }
    }

    private void submitPassword() {
        // The loading indicator stays up until one of the callbacks dismisses it, and each
        // callback does so only while the fragment is still added.
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        RegisterManager.getInstance().resetPassword(password, true, new AuthCallback() {
            @Override
            public void onSuccess() {
                // The last login way is saved even if the fragment has been detached. The UI steps
                // below are skipped in that case.
                LoginPreferences.setLastLoginWay("LoginByPhoneUI");
                if (isAdded()) {
                    activity.dismissLoading();
                    switch (passwordStrength) {
                        case 1:
                            Pingback2.sendClick("setpwd_weak", VerificationPhoneSetpwdUI.this.getRpage());
                            break;
                        case 2:
                            Pingback2.sendClick("setpwd_medium", VerificationPhoneSetpwdUI.this.getRpage());
                            break;
                        case 3:
                            Pingback2.sendClick("setpwd_strong", VerificationPhoneSetpwdUI.this.getRpage());
                            break;
                        default:
                            break;
                    }
                    goToLoginOrExit();
                }
            }

            @Override
            public void onFailed(String code, String failMsg) {
                if (isAdded()) {
                    activity.dismissLoading();
                    // Sends a pingback with the failure code, then shows the server's message and
                    // code in an error dialog.
                    Pingback2.sendClick(VerificationPhoneSetpwdUI.this.getRpage(), new String[]{code});
                    ConfirmDialog.showErrorDialog(activity, failMsg, code, VerificationPhoneSetpwdUI.this.getRpage());
                    // For this code, an extra page pingback is sent in ol or al verify mode.
                    // Otherwise nothing more is sent.
                    if ("P00148".equals(code)) {
                        if (LoginFlow.getInstance().isOlVerify()) {
                            Pingback2.sendPage("ol_verification_setrskpwd");
                        } else if (LoginFlow.getInstance().isAlVerify()) {
                            Pingback2.sendPage("al_verification_setrskpwd");
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    // A cancelled request is reported as a timeout pingback plus a network-failure
                    // toast.
                    Pingback2.sendClick("psprt_timeout",
                            VerificationPhoneSetpwdUI.this.getRpage());
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    @Override
    protected String getPageTag() {

        return TAG;
    }

    @Override
    protected String getRpage() {
        if (LoginFlow.getInstance().isOlVerify()) {
            return "ol_verification_setpwd";
        } else if (LoginFlow.getInstance().isAlVerify()) {
            return "al_verification_setpwd";
        } else {
            return "verification_phone_setpwd";
        }
    }

    /**
     * Any Bundle key that is missing leaves its field null. Non-Bundle extra data leaves all three
     * untouched.
     */
    private void readArguments() {
        Object object = activity.getExtraData();
        if (object != null && object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            authCode = bundle.getString("authCode");
            areaCode = bundle.getString("areaCode");// 地区代码
            phoneNumber = bundle.getString("phoneNumber");// 手机号
        }
    }


    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed to goToLoginOrExit, not to the default back
        // handling. Other keys return false so they pass through.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!skipped) {
                Pingback2.sendClick("psprt_back", getRpage());
            }
            goToLoginOrExit();
            ret = true;
        }
        return ret;
    }
}
