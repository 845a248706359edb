/*
 * Runs a screen where the user types a code sent to their email during an account inspection flow,
 * then moves to the next account page based on the action the screen was opened with. On first
 * creation the fields come from the activity's extra data, and after recreation they come from
 * saved state. They must be loaded before the input holder and the masked-email hint are built. A
 * countdown handler reports back through onCountdown and onCountdownFinished to lock and unlock
 * the resend text. Resending goes through sendEmailCode, and a complete code goes through
 * verifyInspectCode, whose callback picks the next page from pageAction, inspectFlag and
 * fromSecondInspect.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.InspectionHelper;
import org.velreren.android.video.ui.account.lite.SmsCodeUI;
import org.velreren.android.video.ui.account.lite.SmsCodeViewHolder;
import org.velreren.android.video.ui.account.verify.SmsCountdownHandler;

public class PhoneVerifyEmailCodeUI extends AccountBaseUIPage implements SmsCodeUI,SmsCountdownHandler.CountdownListener {
    public static final String PAGE_TAG = "PhoneVerifyEmailCodeUI";
    
    /**
     * Chooses both the page name returned by getRpage and the page opened after a successful
     * verification; it stays 0 when no arguments were supplied.
     */
    private int pageAction;
    private String phoneNumber;
    private String areaCode;
    private String email;
    /**
     * Rebuilt from the code boxes each time a full code is submitted, and never written to saved
     * instance state.
     */
    private String smsCode;
    private boolean inspectFlag;
    private boolean fromSecondInspect;

    /**
     * Built with this page as its listener, so countdown ticks arrive at onCountdown and
     * onCountdownFinished.
     */
    private SmsCountdownHandler timerHandler = new SmsCountdownHandler(this);
    private SmsCodeViewHolder inputHelper;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_verify_email_code;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any queued message 1, the code this page sends to start the countdown, once the
        // view is gone.
        timerHandler.removeMessages(1);
    }

    @Override
    public void onCountdown(int time) {
        //倒计时发送验证码
        inputHelper.resendText.setText(activity.getString(AccountRes.String.psdk_modify_pwd_emailsent_retip, time));
        inputHelper.resendText.setEnabled(false);
    }

    @Override
    public void onCountdownFinished() {
        //倒计时结束，可重新获取验证码
        inputHelper.resendText.setText(AccountRes.String.psdk_bind_phone_number_get_verify_code);
        inputHelper.resendText.setEnabled(true);
    }
    // 重发邮箱验证码的回调
    private AuthCallback smsSendCallback = new AuthCallback() {
        @Override
        public void onSuccess() {
            // The reply can arrive after the page has left, so each callback here does nothing
            // unless the page is still added.
            if (isAdded()) {
                activity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_phone_email_code_send_success);
                // Resets entry to the first box and empties every box, so the new code is typed
                // from the start.
                inputHelper.currentIndex = 0;
                for (TextView et : inputHelper.codeEdits)
                    et.setText(null);
                PassportHelper.showSoftInput(inputHelper.getCurrentEditText(), activity);
            }
        }

        @Override
        public void onFailed(String code, String failMsg) {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), new String[]{code});
                // Sends message 2 to the countdown handler, as every failure and cancel path on
                // this page does.
                timerHandler.sendEmptyMessage(2);
                ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
            }
        }

        @Override
        public void onCancel() {
            if (isAdded()) {
                activity.dismissLoading();
                timerHandler.sendEmptyMessage(2);
                Pingback2.sendClick("psprt_timeout", getRpage());
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
            }
        }
    };

    private void setupInputs() {
        inputHelper = new SmsCodeViewHolder(rootView, this);
    }

    /**
     * Unlike showErrorTip, this clears and refocuses the boxes only after the user taps OK in the
     * dialog.
     */
    public void showErrorDialog(String text, final String code) {
        // Drops any pending code and marks every underline as enabled and selected, which
        // highlights the whole entry as rejected.
        inputHelper.pendingCode = null;

        for (View v: inputHelper.codeLines) {
            v.setEnabled(true);
            v.setSelected(true);
        }
        ConfirmDialog.showConfirmDialog(activity, text, activity.getString(AccountRes.String.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null) { Pingback2.sendClick(getRpage(), code, "1/1"); };
                inputHelper.currentIndex= 0;
                inputHelper.getCurrentEditText().requestFocus();
                for (TextView et : inputHelper.codeEdits)
                    et.setText(null);
                // Flags the holder as clearing and schedules its clearRunnable 650 ms later.
                inputHelper.isClearing = true;
                inputHelper.clearHandler.postDelayed(inputHelper.clearRunnable, 650);
            }
        });
    }

    /**
     * Does the same reset as showErrorDialog but shows a toast instead of a dialog, so the boxes
     * are cleared at once; when code is null, no click is sent.
     */
    public void showErrorTip(String text , String code) {
        inputHelper.pendingCode = null;

        for (View v: inputHelper.codeLines) {
            v.setEnabled(true);
            v.setSelected(true);
        }
        PassportManager.getPreferenceStore().showToast(activity, text);
        if (code != null) { Pingback2.sendClick(getRpage(), code, "1/1"); };
        inputHelper.currentIndex= 0;
        inputHelper.getCurrentEditText().requestFocus();
        for (TextView et : inputHelper.codeEdits)
            et.setText(null);
        inputHelper.isClearing = true;
        inputHelper.clearHandler.postDelayed(inputHelper.clearRunnable, 650);
    }

    @Override
    public void showKeyboard(View view) {
        PassportHelper.showSoftInput(view, activity);
    }

    @Override
    public void onCancel() {
        inputHelper.pendingCode = null;
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        // Reset to empty first so the digits are not appended to an earlier attempt.
        smsCode = "";
        for (EditText et : inputHelper.codeEdits)
            smsCode += et.getText().toString();
        verifySmsCode();
    }

    @Override
    public void onResendClick() {
        Pingback2.sendClick("iv_resent", getRpage());
        resendCode();
    }
    //点击重发验证码
    private void resendCode() {
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        //调用倒计时
        timerHandler.sendEmptyMessage(1);
        // The countdown starts before the request returns, and the failure and cancel paths then
        // send message 2; the request uses the two inspect tokens held by RegisterManager.
        PassportApi.sendEmailCode(RegisterManager.getInstance().getInspectToken1(), RegisterManager.getInstance().getInspectHelpToken(),smsSendCallback);
    }

    private void showEmailHint(Bundle savedInstanceState) {
        // Rendered through Html.fromHtml, so the formatted resource can carry markup around the
        // masked address.
        inputHelper.phoneText.setText(Html.fromHtml(getEmailTip()));
        timerHandler.sendEmptyMessage(1);
        inputHelper.pendingCode = null;
    }

    private String getEmailTip() {
        // The resource takes the masked email as its single format argument.
        String formatString = getString(AccountRes.String.psdk_modify_pwd_emailsent_text2);
        String maskedEmail = DisplayFormatter.maskEmail(email);
        return String.format(formatString, maskedEmail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onViewCreated; smsCode and the typed boxes
        // are not saved.
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("email", email);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_vcode", pageAction);
        outState.putBoolean("from_second_inspect",fromSecondInspect);
    }

    private void openModifyPwdApply() {
        Bundle data = new Bundle();
        // The next page always gets the inspect flag set to true, along with the current action
        // and the phone details.
        data.putBoolean("KEY_INSPECT_FLAG",true);
        data.putInt("page_action_vcode", pageAction);
        data.putString("phoneNumber",phoneNumber);
        data.putString("areaCode",areaCode);
        activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true, data);
    }

    private void openBindPhone() {
        Bundle data = new Bundle();
        // The action values 2 and 7 passed on here match the pageAction branches in verifySmsCode
        // that open these pages.
        data.putInt("page_action_vcode",2);
        data.putBoolean("KEY_INSPECT_FLAG",true);
        activity.showPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), data);
    }

    private void openChangePhone(){
        Bundle data = new Bundle();
        data.putBoolean("KEY_INSPECT_FLAG",true);
        data.putInt("page_action_vcode",7);
        activity.pushPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), data);
    }

    private void openLogoutPage(int pageAction){
        Bundle data = new Bundle();
        // The logout page gets the verified action under its own key instead of page_action_vcode.
        data.putBoolean("from_second_inspect",true);
        data.putInt("from_second_inspect_action",pageAction);
        activity.startPage(PhoneAccountActivity.UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), true, data);
    }

    /**
     * Sends smsCode to the inspection check; on success the next step depends on pageAction, and
     * on failure or timeout the boxes are reset through the error helpers.
     */
    private void verifySmsCode() {
        AuthCallback verifySmsCb = new AuthCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    timerHandler.sendEmptyMessage(2);
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_phone_my_account_vcode_success);
                    // Actions 8 and 11 open the modify-password apply page whatever inspectFlag
                    // is; 6, 2 and 7 act only when inspectFlag is set; 15, 16 and 17 open logout;
                    // any other value gets only the toast and message 2.
                    if (pageAction == 8
                            || pageAction == 11) {
                        activity.dismissLoading();
                        openModifyPwdApply();
                    } else if (pageAction == 6 && inspectFlag) {
                        // Hands the flow to the email inspection helper without dismissing the
                        // loading indicator here.
                        InspectionHelper.continueEmailInspect(activity,pageAction,phoneNumber,areaCode,email,false,getRpage());
                        //打开绑定手机号
                    } else if (pageAction == 2 && inspectFlag) {
                        // When this page was itself reached from a second inspection, the phone
                        // inspection continues instead of the bind page opening; action 7 below
                        // follows the same rule with the change-phone page.
                        if (fromSecondInspect) {
                            InspectionHelper.continuePhoneInspect(activity,phoneNumber,areaCode,pageAction,false,getRpage());
                        }else{
                            activity.dismissLoading();
                            openBindPhone();
                        }
                    } else if (pageAction == 7 && inspectFlag) {//重置手机号
                        if (fromSecondInspect) {
                            InspectionHelper.continuePhoneInspect(activity,phoneNumber,areaCode,pageAction,false,getRpage());
                        }else{
                            activity.dismissLoading();
                            openChangePhone();
                        }
                    } else if(pageAction == 15 ||
                            pageAction == 17 ||
                            pageAction == 16){
                        // Hides the keyboard before moving to the logout page, the only branch
                        // that does so.
                        PassportHelper.hideSoftInput(activity);
                        openLogoutPage(pageAction);
                    }
                }
            }
            @Override
            public void onFailed(String code, String failMsg) {
                if (isAdded()) {
                    activity.dismissLoading();
                    Pingback2.sendClick(getRpage(), new String[]{code});
                    timerHandler.sendEmptyMessage(2);
                    // A rejected code uses the dialog, so the boxes stay filled until the user
                    // confirms.
                    showErrorDialog(failMsg, code);
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    Pingback2.sendClick("psprt_timeout", getRpage());
                    timerHandler.sendEmptyMessage(2);
                    // A timeout passes a null code, so no extra error click is logged.
                    showErrorTip(getString(AccountRes.String.psdk_tips_network_fail_and_try), null);
                }
            }
        };
        PassportApi.verifyInspectCode(smsCode,verifySmsCb);
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that setupInputs can build the holder from it.
        rootView = view;// 取到页面

        // Arguments are read only on first creation; after recreation the saved bundle is used,
        // with the same keys.
        if (savedInstanceState == null) {
            readArguments();
        } else {
            pageAction = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
        }
        // Must run after the fields are loaded, since the hint reads email, and before
        // showEmailHint and showKeyboardDelayed, which both use inputHelper.
        setupInputs();
        showEmailHint(savedInstanceState);
        showKeyboardDelayed();
        afterViewCreated();
    }

    private void showKeyboardDelayed() {
        // Posted on the edit text to run 100 ms later instead of showing the keyboard at once
        // during view creation.
        inputHelper.getCurrentEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                PassportHelper.showSoftInput(inputHelper.getCurrentEditText(), activity);
            }
        }, 100);
    }

    // 根据页面动作返回 rpage
    @Override
    protected String getRpage() {
        // For example, pageAction 9 with isOlVerify false and isAlVerify true gives
        // "al_verification_sms", and with both false it gives "input_verification_phone";
        // unmatched values such as 2, 7 or 0 fall through to "bn_input_verification".
        return pageAction == 5 ? "resl_input_verification" :
                pageAction == 4 ? "sl_input_verification" :
                        pageAction == 1 ? "input_verification" :
                                pageAction == 3 ? "xsb_sryzm" :
                                        pageAction == 9 ? LoginFlow.getInstance().isOlVerify() ?
                                                "ol_verification_sms" : LoginFlow.getInstance().isAlVerify() ?
                                                "al_verification_sms" : "input_verification_phone" :
                                                pageAction == 8 ? "al_findpwd_input_verification" :
                                                        "bn_input_verification";
    }

    private void readArguments() {
        Object data = activity.getExtraData();
        // Anything that is not a Bundle is ignored, leaving the fields at their defaults:
        // pageAction 0, null strings and false flags.
        if (data != null && (data instanceof Bundle)) {
            Bundle bundle = (Bundle) data;
            pageAction = bundle.getInt("page_action_vcode");
            email = bundle.getString("email");
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
        }
    }
}
