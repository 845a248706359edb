/*
 * Shows a bottom-sheet dialog that takes a region code and phone number, then asks RegisterManager
 * to send an SMS code to that number. The submit button is enabled only while isPhoneValid accepts
 * the typed length for the current areaCode. Both the text watcher and a region-picker result
 * recompute this. requestSmsCode switches the dialog into its loading state and sends the request.
 * Every verifyCallback branch first restores the button through onFinish. On success the dialog
 * opens LiteSmsVerifyUI with the phone, area code and page type, then dismisses itself. A
 * slide-captcha demand opens the captcha page; its result comes back through onActivityResult with
 * SLIDE_REQUET_CODE, stores captchaToken and resends with it.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RegisterView;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class LiteVerifyPhoneUI extends LiteBaseFragment {

    /**
     * Request code for the captcha page opened in onNeedSlideVerify; onActivityResult uses it to
     * tell that result apart from the region picker, which uses request code 0.
     */
    private static final int SLIDE_REQUET_CODE = 1501;

    protected View rootView;

    protected EditText phoneEdit;
    protected TextView submitText;
    protected TextView loadingText;
    protected TextView regionText;
    protected View loadingView;
    protected View submitButton;

    /**
     * Read from the edit text inside requestSmsCode, so the callbacks forward the number that was
     * actually sent even if the field changes afterwards.
     */
    protected String phoneNumber;
    /**
     * Region code digits without the leading "+"; set by initRegion or the region picker, and it
     * decides which length rule isPhoneValid applies.
     */
    protected String areaCode;

    /**
     * Token returned by the slide captcha; only the slide send path in requestSmsCode uses it.
     */
    private String captchaToken;

    public static void showVerifyPhone(FragmentActivity activity) {
        new LiteVerifyPhoneUI().show(activity.getSupportFragmentManager(), "LiteVerifyPhoneUI");
    }

    /**
     * Protected hook for the dialog layout; any replacement must contain every id looked up in
     * onCreateDialog, or those lookups return null.
     */
    protected View inflateLayout() {
        return View.inflate(accountActivity, AccountRes.Layout.psdk_lite_verify_phone, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = inflateLayout();

        loadingView = rootView.findViewById(AccountRes.Id.loading_view);
        submitButton = rootView.findViewById(AccountRes.Id.rl_btl);
        loadingText = (TextView) rootView.findViewById(AccountRes.Id.tv_submit2);
        submitText = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
        regionText = (TextView) rootView.findViewById(AccountRes.Id.phone_my_account_region_choice);
        // Opens the region list with request code 0, which onActivityResult matches to read the
        // chosen Region.
        rootView.findViewById(AccountRes.Id.phone_my_account_region_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendLiteClick("psprt_region", getRpage());
                hideKeyboard(phoneEdit);
                Intent intent = new Intent(accountActivity, AreaCodeListActivity.class);
                intent.putExtra("KEY_STYLE", 1);
                startActivityForResult(intent, 0);
            }
        });

        phoneEdit = (EditText) rootView.findViewById(AccountRes.Id.et_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-run on every edit so the text and the button are always enabled or disabled
                // together.
                submitText.setEnabled(isPhoneValid());
                submitButton.setEnabled(isPhoneValid());
            }
        });

        submitButton.setOnClickListener(submitClickListener);
        // Both start disabled because afterTextChanged has not run yet; an empty field fails every
        // branch of isPhoneValid anyway.
        submitText.setEnabled(false);
        submitButton.setEnabled(false);

        rootView.findViewById(AccountRes.Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendLiteClick("psprt_close", getRpage());
                hideKeyboard(phoneEdit);
                // Closing finishes the whole host activity, not just this dialog.
                accountActivity.finish();
            }
        });

        ThemeHelper.applyTheme(rootView);
        // Must run after regionText is looked up above, since it writes the "+code" label; it also
        // sets areaCode before any validity check reads it.
        initRegion();
        sendPingback();
        return createBottomDialog(rootView);
    }

    /**
     * Kept in a field so onFinish can attach the same listener again after a request ends.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSubmit();
        }
    };

    /**
     * Default submit shows the loading state and uses the plain send path without a captcha token.
     */
    protected void onSubmit() {
        requestSmsCode(true, false);
    }

    protected void sendPingback() {
        Pingback2.sendLitePage(getRpage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region region = data.getParcelableExtra("region");
            if (region != null) {
                // The choice is saved to LoginPreferences so the next initRegion restores it, and
                // validity is recomputed because the length rule depends on areaCode.
                this.areaCode = region.regionCode;
                regionText.setText("+" + areaCode);
                submitText.setEnabled(isPhoneValid());
                submitButton.setEnabled(isPhoneValid());
                LoginPreferences.setLastRegionCode(areaCode);
                LoginPreferences.setLastRegionName(region.regionName);
                showKeyboard(phoneEdit);
            }
        } else if (requestCode == SLIDE_REQUET_CODE && resultCode == Activity.RESULT_OK) {
            // Reset before reading so a token from an earlier captcha is not reused when the
            // result carries no data.
            this.captchaToken = null;
            if(null != data) {
                this.captchaToken = data.getStringExtra("token");
            }

            // Resends through the slide path, which passes captchaToken along with the number.
            requestSmsCode(true, true);
        }
    }

    protected void initRegion() {
        // A saved region wins; otherwise Taiwan mode picks "886" and anything else "86". For
        // example, with nothing saved and Taiwan mode off, the label shows "+86".
        String lastRegion = LoginPreferences.getLastRegionCode();
        if (!TextUtils.isEmpty(lastRegion)) {
            areaCode = lastRegion;
        } else {
            boolean isTaiwan = PassportManager.getUiConfig().isTaiwanMode();
            areaCode = isTaiwan ? "886" : "86";
        }
        regionText.setText("+" + areaCode);
    }

    /**
     * Counts characters only; the layout decides what can be typed. Examples: area "86" needs
     * exactly 11 characters, "886" exactly 10, and any other code accepts one or more.
     */
    private boolean isPhoneValid() {
        if ("86".equals(areaCode)) {
            return phoneEdit.length() == 11;
        } else if ("886".equals(areaCode)) {
            return phoneEdit.length() == 10;
        } else {
            return phoneEdit.length() != 0;
        }
    }

    public void requestSmsCode(boolean showLoading, boolean slideToken) {
        if (showLoading) onLoginStart();
        // "sl_relogin" is sent only when the last login way was LoginBySMSUI and the page is
        // "sms_login_embed". With this class's getRpage of "ol_verification_phone", the second
        // test fails, so "sl_login" is sent.
        if ("LoginBySMSUI".equals(LoginPreferences.getLastLoginWay()) && getRpage().equals("sms_login_embed")) {
            Pingback2.sendLiteClick("sl_relogin", getRpage());
        } else {
            Pingback2.sendLiteClick("sl_login", getRpage());
        }

        phoneNumber = phoneEdit.getText().toString();
        if (slideToken) {
            RegisterManager.getInstance().sendPhoneAuthCodeWithSlide(getSmsType(), phoneNumber, areaCode, captchaToken, verifyCallback);
        } else {
            RegisterManager.getInstance().sendPhoneAuthCode(getSmsType(), phoneNumber, areaCode, verifyCallback);
        }
    }

    /**
     * Every branch calls onFinish first so the submit button works again whatever the outcome.
     */
    private RegisterView verifyCallback = new RegisterView() {
        @Override
        public void onSuccess() {
            onFinish();
            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_phone_email_register_vcodesuccess);
            hideKeyboard(phoneEdit);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            // The next screen receives the number, area code and this page's type under these
            // keys.
            bundle.putInt("page_action_vcode", getPageType());
            LoginFlow.getInstance().setLoginFlag(false);
            LiteSmsVerifyUI.show(accountActivity.getSupportFragmentManager(), "LiteSmsVerifyUI", bundle);
            // Called after the next dialog is shown, so this one leaves once the code step is on
            // screen.
            dismiss();
        }

        @Override
        public void onFailed(String code, String failMsg) {
            Pingback2.sendClick(getRpage(), new String[]{code});
            onFinish();
            PassportManager.getPreferenceStore().showToast(accountActivity, failMsg);
        }

        @Override
        public void onNetworkError() {
            onFinish();
            Pingback2.sendLiteClick("psprt_timeout", getRpage());
            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_net_err);
        }

        @Override
        public void onNeedImageVerify(String failMsg) {
            onFinish();
            PassportManager.getPreferenceStore().showToast(accountActivity, failMsg);
        }

        @Override
        public void onSendLimited() {
            onFinish();
            hideKeyboard(phoneEdit);
            Pingback2.sendLiteClick("psprt_P00174", getRpage());
            // The cancel button only logs. The other button opens PhoneAccountActivity with
            // actionid 26, the same phone, area code and page type, then finishes the current
            // activity.
            ConfirmDialog.createConfirmDialog((Activity) accountActivity, (CharSequence) getString(AccountRes.String.psdk_sms_over_limit_tips),
                    getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendLiteClick("psprt_P00174_1/2", getRpage());
                        }
                    }, getString(AccountRes.String.psdk_sms_btn_use_up), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginFlow.getInstance().setLoginFlag(false);
                            Intent intent = new Intent();
                            intent.setClass(accountActivity, PhoneAccountActivity.class);
                            intent.putExtra("actionid", 26);
                            intent.putExtra("phoneNumber", phoneNumber);
                            intent.putExtra("areaCode", areaCode);
                            intent.putExtra("page_action_vcode", getPageType());
                            accountActivity.startActivity(intent);
                            accountActivity.finish();
                            Pingback2.sendLiteClick("psprt_P00174_2/2", getRpage());
                        }
                    });
        }

        @Override
        public void onNeedSlideVerify() {
            onFinish();
            // Passes getFragment() and SLIDE_REQUET_CODE; onActivityResult matches that code to
            // resend with the captcha token.
            PassportHelper.openCaptchaPage(accountActivity, getFragment(), SLIDE_REQUET_CODE);
        }
    };

    @Override
    protected int getPageType() {
        return 9;
    }

    @Override
    protected void onLoginStart() {
        // Making the button unclickable blocks repeated submits while a request is pending.
        submitButton.setClickable(false);
        submitText.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinish() {
        // setOnClickListener also makes the view clickable again, which undoes the
        // setClickable(false) from onLoginStart.
        submitButton.setOnClickListener(submitClickListener);
        loadingView.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        submitText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCloseRequested() {
        finishActivity();
    }

    protected String getRpage() {
        return "ol_verification_phone";
    }

    /**
     * Protected hook naming the fragment handed to the captcha page.
     */
    protected Fragment getFragment() {
        return this;
    }
}
