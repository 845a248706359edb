/*
 * Drives the phone-entry step shared by SMS-code pages: it gathers a region and a phone number,
 * gates the submit button on a per-region length rule, and sends the SMS request through
 * RegisterManager. A single RegisterView callback receives every outcome. It opens the verify page
 * on success, shows error or limit dialogs on failure, and hands off to an image-code dialog or a
 * captcha page when the server asks for one. The image-code path loops back through submit, and
 * the captcha path loops back through onActivityResult, so both reuse the same callback.
 * phoneNumber, areaCode and phoneNotRegistered are shared state: they are set before each request
 * and read back when its result arrives.
 */
package org.velreren.android.video.ui.account.register;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RegisterView;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PageAction;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.ToastUtils;

/**
 * Send sms Code for register / Change phone number / ...
 */
public abstract class AbsGetSmsCodeUI extends AccountBaseUIPage implements VcodeEnterDialog.VcodeCallback {

    /**
     * Created only by onNeedImageVerify when no dialog exists yet; while it is non-null, requestSmsCode
     * just re-shows it instead of sending another request.
     */
    private VcodeEnterDialog vcodeDialog;

    /**
     * Copied into each bundle sent to the next page under KEY_INSPECT_FLAG. In onSendLimited it
     * forces the over-limit dialog, and its cancel button then finishes the activity.
     */
    protected boolean inspectFlag;

    /**
     * Passed to openCaptchaPage; onActivityResult matches it to resend the code with the returned
     * token.
     */
    public static final int REQUEST_CODE_TO_SLIDE_VERIFICTION = 2;

    protected TextView regionTextView;
    /**
     * Set by initRegion or by a region picked in AreaCodeListActivity. Every SMS request sends it,
     * and isPhoneNumberValid uses it to pick the length rule.
     */
    protected String areaCode;
    protected String regionName;

    protected TextView submitButton;
    protected EditText phoneEditText;
    protected ImageView deleteImageView;
    protected Region region;

    /**
     * Re-read from the input right before each request, so the result bundles carry the number
     * that was actually sent, not later edits.
     */
    protected String phoneNumber;
    /**
     * Set by checkPhoneRegistered. When true, getPageAction returns 1, which changes both the SMS
     * type and the page action passed forward.
     */
    protected boolean phoneNotRegistered;

    /**
     * Needs rootView to be assigned first, because every view is looked up in it. Subclasses call
     * this before initRegion, which writes to regionTextView.
     */
    protected void initViews() {
        submitButton = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
        regionTextView = (TextView) rootView.findViewById(AccountRes.Id.phone_my_account_region_choice);
        regionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPageWithSeat("psprt_region", getRpage());
                PassportHelper.hideSoftInput(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                // Request code 0 is the one the first branch of onActivityResult handles.
                startActivityForResult(intent, 0);
            }
        });

        phoneEditText = (EditText) rootView.findViewById(AccountRes.Id.et_phone);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    deleteImageView.setVisibility(View.VISIBLE);
                } else {
                    deleteImageView.setVisibility(View.GONE);
                }
                // Re-checked on every edit, so the button follows the current number and region.
                // For example, with area code 86, typing the 11th character enables it.
                submitButton.setEnabled(isPhoneNumberValid() && isExtraCheckPassed());
            }
        });
        deleteImageView = (ImageView) rootView.findViewById(AccountRes.Id.img_delete_t);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this icon and disables
                // submit.
                phoneEditText.setText(null);
            }
        });

    }

    /**
     * Saved values are used only when both the code and the name are non-empty. If either is
     * missing, the default 86 or 886 is chosen from the Taiwan-mode flag.
     */
    protected void initRegion() {
        String lastRegionCode = LoginPreferences.getLastRegionCode();
        String lastRegionName = LoginPreferences.getLastRegionName();
        if (TextUtils.isEmpty(lastRegionCode) || TextUtils.isEmpty(lastRegionName)) {
            boolean isTaiwan = PassportManager.getUiConfig().isTaiwanMode();
            regionName = isTaiwan ? getString(AccountRes.String.psdk_phone_my_setting_region_taiwan) : getString(AccountRes.String.psdk_phone_my_setting_region_mainland);
            regionTextView.setText(regionName);
            areaCode = isTaiwan ? "886" : "86";
        } else {
            areaCode = lastRegionCode;
            regionName = lastRegionName;
            regionTextView.setText(regionName);
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Any non-null region replaces the area code, refreshes submit, and is saved so
            // initRegion restores it on the next visit.
            region = data.getParcelableExtra("region");
            if (region != null) {
                areaCode = region.regionCode;
                regionTextView.setText(region.regionName);
                submitButton.setEnabled(isPhoneNumberValid() && isExtraCheckPassed());
                LoginPreferences.setLastRegionCode(areaCode);
                LoginPreferences.setLastRegionName(region.regionName);
            }
        } else if (requestCode == REQUEST_CODE_TO_SLIDE_VERIFICTION && resultCode == Activity.RESULT_OK) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
            phoneNumber = getPhoneNumber();
            String token = null;
            if (data != null) {
                token = data.getStringExtra("token");
            }
            RegisterManager.getInstance().sendPhoneAuthCodeWithSlide(getSmsType(), phoneNumber, areaCode, token, callback);
        }
    }

    protected abstract int getActionType();

    /**
     * Shows loading, then asks the server whether the number is registered. For a registered
     * number the loading stays up and the code is sent at once. For a new number the loading is
     * dropped, and the code is sent only after the user confirms the register-protocol dialog.
     */
    protected void checkPhoneRegistered() {
        phoneNumber = getPhoneNumber();
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        PassportApi.checkPhoneRegistered(areaCode, phoneNumber, new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                handleRegisterCheck(data);
            }

            void handleRegisterCheck(Boolean alreadyRegister) {
                if (alreadyRegister) {
                    // Cleared before requestSmsCode, which reads it for the SMS type at once.
                    phoneNotRegistered = false;
                    requestSmsCode(false);
                } else {
                    phoneNotRegistered = true;
                    activity.dismissLoading();
                    ConfirmDialog.showRegisterProtocolDialog(activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendVcode();
                        }
                    });
                }
            }

            @Override
            public void onError(Object result) {
                activity.dismissLoading();
                if (result instanceof String) {
                    ConfirmDialog.showDismissDialog((Activity) activity, (String)result, null);
                } else {
                    ToastUtils.showToastRes(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Always shows loading itself, unlike the requestSmsCode(false) call made while the
     * registered-check loading is still visible.
     */
    protected void sendVcode() {
        requestSmsCode(true);
    }

    /**
     * Handles all SMS request outcomes. Each UI branch is guarded by isAdded so a response that
     * arrives after the page is detached does not touch views or dialogs. onNeedSlideVerify has no
     * such guard.
     */
    private RegisterView callback = new RegisterView() {

        // The code was sent. It opens the verify page with the phone, area code and flow flags it
        // needs.
        @Override
        public void onSuccess() {
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_phone_email_register_vcodesuccess);
                PassportHelper.hideSoftInput(activity);

                Bundle data = new Bundle();
                data.putString("phoneNumber", phoneNumber);
                data.putString("areaCode", areaCode);
                data.putBoolean("KEY_INSPECT_FLAG", inspectFlag);

                boolean isBaseLine = isBaseLine();
                data.putBoolean("isBaseLine", isBaseLine);

                boolean isNewDevice = isMdeviceChangePhone();
                data.putBoolean("isMdeviceChangePhone", isNewDevice);

                data.putInt("page_action_vcode", getPageAction());

                LoginFlow.getInstance().setPendingLogin(null);
                // The page tag selects which of the two verify pages opens next.
                if ("PhoneVerifyPhoneNum".equals(getPageTag())) {
                    activity.showPage(PhoneAccountActivity.UiId.VERIFY_SMS_CODE2.ordinal(), data);
                } else {
                    activity.showPage(PhoneAccountActivity.UiId.VERIFY_SMS_CODE.ordinal(), data);
                }

            }
        }

        @Override
        public void onFailed(String code, String message) {
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoading();
                // Every failure code is logged before the dialog choice. One code additionally
                // logs a high-risk page.
                Pingback2.sendClick(getRpage(), code);
                if ("P00159".equals(code)) {
                    Pingback2.sendPage("ar_hrisk_block");
                }
                // VerificationPhoneEntranceUI gets confirm dialogs with their own logging for two
                // codes; every other page shows the generic error dialog.
                if (!"VerificationPhoneEntranceUI".equals(getPageTag())) {
                    ConfirmDialog.showErrorDialog(activity, message, code, getRpage());
                } else {
                    if ("P00421".equals(code)) {
                        ConfirmDialog.showConfirmDialog(activity, message, getString(AccountRes.String.psdk_btn_OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pingback2.sendPageWithSeat("psprt_P00421_1/1", getRpage());
                            }
                        });
                        Pingback2.sendPage("ver_versmstop");
                    } else if ("P00422".equals(code)) {
                        ConfirmDialog.showConfirmDialog(activity, message, getString(AccountRes.String.psdk_btn_OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pingback2.sendPageWithSeat("psprt_P00422_1/1", getRpage());
                            }
                        });
                        Pingback2.sendPage("ver_vercounttop");
                    } else {
                        ConfirmDialog.showErrorDialog(activity, message, code, getRpage());
                    }
                }
            }
        }

        @Override
        public void onNetworkError() {
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
            }
        }

        @Override
        public void onNeedImageVerify(String message) {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_P00107", getRpage());

                if (vcodeDialog != null) {
                    vcodeDialog.showError(message);
                } else {
                    vcodeDialog = VcodeEnterDialog.newInstance(getPageTag(), getRpage());
                    vcodeDialog.show(activity.getSupportFragmentManager(), getPageTag());
                }
            }
        }

        @Override
        public void onSendLimited() {
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_P00174", getRpage());
                // For example, with page action 2 isOverLimit is true, so the dialog offers the
                // use-up path to VERIFY_UP_SMS; with action 7 or 1 only a toast appears.
                if (inspectFlag || isOverLimit()) {
                    ConfirmDialog.createConfirmDialog((Activity)activity, getString(AccountRes.String.psdk_sms_over_limit_tips), getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendPageWithSeat("psprt_P00174_1/2", getRpage());
                                    if (inspectFlag) {
                                        activity.finish();
                                    }
                                }
                            }, getString(AccountRes.String.psdk_sms_btn_use_up), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle data = new Bundle();
                                    data.putString("phoneNumber", phoneNumber);
                                    data.putString("areaCode", areaCode);
                                    data.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
                                    data.putInt("page_action_vcode", getPageAction());
                                    LoginFlow.getInstance().setPendingLogin(null);
                                    activity.showPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), data);
                                    Pingback2.sendPageWithSeat("psprt_P00174_2/2", getRpage());
                                }
                            });
                } else {
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_sms_over_limit_tips);
                }
                if ("VerificationPhoneEntranceUI".equals(getPageTag())) {
                    Pingback2.sendPage("ver_smstop");
                }
            }
        }

        @Override
        public void onNeedSlideVerify() {
            // Runs with no isAdded check. The captcha result comes back through onActivityResult
            // with REQUEST_CODE_TO_SLIDE_VERIFICTION.
            activity.dismissLoading();
            Pingback2.sendPageWithSeat("psprt_P00107", getRpage());
            PassportHelper.openCaptchaPage(activity, activity.getCurrentPage(), REQUEST_CODE_TO_SLIDE_VERIFICTION);
        }
    };

    /**
     * For example, a new number gives 1. Otherwise it gives the subclass value: 2 on the bind page
     * and 7 on the change page.
     */
    private int getPageAction() {
        int page_action_vcode = phoneNotRegistered ? 1 : getActionType();
        return page_action_vcode;
    }

    /**
     * Called by the image-code dialog with the code the user typed. It resends the request with
     * that code through the shared callback; another image challenge then reuses the open dialog
     * through showError.
     */
    @Override
    public void submit(String vcode) {
        PassportHelper.hideSoftInput(getActivity());
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        phoneNumber = getPhoneNumber();
        RegisterManager.getInstance().sendPhoneAuthCodeFull(getSmsType(), phoneNumber, areaCode, vcode, null, callback);
    }

    /**
     * True only for page actions 2 to 5. It decides whether onSendLimited shows the two-button
     * dialog or just a toast.
     */
    private boolean isOverLimit() {
        int page_action_vcode = getPageAction();
        return page_action_vcode == 4 || page_action_vcode == 5
                || page_action_vcode == 3 || page_action_vcode == 2;
    }

    /**
     * With no dialog open, it hides the keyboard, snapshots the number and sends the plain
     * request. showLoading is false when a caller already has loading shown.
     */
    protected void requestSmsCode(boolean showLoading) {
        if (vcodeDialog != null) {
            vcodeDialog.show(activity.getSupportFragmentManager(), getPageTag());
        } else {
            PassportHelper.hideSoftInput(getActivity());

            if (showLoading) {
                activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
            }
            phoneNumber = getPhoneNumber();
            RegisterManager.getInstance().sendPhoneAuthCode(getSmsType(), phoneNumber, areaCode, callback);
        }
    }

    /**
     * Hook for subclasses to add a submit condition; by default it adds none.
     */
    protected boolean isExtraCheckPassed() {
        return true;
    }

    /**
     * Length is counted in characters of the raw text. For example, area 86 needs exactly 11 (10
     * gives false), 886 needs exactly 10, and any other area needs at least one.
     */
    protected boolean isPhoneNumberValid() {
        boolean flag = true;
        if ("86".equals(areaCode)) {
            if (getPhoneNumber().length() != 11) {
                flag = false;
            }
        } else if ("886".equals(areaCode)) {
            if (getPhoneNumber().length() != 10) {
                flag = false;
            }
        } else {
            if (getPhoneNumber().length() == 0) {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Derived from getPageAction, so a new number also changes the SMS type sent to the server.
     */
    private int getSmsType() {
        return PageAction.mapPageActionToType(getPageAction());
    }

    protected String getPhoneNumber() {
        return phoneEditText.getText().toString();
    }

    /**
     * Forwarded as isBaseLine in the success bundle; subclasses may override.
     */
    protected boolean isBaseLine() {
        return false;
    }

    /**
     * Forwarded as isMdeviceChangePhone in the success bundle. PhoneNumberChangeUI returns the
     * value from its arguments.
     */
    protected boolean isMdeviceChangePhone() {
        return false;
    }
}
