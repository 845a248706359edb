/*
 * Fragment page where the user types an SMS code sent to a phone number, then submits that code to
 * one of many account flows chosen by pageAction. onViewCreated fills the fields from arguments or
 * saved state, builds the views, restores them and raises the keyboard. A resend goes through
 * requestVcode, and its replies come back to inspectCallback or smsCallback. A completed code is
 * gathered by onCancel and routed by dispatchPageAction, and a successful plain check then
 * continues in handleNextAction. The callbacks share phoneNumber, areaCode, authCode, pageAction,
 * isInspectFlag, vcodeDialog and the countdown handler, and most of them return early when the
 * fragment is no longer added.
 */
package org.velreren.android.video.ui.account.verify;

import com.iqiyi.passportsdk.utils.PassportUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.callback.SdkCallback;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.ExtendedAuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RegisterView;
import com.iqiyi.passportsdk.register.ValidationView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.OptionsDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PageAction;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.InspectionHelper;
import org.velreren.android.video.ui.account.lite.SmsCodeUI;
import org.velreren.android.video.ui.account.lite.SmsCodeViewHolder;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.basecore.utils.KeyboardUtils;

/**
 * Code-entry page that is also the callback target for the image-code dialog, for the SMS code
 * view holder and for the countdown handler, which reports back through onCountdown and
 * onCountdownFinished.
 */
public class PhoneVerifySmsCodeUI extends AbsMultiAccountUI implements VcodeEnterDialog.VcodeCallback,
        SmsCodeUI, SmsCountdownHandler.CountdownListener {

    /**
     * Used as the fragment tag when showing vcodeDialog, as the log tag for back-key errors, and
     * as the value of getPageTag.
     */
    public final static String PAGE_TAG = "PhoneVerifyCodeUI";

    /**
     * Request code given to openCaptchaPage when the phone replace call asks for a captcha;
     * onActivityResult matches it to continue or abandon the change.
     */
    public static final int REQUEST_CODE_REPLACE_PHONE_NUM = 1;
    /**
     * Request code for the slide check asked for by smsCallback; a RESULT_OK reply resends the SMS
     * with the returned token.
     */
    public static final int REQUEST_CODE_TO_SLIDE_VERIFICTION = 2;

    /**
     * phoneNumber and areaCode go into every request and every outgoing bundle; authCode is
     * rebuilt from the input boxes each time a code is submitted.
     */
    String phoneNumber;
    String authCode;
    /**
     * Starts empty and also defaults to empty in readArguments, but a saved state can set it to
     * whatever was stored, including null.
     */
    String areaCode = "";
    private String areaName = "";
    /**
     * Chooses the submit route in dispatchPageAction, the follow-up in handleNextAction, the
     * pingback page name in getRpage and the business type in getBizType.
     */
    private int pageAction;
    private boolean isInspectFlag;
    /**
     * Once set by the leave button of the back dialog, onKeyEvent stops intercepting back so the
     * next back press is passed on.
     */
    private boolean backPressed;// 允许返回一次标识
    private boolean isBaseLine = false;
    private boolean isMdeviceChangePhone;
    private TextView problemsView;
    private OptionsDialog problemsDialog;
    /**
     * Created only by onNeedImageVerify and never cleared here; once non-null, requestVcode
     * re-shows it instead of sending a new request.
     */
    private VcodeEnterDialog vcodeDialog;
    /**
     * Kept so onDestroyView can detach the same keyboard listener that initViews attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean fromSecondInspect;//是否从二次验证过来
    private SmsCodeViewHolder layoutHolder;
    /**
     * Handler built with this page as its listener; message 1 is sent when a code request starts
     * and message 2 from failure callbacks, while its own countdown drives the resend label.
     */
    private SmsCountdownHandler verifyHandler = new SmsCountdownHandler(this);

    /**
     * 二次认证场景下获取验证码接口的回调
     */
    private final SdkCallback inspectCallback = new SdkCallback() {

        @Override
        public void onStart() {
            // Every branch first checks isAdded because the reply may arrive after the fragment
            // has left the activity, when activity and view calls are not valid.
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            // After a new code is sent, the input restarts at the first box with all boxes
            // cleared, then the keyboard is raised on that box.
            layoutHolder.currentIndex = 0;
            for (TextView csp : layoutHolder.codeEdits) {
                csp.setText(null);
            }
            PassportHelper.showSoftInput(layoutHolder.getCurrentEditText(), activity);
        }

        @Override
        public void onCancel() {
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            // The negative button text here is empty; only the positive button opens the upstream
            // SMS page, and the negative one finishes the activity when in second-check mode.
            Pingback2.sendPageWithSeat("", getRpage());
            String negativeBtnTxt = "";
            ConfirmDialog.createConfirmDialog(activity, getString(R.string.psdk_sms_over_limit_tips), negativeBtnTxt, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendPageWithSeat("", getRpage());
                    if (isInspectFlag) {
                        activity.finish();
                    }
                }
            }, getString(R.string.psdk_sms_btn_use_up), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carries phone data, pageAction and the inspect flag to the upstream SMS page
                    // so it can continue the same flow.
                    Bundle bundle = new Bundle();
                    bundle.putString("phoneNumber", phoneNumber);
                    bundle.putString("areaCode", areaCode);
                    bundle.putString("areaName", areaName);
                    bundle.putInt("page_action_vcode", pageAction);
                    bundle.putBoolean("KEY_INSPECT_FLAG", isInspectFlag);
                    // Verify mode is cleared before switching pages so the upstream SMS page is
                    // not entered in verify mode.
                    LoginFlow.getInstance().setVerifyMode(false);
                    activity.showPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
                    Pingback2.sendPageWithSeat("", getRpage());
                }
            });
        }

        @Override
        public void onResult(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            Pingback2.sendClick(getRpage(), code);
            // Message 2 goes to the countdown handler on this failure, just as on the other
            // failure replies in this file.
            verifyHandler.sendEmptyMessage(2);
            ConfirmDialog.showErrorDialog(activity, msg, code, getRpage());
        }

        @Override
        public void onFinish() {
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            verifyHandler.sendEmptyMessage(2);
            Pingback2.sendPageWithSeat("", getRpage());
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    /**
     * Receives results of the plain send-code requests from requestVcode, submit and the slide
     * retry in onActivityResult; each outcome closes the image dialog where needed and hides the
     * loading view.
     */
    private RegisterView smsCallback = new RegisterView() {

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            layoutHolder.currentIndex = 0;
            for (TextView csp : layoutHolder.codeEdits) {
                csp.setText(null);
            }
            PassportHelper.showSoftInput(layoutHolder.getCurrentEditText(), activity);
        }

        @Override
        public void onFailed(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            Pingback2.sendClick(getRpage(), code);
            verifyHandler.sendEmptyMessage(2);
            // With pageAction 9, a code equal to the compared value shows an OK dialog plus a page
            // pingback; any other code, and every other pageAction, gets showErrorDialog.
            if (pageAction == 9) {
                if ("".equals(code)) {
                    ConfirmDialog.showConfirmDialog(activity, msg, getString(R.string.psdk_btn_OK), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPageWithSeat("", getRpage());
                        }
                    });
                    Pingback2.sendPage("ver_versmstop");
                } else if ("".equals(code)) {
                    ConfirmDialog.showConfirmDialog(activity, msg, getString(R.string.psdk_btn_OK), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPageWithSeat("", getRpage());
                        }
                    });
                    Pingback2.sendPage("ver_vercounttop");
                } else {
                    ConfirmDialog.showErrorDialog(activity, msg, code, getRpage());
                }
            } else {
                ConfirmDialog.showErrorDialog(activity, msg, code, getRpage());
            }

        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            verifyHandler.sendEmptyMessage(2);
            Pingback2.sendPageWithSeat("", getRpage());
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        // Unlike the other replies this keeps vcodeDialog open: an existing dialog shows the
        // message as an error, otherwise a new dialog is created whose entry later comes back
        // through submit.
        @Override
        public void onNeedImageVerify(String msg) {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            Pingback2.sendPageWithSeat("", getRpage());
            if (vcodeDialog != null) {
                vcodeDialog.showError(msg);
            } else {
                vcodeDialog = VcodeEnterDialog.newInstance(PAGE_TAG, getRpage());
                vcodeDialog.show(activity.getSupportFragmentManager(), PAGE_TAG);
            }
        }

        @Override
        public void onSendLimited() {
            if (!isAdded()) {
                return;
            }
            if (vcodeDialog != null) {
                vcodeDialog.dismiss();
            }
            activity.dismissLoading();
            Pingback2.sendPageWithSeat("", getRpage());
            // The limit dialog appears only in second-check mode or for the actions in
            // isSmsLimitAction; other actions just get a toast.
            if (isInspectFlag || isSmsLimitAction()) {
                String negativeBtnTxt = "";
                // In second-check mode the negative button text stays empty, otherwise it reads
                // cancel.
                if (!isInspectFlag) {
                    negativeBtnTxt = getString(R.string.psdk_btn_cancel);
                }
                ConfirmDialog.createConfirmDialog(activity, getString(R.string.psdk_sms_over_limit_tips), negativeBtnTxt, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPageWithSeat("", getRpage());
                        if (isInspectFlag) {
                            activity.finish();
                        }
                    }
                }, getString(R.string.psdk_sms_btn_use_up), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the bundle in inspectCallback.onCancel, this one does not put
                        // KEY_INSPECT_FLAG.
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNumber", phoneNumber);
                        bundle.putString("areaCode", areaCode);
                        bundle.putString("areaName", areaName);
                        bundle.putInt("page_action_vcode", pageAction);
                        LoginFlow.getInstance().setVerifyMode(false);
                        activity.showPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
                        Pingback2.sendPageWithSeat("", getRpage());
                    }
                });
                if (pageAction == 9) {
                    Pingback2.sendPage("ver_smstop");
                } else {
                    Pingback2.sendPage("");
                }
            } else {
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_sms_over_limit_tips);
            }
        }

        @Override
        public void onNeedSlideVerify() {
            activity.dismissLoading();
            Pingback2.sendPageWithSeat("", getRpage());
            PassportHelper.openCaptchaPage(activity, activity.getCurrentPage(), REQUEST_CODE_TO_SLIDE_VERIFICTION);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyboardUtils.detach(activity, layoutListener);
        verifyHandler.removeMessages(1);
    }

    @Override
    public void onCountdown(int secondLeft) {
        layoutHolder.resendText.setText(activity.getString(R.string.psdk_bind_phone_number_remain_counter, secondLeft));
        layoutHolder.resendText.setEnabled(false);
    }

    @Override
    public void onCountdownFinished() {
        layoutHolder.resendText.setText(R.string.psdk_bind_phone_number_get_verify_code);
        layoutHolder.resendText.setEnabled(true);
    }

    private void initViews() {
        // The holder gets the root view and this page as its callback, so rootView must already be
        // set; onViewCreated assigns it first.
        layoutHolder = new SmsCodeViewHolder(rootView, this);
        problemsView = (TextView) rootView.findViewById(R.id.tv_problems);
        problemsView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no interflow is available and no SIM is ready, a tip dialog explains that
                // no SMS can arrive, instead of the problems list.
                if (!InterflowManager.isInterflowAvailable(activity) && !PassportUtils.isSimReady(activity)) {
                    ConfirmDialog.showDismissDialog(activity, getString(R.string.psdk_phone_my_account_no_sms_tip), new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                } else {
                    showProblemsDialog();
                }
            }
        });

        // On a keyboard change the problems link is pinned to the bottom center; when the keyboard
        // shows it is lifted by its height less 20, e.g. a height of 800 gives bottomMargin 780,
        // and when hidden the margin stays 0.
        layoutListener = KeyboardUtils.attach(activity, new KeyboardUtils.OnKeyboardListener() {
            @Override
            public void onKeyboardShowing(boolean isKeyBoardShow) {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int keyHeight = 0;
                if (isKeyBoardShow) {
                    keyHeight = KeyboardUtils.getKeyboardHeight(activity);
                    lp.bottomMargin = keyHeight - 20;
                }
                problemsView.setLayoutParams(lp);
            }

            @Override
            public void onKeyboardHeightChanged(int keyHeight) {
            }
        });
    }

    /**
     * The dialog is built once and cached, so its item list, chosen by pageAction on the first
     * call, does not change later on this page.
     */
    final void showProblemsDialog() {
        if (problemsDialog == null) {
            problemsDialog = new OptionsDialog(activity);
            // For pageAction 1 or 2 the short list applies: item 0 shows delay tips and items 1
            // and 2 open help; for other actions item 0 handles SMS problems, item 1 shows delay
            // tips and item 2 opens help.
            if (pageAction != 2 && pageAction != 1) {
                problemsDialog.setItems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify2));
            } else {
                problemsDialog.setItems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify3));
            }
            problemsDialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    problemsDialog.dismiss();
                    switch (position) {
                        case 0:
                            if (pageAction == 2 || pageAction == 1) {
                                showSmsDelayTips();
                            } else {
                                handleSmsProblem();
                            }
                            break;
                        case 1:
                            if (pageAction == 2 || pageAction == 1) {
                                openAccountHelp();
                            } else {
                                showSmsDelayTips();
                            }
                            break;
                        case 2:
                            openAccountHelp();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        problemsDialog.show();
        Pingback2.sendPageWithSeat("", getRpage());
    }

    /**
     * Uses the transition action when phone security is enabled, otherwise opens the help page
     * through the client's page router.
     */
    private void handleSmsProblem() {
        Pingback2.sendPageWithSeat("", getRpage());
        if (PassportHelper.isPhoneSecurityEnabled()) {
            PassportHelper.sendTransitionAction();
        } else {
            PassportManager.getClient().getPageRouter().openHelp(activity);
        }
    }

    /**
     * 显示收不到短信提示信息
     */
    private void showSmsDelayTips() {
        // The pingback is sent before the isAdded check, so it goes out even when no tip can be
        // shown.
        Pingback2.sendPageWithSeat("psprt_smsdelay", getRpage());
        if (!isAdded()) {
            return;
        }
        // isSmsLimitAction is tested first, so pageAction 2 gets the dialog; pageAction 1 gets the
        // register tip toast and all other actions the limit tip toast.
        if (isSmsLimitAction()) {
            ConfirmDialog.showConfirmDialog(activity, getString(R.string.psdk_sms_over_reg_tips), getString(R.string.psdk_btn_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendPageWithSeat("", "");
                }
            });
        } else if (pageAction == 1) {
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_sms_over_reg_tips);
        } else {
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_sms_over_limit_tips);
        }
    }

    private void openAccountHelp() {
        Pingback2.sendPageWithSeat("", getRpage());
        PassportManager.getClient().getPageRouter().openHelp(activity);
    }

    /**
     * 验证失败，显示对话框
     */
    public void showVerifyFailDialog(String msg, final String code) {
        // Drops any pending code and marks every code line enabled and selected before the dialog
        // shows; the input is reset only when the user presses OK.
        layoutHolder.pendingCode = null;
        for (View l : layoutHolder.codeLines) {
            l.setEnabled(true);
            l.setSelected(true);
        }
        ConfirmDialog.showConfirmDialog(activity, msg, activity.getString(R.string.psdk_btn_OK), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // code is null for network failures, so those send no click pingback.
                if (code != null) {
                    Pingback2.sendClick(getRpage(), code, "1/1");
                }
                layoutHolder.currentIndex = 0;
                layoutHolder.getCurrentEditText().requestFocus();
                for (TextView csp : layoutHolder.codeEdits) {
                    csp.setText(null);
                }
                // isClearing is raised and clearRunnable is posted 650 ms later on the holder's
                // handler, so the holder can finish clearing after the boxes are emptied.
                layoutHolder.isClearing = true;
                layoutHolder.clearHandler.postDelayed(layoutHolder.clearRunnable, 650L);
            }
        });
    }

    /**
     * 显示验证出错的提示信息
     */
    public void showVerifyFailToast(String msg, final String code) {
        // Same reset as showVerifyFailDialog, but done at once behind a toast instead of waiting
        // for a button press.
        layoutHolder.pendingCode = null;
        for (View l : layoutHolder.codeLines) {
            l.setEnabled(true);
            l.setSelected(true);
        }
        PassportManager.getPreferenceStore().showToast(activity, msg);
        if (code != null) {
            Pingback2.sendClick(getRpage(), code, "1/1");
        }
        layoutHolder.currentIndex = 0;
        layoutHolder.getCurrentEditText().requestFocus();
        for (TextView csp : layoutHolder.codeEdits) {
            csp.setText(null);
        }
        layoutHolder.isClearing = true;
        layoutHolder.clearHandler.postDelayed(layoutHolder.clearRunnable, 650L);
    }

    @Override
    public void showKeyboard(View v) {
        PassportHelper.showSoftInput(v, activity);
    }

    /**
     * This onCancel override starts a submit: it shows loading, then concatenates the text of
     * every code box in order, e.g. boxes 1, 2, 3, 4 give authCode "1234", and dispatches on
     * pageAction.
     */
    @Override
    public void onCancel() {
        layoutHolder.pendingCode = null;
        Pingback2.sendPageWithSeat("iv_sent", getRpage());
        // The loading view shown here must be hidden by whichever route dispatchPageAction picks;
        // the result callbacks call dismissLoading.
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        authCode = "";
        for (EditText et : layoutHolder.codeEdits) {
            authCode += et.getText().toString();
        }
        dispatchPageAction(pageAction);
    }

    @Override
    public void onResendClick() {
        Pingback2.sendPageWithSeat("iv_resent", getRpage());
        requestVcode();
    }

    /**
     * The parameter shadows the field but receives the same value from onCancel; actions 1, 4 and
     * 5 log in by SMS, 3 logs in by phone check, and unlisted ones, 0 among them, fall to
     * verifySmsCode.
     */
    private void dispatchPageAction(int pageAction) {
        switch (pageAction) {
            case 1:
            case 4:
            case 5:
                loginBySms();
                break;
            case 3:
                loginByPhoneVerify();
                break;
            case 6:
                // In second-check mode actions 6 and 7 only verify the code; otherwise 6 sets the
                // primary device and 7 replaces the phone number.
                if (isInspectFlag) {
                    verifySmsCode();
                } else {
                    verifyPrimaryDevice();
                }
                break;
            case 7:
                if (isInspectFlag) {
                    verifySmsCode();
                } else {
                    changePhoneNumber();
                }
                break;
            case 9:
                // For action 9 the device session's verify type picks the call: 1 and 5 confirm
                // trust with isLoginProtect false or true, 2 takes a device offline, 3 deletes
                // one, 4 logs in with another account, and anything else verifies the code.
                int operateType = MdeviceSession.getInstance().getVerifyType();
                if (operateType == 1) {
                    confirmTrustDevice(false);
                } else if (operateType == 5) {
                    confirmTrustDevice(true);
                } else if (operateType == 2) {
                    offlineDevice();
                } else if (operateType == 3) {
                    deleteDevice();
                } else if (operateType == 4) {
                    loginWithOtherAccount();
                } else {
                    verifySmsCode();
                }
                break;
            case 13:
                // The finger helper receives the activity and authCode and handles the request and
                // its result itself.
                FingerLoginHelper.enableFingerBySms(activity, authCode);
                break;
            case 14:
                // Verifying by finger also needs the sign data kept by RegisterManager from the
                // earlier finger login.
                String signData = RegisterManager.getInstance().getLoginFingerResult();
                FingerLoginHelper.verifyFingerBySms(activity, signData, authCode);
                break;
            default:
                verifySmsCode();
                break;
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Phone and area are read from the bundle only if phoneNumber is still empty, so values
        // already set in onViewCreated win; areaName is not touched here.
        if (TextUtils.isEmpty(phoneNumber) && savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        layoutHolder.phoneText.setText(getFormattedPhone());
        // Message 1 is sent on every view creation, including after a restore.
        verifyHandler.sendEmptyMessage(1);
        layoutHolder.pendingCode = null;
    }

    private String getFormattedPhone() {
        // Builds the masked phone text from area code and number for the phone label.
        return DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putString("phoneNumber", phoneNumber);
        outstate.putString("areaCode", areaCode);
        outstate.putString("areaName", areaName);
        outstate.putBoolean("isBaseLine", isBaseLine);
        outstate.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone);
        outstate.putInt("page_action_vcode", pageAction);
        outstate.putBoolean("KEY_INSPECT_FLAG", isInspectFlag);
        outstate.putBoolean("from_second_inspect", fromSecondInspect);
    }

    private void goToLogoutPage(int pageAction) {
        // The logout page learns that it comes from a second check and which action led there.
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_second_inspect", true);
        bundle.putInt("from_second_inspect_action", pageAction);
        activity.startPage(PhoneAccountActivity.UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), true, bundle);
    }

    /**
     * Routes on the newUser and toBind values stored by LoginFlow; only the four pairs of 0 and 1
     * are handled, and any other pair triggers no call here.
     */
    private void handleVerifyPhoneResult() {
        final VerifyPhoneResult result = LoginFlow.getInstance().getVerifyPhoneResult();
        // New user with toBind 1 binds with isVerification true, the only call that passes true to
        // bindPhoneNumber.
        if (result.newUser == 1 && result.toBind == 1) {
            bindPhoneNumber(true);
        } else if (result.newUser == 1 && result.toBind == 0) {
            RegisterManager.getInstance().bindPhoneWithCode(areaCode, phoneNumber, authCode, new BaseVerifyCallback() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    PassportHelper.hideSoftInput(activity);
                    activity.dismissLoading();
                    LoginFlow.getInstance().setVerifyMode(false);
                    // After a successful bind an exit dialog shows; its dismiss follows the same
                    // source-page and login-action tree as goToNextPage.
                    ConfirmDialog.showExitDialog(activity, getString(R.string.psdk_verification_phone_comple_text1), new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (LoginFlow.getInstance().getSourcePage() == 2) {
                                activity.goToPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
                            } else {
                                if (LoginFlow.getInstance().getLoginAction() == 0) {
                                    activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                    });
                }
            });
        } else if (result.newUser == 0 && result.toBind == 0) {
            showPhoneChoiceDialog();
        } else if (result.newUser == 0 && result.toBind == 1) {
            // Login state is captured before the request so the reply chooses between finishing
            // and the set-password page by the state at call time.
            final boolean cacheLoginState = PassportManager.isLogin();
            RegisterManager.getInstance().verifyOldPhoneWithCode(areaCode, phoneNumber, authCode, new BaseVerifyCallback() {

                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    PassportHelper.hideSoftInput(activity);
                    activity.dismissLoading();
                    if (cacheLoginState) {
                        PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_my_account_bind_success);
                        activity.finish();
                    } else {
                        // A user not logged in goes on to set a password, carrying area, phone and
                        // the accepted authCode.
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", areaCode);
                        bundle.putString("phoneNumber", phoneNumber);
                        bundle.putString("authCode", authCode);
                        activity.startPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_SETPWD.ordinal(), true, bundle);
                    }
                }
            });
        }
    }

    /**
     * Offers three actions for a number already tied to an account, built from the verify result's
     * name and account type, plus a cancel button that finishes the activity.
     */
    private void showPhoneChoiceDialog() {
        activity.dismissLoading();
        final String accountType = LoginFlow.getInstance().getVerifyPhoneResult().accountType;
        final String name = LoginFlow.getInstance().getVerifyPhoneResult().name;
        ConfirmDialog.showVerificationDialog(activity,
                String.format(getString(R.string.psdk_verification_phone_choice_text), name),
                String.format(getString(R.string.psdk_verification_phone_choice_btn1), accountType, name), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each choice shows loading before its request; BaseVerifyCallback hides
                        // it on failure or cancel.
                        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
                        RegisterManager.getInstance().verifyOldPhoneWithCode(areaCode, phoneNumber, authCode, new BaseVerifyCallback() {

                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                activity.dismissLoading();
                                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_login_success);
                                activity.finish();
                            }
                        });
                    }
                }, String.format(getString(R.string.psdk_verification_phone_choice_btn2), name), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
                        RegisterManager.getInstance().changePhoneWithCode(areaCode, phoneNumber, authCode, new BaseVerifyCallback() {

                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                activity.dismissLoading();
                                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_login_success);
                                activity.finish();
                            }
                        });
                    }
                }, getString(R.string.psdk_verification_phone_choice_btn3), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
                        RegisterManager.getInstance().verifyNewPhoneWithCode(areaCode, phoneNumber, authCode, new BaseVerifyCallback() {

                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                PassportHelper.hideSoftInput(activity);
                                activity.dismissLoading();
                                // After the new-phone check succeeds, a confirm dialog asks once
                                // more; only OK clears verify mode and shows the exit dialog.
                                ConfirmDialog.createConfirmDialog(activity, String.format(getString(R.string.psdk_verification_phone_choice_confirm), accountType),
                                        getString(R.string.psdk_btn_cancel), null,
                                        getString(R.string.psdk_btn_OK), new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                LoginFlow.getInstance().setVerifyMode(false);
                                                ConfirmDialog.showExitDialog(activity, getString(R.string.psdk_verification_phone_comple_text1), new OnDismissListener() {

                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        if (LoginFlow.getInstance().getSourcePage() == 2) {
                                                            activity.goToPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
                                                        } else {
                                                            if (LoginFlow.getInstance().getLoginAction() == 0) {
                                                                activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                                                            } else {
                                                                activity.finish();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }
                        });
                    }
                }, isSpecialPlug(), getString(R.string.psdk_btn_cancel), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
    }

    private boolean isSpecialPlug() {
        // True only when the plug equals one of two fixed values; equals is called on the literal,
        // so a null plug gives false.
        String fromPlug = LoginFlow.getInstance().getPlug();
        return "208".equals(fromPlug) || "218".equals(fromPlug);
    }

    private void goToEditInfo() {
        PassportHelper.hideSoftInput(activity);
        // Opens the multi edit-info activity and then finishes this one.
        Intent intent = new Intent(activity, MultiEditInfoActivity.class);
        startActivity(intent);
        activity.finish();
    }

    /**
     * 手机号登录
     */
    private void loginByPhoneVerify() {
        // Logs in with the entered code; onSuccess records the login way and type before the
        // isAdded check, so they are stored even if the page is gone.
        Pingback2.sendPageWithSeat("", "");
        RegisterManager.getInstance().loginByPhoneCode(areaCode, phoneNumber, authCode, new AuthCallback() {

            @Override
            public void onSuccess() {
                LoginPreferences.setLastLoginWay("LoginByPhoneUI");
                LoginManager.getInstance().setLoginType(0);
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                goToNextPage();
                Pingback2.sendPage("");
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                Pingback2.sendClick(getRpage(), code);
                // A failed login shows a toast and resets the boxes at once; a cancel in onCancel
                // shows the network dialog instead.
                showVerifyFailToast(msg, code);
            }

            @Override
            public void onCancel() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                Pingback2.sendPageWithSeat("", getRpage());
                showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * 校验短信验证码
     */
    private void verifySmsCode() {
        // One callback serves both back ends; onSuccess leaves the loading view for
        // handleNextAction to hide, which only some of its routes do.
        AuthCallback verifySmsCb = new AuthCallback() {

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                verifyHandler.sendEmptyMessage(2);
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_my_account_vcode_success);
                handleNextAction(pageAction);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), code);
                verifyHandler.sendEmptyMessage(2);
                showVerifyFailDialog(msg, code);
            }

            @Override
            public void onCancel() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("", getRpage());
                verifyHandler.sendEmptyMessage(2);
                showVerifyFailToast(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        };
        // In second-check mode only authCode is sent to verifyInspectCode; otherwise area, code,
        // phone and business type go to verifyPhoneAuthCode.
        if (isInspectFlag) {
            PassportApi.verifyInspectCode(authCode, verifySmsCb);
        } else {
            RegisterManager.getInstance().verifyPhoneAuthCode(areaCode, authCode, phoneNumber, getBizType(),
                    verifySmsCb);
        }
    }

    /**
     * 验证短信验证码成功，做下一步动作
     */
    private void handleNextAction(int pageAction) {
        // Receives pageAction after a successful code check; unlisted actions, 0 among them, bind
        // the phone number without verification.
        switch (pageAction) {
            case 6:
                if (isInspectFlag) {
                    InspectionHelper.goToInspectPage(activity, pageAction, phoneNumber, areaCode,
                            LoginFlow.getInstance().getVerifyToken(), false, getRpage());
                } else {
                    bindPhoneNumber(false);
                }
                break;
            case 7:
            case 2:
                if (isInspectFlag) {
                    // When coming from a second check, control moves to the second inspect page
                    // and returns before dismissLoading.
                    if (fromSecondInspect) {// 二次校验函数：第二次手机验证
                        InspectionHelper.goToSecondInspectPage(activity, phoneNumber, areaCode,
                                pageAction, false, getRpage());
                        return;
                    }
                    activity.dismissLoading();
                    if (pageAction == 7) {
                        goToChangePhoneInspect();
                    } else if (pageAction == 2) {
                        goToBindPhone();
                    }
                } else {
                    bindPhoneNumber(false);
                }
                break;
            case 8:
            case 11:
                activity.dismissLoading();
                // In second-check mode the password page gets the inspect flag, action and phone;
                // otherwise inspect mode is cleared and the page opens with no bundle.
                if (isInspectFlag) {
                    //找回密码前的二次校验
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_INSPECT_FLAG", true);
                    bundle.putInt("page_action_vcode", pageAction);
                    bundle.putString("phoneNumber", phoneNumber);
                    bundle.putString("areaCode", areaCode);
                    activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true, bundle);
                } else {
                    LoginFlow.getInstance().setInspectMode(false);
                    activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true, null);
                }
                break;
            case 9:
                handleVerifyPhoneResult();
                break;
            case 12: {
                // Loading is hidden before moving on, and the change-phone page is told this is
                // not a device-led change.
                activity.dismissLoading();
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", isInspectFlag);
                bundle.putBoolean("isMdeviceChangePhone", false);
                activity.pushPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
                break;
            }
            case 15:
            case 16:
            case 17:
                // Actions 15 to 17 hide loading and the keyboard, then move to the logout page
                // with the action number.
                activity.dismissLoading();
                PassportHelper.hideSoftInput(activity);
                goToLogoutPage(pageAction);
                break;
            default:
                bindPhoneNumber(false);
                break;
        }
    }

    private void goToChangePhoneInspect() {
        // The change-phone page is opened in second-check mode with action 7.
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        activity.pushPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
    }

    private void goToBindPhone() {
        // The bind page is shown in second-check mode with action 2.
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        activity.showPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    /**
     * 确认受信任的设备
     */
    private void confirmTrustDevice(final boolean isLoginProtect) {
        // Sets the trusted device with the code; on success verify type goes back to 0 so a later
        // action 9 does not repeat a device operation, and isLoginProtect chooses the trust-device
        // page or the account-protect page.
        MdeviceRequests.requestSetMdevice(authCode, areaCode, phoneNumber,
                new HttpCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        handleSuccess((Void) object);
                    }

                    public void handleSuccess(Void result) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        PassportHelper.hideSoftInput(activity);
                        MdeviceSession.getInstance().setVerifyType(0);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isNeedRefreshData", true);
                        if (isLoginProtect) {
                            activity.startPage(PhoneAccountActivity.UiId.TRUST_DEVICE.ordinal(), true, bundle);
                        } else {
                            activity.startPage(PhoneAccountActivity.UiId.ACCOUNT_PROTECT.ordinal(), true, bundle);
                        }
                    }

                    @Override
                    public void onError(Object object) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        verifyHandler.sendEmptyMessage(2);
                        // A String error is the server message and becomes a toast; any other
                        // object is treated as a network failure and gets the retry dialog.
                        if (object instanceof String) {
                            String msg = (String) object;
                            showVerifyFailToast(msg, null);
                            return;
                        }
                        Pingback2.sendPageWithSeat("", getRpage());
                        showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                });
    }

    /**
     * 验证手机号确认首选设备
     */
    private void verifyPrimaryDevice() {
        // Sends the same request as confirmTrustDevice, but success shows the primary-device
        // dialog instead of switching pages.
        MdeviceRequests.requestSetMdevice(authCode, areaCode, phoneNumber,
                new HttpCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        handleSuccess((Void) object);
                    }

                    public void handleSuccess(Void result) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        showPrimaryDeviceSuccess();
                    }

                    @Override
                    public void onError(Object object) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        verifyHandler.sendEmptyMessage(2);
                        if (object != null && object instanceof String) {
                            String msg = (String) object;
                            showVerifyFailToast(msg, null);
                        } else {
                            Pingback2.sendPageWithSeat("", getRpage());
                            showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);
                        }
                    }
                });
    }

    /**
     * 首选设备确认成功的提示框
     */
    private void showPrimaryDeviceSuccess() {
        String title;
        String text;
        // Device type "1" picks the edit texts here and, on dismiss, page_action_primary 11; other
        // types get the plain texts and 14.
        if ("1".equals(MdeviceSession.getInstance().getMdeviceType())) {
            title = getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
            text = getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = getString(R.string.psdk_account_primarydevice_setsuccuss);
            text = getString(R.string.psdk_account_primarydevice_setsuccusstext);
        }
        ConfirmDialog.showTitledDialog(activity, title, text, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("phoneNumber", phoneNumber);
                if ("1".equals(MdeviceSession.getInstance().getMdeviceType())) {
                    bundle.putInt("page_action_primary", 11);
                } else {
                    bundle.putInt("page_action_primary", 14);
                }
                activity.startPage(PhoneAccountActivity.UiId.PRIMARYDEVICE.ordinal(), true, bundle);
            }
        });
    }

    /**
     * 提交验证码，更换手机号
     */
    private void changePhoneNumber() {
        // Replaces the phone with the code; isMdeviceChangePhone also chooses page_action_vcode 1
        // or 2 for the logged-in page on success.
        RegisterManager.getInstance().replacePhone(isMdeviceChangePhone, authCode, areaCode, phoneNumber,
                new ExtendedAuthCallback() {

                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        PassportManager.getPreferenceStore().showToast(activity, getString(R.string.psdk_account_changephone_setsuccuss));
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", areaCode);
                        bundle.putString("phoneNumber", phoneNumber);
                        if (isMdeviceChangePhone) {
                            bundle.putInt("page_action_vcode", 1);
                        } else {
                            bundle.putInt("page_action_vcode", 2);
                        }
                        activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, bundle);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        verifyHandler.sendEmptyMessage(2);
                        Pingback2.sendClick(getRpage(), code);
                        // A code equal to the compared value shows a dialog whose dismiss opens
                        // the modify-phone page and finishes this activity; other codes fall to
                        // the toast reset.
                        if ("".equals(code)) {
                            ConfirmDialog.showDismissDialog(activity, msg, new OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Pingback2.sendPageWithSeat("", getRpage());
                                    PassportHelper.openModifyPhonePage(activity);
                                    activity.finish();
                                }
                            });
                        } else if ("".equals(code)) {
                            ConfirmDialog.showOkDialogSilently(activity, msg, null);
                        } else {
                            showVerifyFailToast(msg, code);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        Pingback2.sendPageWithSeat("", getRpage());
                        verifyHandler.sendEmptyMessage(2);
                        showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);
                    }

                    @Override
                    public void onComplete() {
                        activity.dismissLoading();
                        Pingback2.sendPageWithSeat("", getRpage());
                        PassportHelper.openCaptchaPage(activity, activity.getCurrentPage(), REQUEST_CODE_REPLACE_PHONE_NUM);
                    }
                });
    }

    /**
     * 图形验证码验证成功后，更换号码
     */
    private void changePhoneWithCaptcha(String token) {
        // Every outcome returns to the logged-in page; only the toast differs, showing success,
        // the server message or the network tip.
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        RegisterManager.getInstance().sendReplacePhoneCaptcha(areaCode, phoneNumber, token, new AuthCallback() {

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_account_changephone_setsuccuss);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), code);
                activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
                PassportManager.getPreferenceStore().showToast(activity, msg);
            }

            @Override
            public void onCancel() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("", getRpage());
                activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * 手机号登录
     */
    private void loginBySms() {
        // Step one of SMS login: setFieldState receives the auth cookie and new-user flag, and
        // loginWithAuthCookie completes the login, so loading stays on until that second call
        // replies.
        PassportManager.loginBySmsCode(getBizType(), areaCode, phoneNumber, authCode, new ValidationView() {
            @Override
            public void setFieldState(String authcookie, boolean isNewUser) {
                // An existing user on action 1 sends the already-registered pingback before the
                // cookie is exchanged.
                if ((pageAction == 1) && !isNewUser) {
                    Pingback2.sendPage("ar_alreadyreg");
                }
                loginWithAuthCookie(authcookie, isNewUser);
            }

            @Override
            public void showError(String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                // Every string starts with the empty prefix, so any non-empty msg takes the dialog
                // branch, showing the text after the first '#', e.g. "A#B" shows "B"; a msg
                // without '#' gives index -1 and is shown whole.
                if (!TextUtils.isEmpty(msg) && msg.startsWith("")) {
                    int dialogStartIndex = msg.indexOf("#");
                    ConfirmDialog.showOkDialogSilently(activity, msg.substring(dialogStartIndex + 1), null);
                } else {
                    showVerifyFailToast(msg, null);
                }

            }

            @Override
            public void showHint(String errMsg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                // A hint message gets the dedicated confirm dialog with this page's pingback name.
                ConfirmDialog.showQrLoginConfirmDialog(activity, errMsg, getRpage());
            }

            @Override
            public void clearInput() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                Pingback2.sendPageWithSeat("", getRpage());
                showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);// 网络失败confirm框
            }
        });
    }

    /**
     * Step two of SMS login: exchanges the auth cookie for a session, then either finishes
     * registration or hands off to the multi-account check of the base class.
     */
    private void loginWithAuthCookie(String authcookie, final boolean isNewUser) {
        PassportManager.loginByAuthCookie(areaCode, phoneNumber, authcookie, new AuthCallback() {
            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                Pingback2.sendClick(getRpage(), code);
                showVerifyFailDialog(msg, code);
            }

            @Override
            public void onSuccess() {
                // The last login way is stored before the isAdded check, so it is recorded even if
                // the page is gone.
                if (pageAction == 4
                        || pageAction == 5) {
                    LoginPreferences.setLastLoginWay("LoginBySMSUI");
                    Pingback2.sendPage("");
                }
                if (pageAction == 1) {
                    LoginPreferences.setLastLoginWay("LoginBySMSUI");
                }
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                if (!isNewUser && (pageAction == 1 || pageAction == 4)) {
                    PassportManager.getPreferenceStore().showToast(activity, getString(R.string.psdk_login_success));
                }
                // A new user on action 1 goes to edit info only when login state is valid and the
                // UI config supports editing; otherwise a register toast shows and the activity
                // finishes.
                if (pageAction == 1 && isNewUser) {
                    Pingback2.sendPage("");
                    if (!EditInfoUtils.isLoginStateValid() || !PassportManager.getUiConfig().isEditInfoSupported()) {
                        PassportHelper.hideSoftInput(activity);
                        PassportManager.getPreferenceStore().showToast(activity, getString(R.string.psdk_phone_my_account_reg_success));
                        activity.finish();
                    } else {
                        goToEditInfo();
                    }
                } else {
                    PassportHelper.hideSoftInput(activity);
                    startMultiAccountCheck();
                }
            }

            @Override
            public void onCancel() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                Pingback2.sendPageWithSeat("", getRpage());
                showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    @Override
    protected void continueLogin() {
        FingerLoginHelper.onLoginFinished((Activity) activity);
    }

    private void bindPhoneNumber(final boolean isVerification) {
        // isVerification is true only from handleVerifyPhoneResult; all other callers pass false.
        RegisterManager.getInstance().bindPhoneNumber(isVerification, areaCode, phoneNumber, authCode, "", new AuthCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                PassportHelper.hideSoftInput(activity);
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_phone_my_account_bind_success);
                goToNextPage();
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), code);
                PassportHelper.hideSoftInput(activity);
                verifyHandler.sendEmptyMessage(2);
                // A code equal to the compared value gets a plain OK dialog; other codes get
                // showVerifyFailDialog, which also resets the boxes.
                if ("".equals(code)) {
                    ConfirmDialog.showOkDialogSilently(activity, msg, null);
                } else {
                    showVerifyFailDialog(msg, code);
                }
            }

            @Override
            public void onCancel() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                PassportHelper.hideSoftInput(activity);
                verifyHandler.sendEmptyMessage(2);
                Pingback2.sendPageWithSeat("", getRpage());
                showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    private void goToNextPage() {
        // Source page 2 returns to edit info; otherwise login action 0 opens the logged-in page
        // and any other value finishes the activity.
        PassportHelper.hideSoftInput(activity);
        if (LoginFlow.getInstance().getSourcePage() == 2) {
            activity.goToPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
        } else {
            if (LoginFlow.getInstance().getLoginAction() == 0) {
                activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
            } else {
                activity.finish();
            }
        }
    }

    private void requestVcode() {
        // If an image dialog already exists it is shown again and no SMS request is sent; the
        // image code entered there then goes through submit.
        if (vcodeDialog != null) {
            vcodeDialog.show(activity.getSupportFragmentManager(), PAGE_TAG);
            return;
        }
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        verifyHandler.sendEmptyMessage(1);
        // Second-check mode sends through PassportApi with the two inspect tokens and gets its
        // reply in inspectCallback; otherwise RegisterManager sends with the business type and
        // replies to smsCallback.
        if (isInspectFlag) {
            PassportApi.sendSmsCode(phoneNumber, RegisterManager.getInstance().getInspectToken1(),
                    RegisterManager.getInstance().getInspectHelpToken(),
                    areaCode, inspectCallback);
        } else {
            RegisterManager.getInstance().sendPhoneAuthCode(getBizType(), phoneNumber, areaCode, smsCallback);
        }
    }

    @Override
    public void submit(String vcode) {
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        verifyHandler.sendEmptyMessage(1);
        RegisterManager.getInstance().sendPhoneAuthCodeFull(getBizType(), phoneNumber, areaCode, vcode, null,
                smsCallback);
    }

    private int getBizType() {
        // The business type sent with SMS requests is derived from pageAction by
        // PageAction.mapPageActionToType.
        return PageAction.mapPageActionToType(pageAction);
    }

    private void readArguments() {
        Object obj = activity.getExtraData();
        // Without Bundle extras the fields keep their defaults, so pageAction stays 0 and areaCode
        // stays empty.
        if (obj == null || !(obj instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) obj;
        phoneNumber = bundle.getString("phoneNumber", "");
        areaCode = bundle.getString("areaCode", "");
        // areaName has no default here, so a missing key leaves it null.
        areaName = bundle.getString("areaName");
        isInspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG", false);
        isBaseLine = bundle.getBoolean("isBaseLine", false);
        isMdeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone", false);
        pageAction = bundle.getInt("page_action_vcode");
        fromSecondInspect = bundle.getBoolean("from_second_inspect");
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        // The pingback page name by action: 5, 4, 1 and 8 have fixed names and 3 an empty one; 9
        // depends on the LoginFlow verify kind; any other, e.g. 7, gives "bn_input_verification".
        return pageAction == 5 ? "resl_input_verification"
                : (pageAction == 4 ? "sl_input_verification"
                : (pageAction == 1 ? "input_verification"
                : (pageAction == 3 ? "" :
                (pageAction == 9 ?
                        (LoginFlow.getInstance().isOlVerify() ? "ol_verification_sms" : (LoginFlow.getInstance().isAlVerify() ? "al_verification_sms" : "input_verification_phone")) :
                        (pageAction == 8 ? "al_findpwd_input_verification" : "bn_input_verification")))));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set before initViews, which reads views from it.
        rootView = view;
        // Without saved state the fields come from the activity's extra data; after a restore they
        // come from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            readArguments();
        } else {
            // 从savedInstanceState恢复数据
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            isBaseLine = savedInstanceState.getBoolean("isBaseLine");
            isMdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            pageAction = savedInstanceState.getInt("page_action_vcode");
            isInspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
        }
        // initViews must run before restoreState and showKeyboardDelayed, which both use
        // layoutHolder.
        initViews();
        restoreState(savedInstanceState);
        showKeyboardDelayed();
        afterViewCreated();
    }

    private void showKeyboardDelayed() {
        // The keyboard is raised 100 ms later on the current box, posted through that box's view.
        layoutHolder.getCurrentEditText().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 弹出键盘
                PassportHelper.showSoftInput(layoutHolder.getCurrentEditText(), activity);
            }
        }, 100);
    }

    /**
     * 返回键时弹框确认是否离开当前页
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Every back press sends a pingback; only the first, while backPressed is false, is held
        // for the leave dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendPageWithSeat("", getRpage());
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && !backPressed) {// 仅仅处理返回事件
            // When not added, back is still consumed but no dialog is shown.
            if (!isAdded()) {
                return true;
            }
            ConfirmDialog.createConfirmDialog(activity, activity.getString(R.string.psdk_get_verify_code_back_tip),
                    getString(R.string.psdk_no_wait), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPageWithSeat("", getRpage());
                            // Choosing not to wait sets backPressed before handleBack, so this
                            // method returns false for that back event; errors from handleBack are
                            // only logged.
                            backPressed = true;
                            try {
                                activity.handleBack();
                            } catch (Exception e) {
                                LogBuffer.logFormat(PAGE_TAG, "sendBackKey:%s", e.getMessage());
                            }
                        }
                    }, getString(R.string.psdk_wait_again), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPageWithSeat("", getRpage());
                        }
                    });
            // Returning true consumes this back press while the dialog shows.
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful captcha continues the phone change with its token, null when no data came
        // back; any other result for that request returns to the logged-in page with a failure
        // toast.
        if (requestCode == REQUEST_CODE_REPLACE_PHONE_NUM && resultCode == Activity.RESULT_OK) {
            String token = null;
            if (data != null) {
                token = data.getStringExtra("token");
            }
            changePhoneWithCaptcha(token);
        } else if (requestCode == REQUEST_CODE_REPLACE_PHONE_NUM) {
            activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_account_changephone_setfail);
        } else if (requestCode == REQUEST_CODE_TO_SLIDE_VERIFICTION && resultCode == Activity.RESULT_OK) {
            activity.showLoading(activity.getString(R.string.psdk_loading_wait));
            verifyHandler.sendEmptyMessage(1);
            String token = null;
            if (data != null) {
                token = data.getStringExtra("token");
            }
            RegisterManager.getInstance().sendPhoneAuthCodeWithSlide(getBizType(), phoneNumber, areaCode, token, smsCallback);
        }
    }

    public void setVerifyCode(String vCode) {
        // Hands a full code string to the holder to fill the boxes.
        layoutHolder.fillCode(vCode);
    }

    private boolean isSmsLimitAction() {
        // Actions 2, 3, 4 and 5 get the limit dialog when sending is limited and a dialog in
        // showSmsDelayTips.
        return pageAction == 4
                || pageAction == 5
                || pageAction == 3
                || pageAction == 2;
    }

    /**
     * 共用的失败和网络错误处理
     */
    private abstract class BaseVerifyCallback implements AuthCallback {

        @Override
        public void onFailed(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            PassportHelper.hideSoftInput(activity);
            Pingback2.sendClick(getRpage(), code);
            verifyHandler.sendEmptyMessage(2);
            // Failure shows the server message with its code; onCancel uses the network tip with a
            // null code, which skips the click pingback.
            showVerifyFailDialog(msg, code);
        }

        @Override
        public void onCancel() {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            PassportHelper.hideSoftInput(activity);
            verifyHandler.sendEmptyMessage(2);
            Pingback2.sendPageWithSeat("", getRpage());
            showVerifyFailDialog(getString(R.string.psdk_tips_network_fail_and_try), null);
        }
    }

    /**
     * 离线设备
     */
    private void offlineDevice() {
        // Takes the current device offline; on success verify type returns to 0, and when a device
        // list is cached the device is removed from it so the next page need not refresh,
        // otherwise a refresh is requested.
        MdeviceRequests.requestKickDevice(new AuthCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoading();
                PassportHelper.hideSoftInput(activity);
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_offline_device_success);
                MdeviceSession.getInstance().setVerifyType(0);
                Bundle bundle = new Bundle();
                OnlineDeviceInfo onlineDeviceInfo = MdeviceSession.getInstance().getOnlineDeviceInfo();
                if (onlineDeviceInfo != null) {
                    onlineDeviceInfo.devices.remove(MdeviceSession.getInstance().getCurrentDevice());
                    bundle.putBoolean("isNeedRefreshData", false);
                } else {
                    bundle.putBoolean("isNeedRefreshData", true);
                }
                activity.startPage(PhoneAccountActivity.UiId.ACCOUNT_PROTECT.ordinal(), true, bundle);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                showVerifyFailToast(msg, code);
            }

            @Override
            public void onCancel() {
                // This cancel branch, like onSuccess above, has no isAdded check.
                activity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }, MdeviceSession.getInstance().getCurrentDevice(), phoneNumber, authCode, "1",
                String.valueOf(PageAction.mapPageActionToType(pageAction)));
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {
        // Deletes a trusted device with the same pattern: verify type resets to 0 and the cached
        // trust list, if present, loses the current device so the trust page can skip a refresh.
        MdeviceRequests.requestDeleteTrustDevice(new AuthCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoading();
                PassportHelper.hideSoftInput(activity);
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_delete_device_success);
                MdeviceSession.getInstance().setVerifyType(0);
                Bundle bundle = new Bundle();
                OnlineDeviceInfo trustDevices = MdeviceSession.getInstance().getTrustDevices();
                if (trustDevices != null) {
                    trustDevices.devices.remove(MdeviceSession.getInstance().getCurrentDevice());
                    bundle.putBoolean("isNeedRefreshData", false);
                } else {
                    bundle.putBoolean("isNeedRefreshData", true);
                }
                activity.startPage(PhoneAccountActivity.UiId.TRUST_DEVICE.ordinal(), true, bundle);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                verifyHandler.sendEmptyMessage(2);
                showVerifyFailToast(msg, code);
            }

            @Override
            public void onCancel() {
                activity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }, MdeviceSession.getInstance().getCurrentDevice(), phoneNumber, authCode, "1",
                String.valueOf(PageAction.mapPageActionToType(pageAction)));
    }

    private void loginWithOtherAccount() {
        // Two steps: log in to the selected account with its token and the code to get an auth
        // cookie, then exchange that cookie for the session.
        final MultiAccountPresenter presenter = new MultiAccountPresenter();
        MultiAccountResult.Account multiAccount = LoginFlow.getInstance().getSelectedAccount();
        presenter.loginWithPhone(multiAccount.token, authCode, areaCode, phoneNumber, new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                // Verify type resets to 0 as soon as the first step succeeds, before the cookie
                // exchange.
                MdeviceSession.getInstance().setVerifyType(0);
                // The success object is taken as the auth cookie string.
                String authCookie = (String) object;
                presenter.exchangeAuthCookie(authCookie, new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        activity.dismissLoading();
                        MultiAccountResult.Account account = LoginFlow.getInstance().getSelectedAccount();
                        // A null selected account gives an empty name in the login toast.
                        String loginTip = String.format(getString(R.string.psdk_use_account_login), account != null ? account.name : "");
                        PassportManager.getPreferenceStore().showToast(activity, loginTip);
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        activity.dismissLoading();
                        verifyHandler.sendEmptyMessage(2);
                        showVerifyFailDialog(msg, code);
                    }

                    @Override
                    public void onCancel() {
                        activity.dismissLoading();
                        PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
            }

            @Override
            public void onError(Object object) {
                // A non-null error object is taken as the message string and shown by the toast
                // reset; a null one gets the network tip toast.
                if (object != null) {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    verifyHandler.sendEmptyMessage(2);
                    String errorMsg = (String) object;
                    showVerifyFailToast(errorMsg, null);
                } else {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }
}
