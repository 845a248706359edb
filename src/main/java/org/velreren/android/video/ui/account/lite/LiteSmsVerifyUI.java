/*
 * Runs the bottom-sheet step where a user types an SMS code sent to a phone number and submits it
 * for login, fingerprint setup, or phone verification and binding. onCreateDialog reads the phone,
 * area code and page action from the arguments, builds the views, then restores saved state and
 * starts the resend countdown. Submitting joins the typed digits and picks a request by page
 * action. Each request's callback dismisses the shared loading dialog, stops the countdown on
 * failure and clears the digits through showErrorAndReset. A slide captcha result comes back
 * through onActivityResult and triggers a resend that carries its token.
 */
package org.velreren.android.video.ui.account.lite;

import com.iqiyi.passportsdk.utils.StringUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RegisterView;
import com.iqiyi.passportsdk.register.ValidationView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.LoadingProgressDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.verify.SmsCountdownHandler;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class LiteSmsVerifyUI extends LiteBaseFragment implements SmsCodeUI, SmsCountdownHandler.CountdownListener {

	/**
	 * Request code for the captcha page; onActivityResult acts only on a result with this code.
	 */
	private static final int SLIDE_REQUET_CODE_GETSMS = 1505;
	private String phoneNumber;
	/**
	 * Filled in onCancel from the typed digits and reused by every verify, bind and login request
	 * that follows.
	 */
	private String verifyCode;
	SmsCodeViewHolder views;
	private View rootView = null;
	private LoadingProgressDialog loadingDialog;
	/**
	 * Starts empty rather than null, and readArguments falls back to "" when the key is missing.
	 */
	private String areaCode = "";
	/**
	 * Picks the submit path in onCancel, the pingback label in getPingbackRseat, and whether
	 * over-limit offers a switch; it is 0 when the argument is absent.
	 */
	private int pageAction;
	// message 1 runs the resend countdown, message 2 stops it
	private SmsCountdownHandler verifyPresenter = new SmsCountdownHandler(this);
    /**
     * Set only from a captcha result, and sent only by the slide variant of the code request.
     */
    private String captchaToken;
	private final static String REEAT_PSPRT_TIMEOUT = "psprt_timeout";
    /**
     * Callback for sending a code. Each method is one outcome of the send request: onSuccess
     * means the code was sent, onFailed is a server error, onNetworkError is a timeout,
     * onSendLimited is the over-limit case and onNeedSlideVerify means a slide captcha is needed.
     * Every path dismisses the loading dialog, and only runs while the fragment is still attached.
     */
    private RegisterView sendCodeCallback = new RegisterView() {
        @Override
        public void onSuccess() {
            if (isAdded()) {
                onFinish();
                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_phone_email_register_vcodesuccess);
                // Moves input back to the first box before the keyboard opens, so the new code is
                // typed from the start.
                views.currentIndex = 0;
                showKeyboard(views.getCurrentEditText());
                for (TextView text : views.codeEdits) {
                    text.setText(null);
                }
            }
        }
        @Override
        public void onFailed(String errorCode, String errorMsg) {
            Pingback2.sendLiteClick(getPingbackRseat(), new String[]{errorCode});
            if (isAdded()) {
                onFinish();
                verifyPresenter.sendEmptyMessage(2);
                PassportManager.getPreferenceStore().showToast(accountActivity, errorMsg);
            }
        }
        @Override
        public void onNetworkError() {
            if (isAdded()) {
                Pingback2.sendLiteClick(REEAT_PSPRT_TIMEOUT, getPingbackRseat());
                onFinish();
                verifyPresenter.sendEmptyMessage(2);
                PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_net_err);
            }
        }

        @Override
        public void onNeedImageVerify(String errorMsg) {
            if (isAdded()) {
                onFinish();
                PassportManager.getPreferenceStore().showToast(accountActivity, errorMsg);
            }
        }

        @Override
        public void onSendLimited() {
            if (isAdded()) {
                onFinish();
                // Only page actions 2 to 5 offer the confirm dialog; any other action just shows
                // the over-limit toast.
                if (canSwitchToManualLogin()) {
                    hideKeyboard(views.getCurrentEditText());
                    ConfirmDialog.createConfirmDialog(accountActivity, getString(AccountRes.String.psdk_sms_over_limit_tips), getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            },
                            getString(AccountRes.String.psdk_sms_btn_use_up),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirm button hands off to PhoneAccountActivity with
                                    // action 26 and the same phone, area code and page action,
                                    // then closes this activity. It is marked as a non-lite login
                                    // first.
                                    LoginFlow.getInstance().setLiteLogin(false);
                                    Intent intent = new Intent();
                                    intent.setClass(accountActivity, PhoneAccountActivity.class);
                                    intent.putExtra("actionid", 26);
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    intent.putExtra("areaCode", areaCode);
                                    intent.putExtra("page_action_vcode", getPageType());
                                    accountActivity.startActivity(intent);
                                    accountActivity.finish();
                                }
                            });
                } else {
                    PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_sms_over_limit_tips);
                }
            }
        }

        @Override
        public void onNeedSlideVerify() {
            if (isAdded()) {
                onFinish();
                // The captcha page returns through onActivityResult with SLIDE_REQUET_CODE_GETSMS,
                // which resends the code with its token.
                PassportHelper.openCaptchaPage(accountActivity, LiteSmsVerifyUI.this, SLIDE_REQUET_CODE_GETSMS);
            }
        }
    };

    @Override
    public void onCountdown(int seconds) {
        // Shows the remaining seconds and keeps resend disabled; onCountdownFinished below
        // restores the label and enables it again.
        views.resendText.setText(accountActivity.getString(AccountRes.String.psdk_bind_phone_number_remain_counter, seconds));
        views.resendText.setEnabled(false);
    }

    @Override
    public void onCountdownFinished() {
        views.resendText.setText(AccountRes.String.psdk_bind_phone_number_get_verify_code);
        views.resendText.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SLIDE_REQUET_CODE_GETSMS && resultCode == Activity.RESULT_OK) {
            // Clears any earlier token first, so a result without a "token" extra sends null
            // instead of a stale value.
            captchaToken = null;
            if(data != null){
                captchaToken = data.getStringExtra("token");
            }
            requestVerifyCode(true);
        }
    }

    /**
     * Factory for the dialog; args should carry "phoneNumber", "areaCode" and "page_action_vcode",
     * which readArguments reads.
     */
    public static void show(FragmentManager fragmentManager, String tag, Bundle args) {
		LiteSmsVerifyUI fragment = new LiteSmsVerifyUI();
        fragment.setArguments(args);
        fragment.show(fragmentManager, tag);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued countdown messages so that no tick can update resendText after the view is
		// destroyed.
		verifyPresenter.removeMessages(1);
	}
	
	private void initViews() {
		this.views = new SmsCodeViewHolder(rootView, this);
        // Back goes to finishActivity when already logged in, otherwise to the SMS login page;
        // close below always finishes the activity.
        rootView.findViewById(AccountRes.Id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendLiteClick("psprt_back", (getPingbackRseat()));
                if (PassportManager.isLogin()) {
                    finishActivity();
                } else {
                    LiteSmsLoginUI.show(accountActivity);
                }
            }
        });
        rootView.findViewById(AccountRes.Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendLiteClick("psprt_close", getPingbackRseat());
                hideKeyboard(views.getCurrentEditText());
                accountActivity.finish();
            }
        });
	}

    /**
     * Shared by every failure path. It unlocks all code lines, empties the boxes and refocuses the
     * first one, then sets isClearing and posts clearRunnable 850 ms later.
     */
    public void showErrorAndReset(String errorMsg, String errorCode) {
        // errors will make codeLine states back to default
        views.pendingCode = null;
        for (View line : views.codeLines) {
            line.setEnabled(true);
            line.setSelected(true);
        }
        PassportManager.getPreferenceStore().showToast(accountActivity, errorMsg);
        views.currentIndex = 0;
        views.getCurrentEditText().requestFocus();
        for (TextView text : views.codeEdits) {
            text.setText(null);
        }
        views.isClearing = true;
        views.clearHandler.postDelayed(views.clearRunnable, 850);
    }

	private void restoreState(Bundle savedInstanceState) {
		// Saved values are used only when the arguments gave no phone number. Arguments therefore
		// win over saved state.
		if (TextUtils.isEmpty(phoneNumber) && savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
		}
		// Needs views to exist, so initViews must run before this; the number shown is masked by
		// DisplayFormatter.
		views.phoneText.setText(getFormattedPhone());
        // Starts the countdown on every dialog creation, because a code has already been sent
        // before this page opens.
        verifyPresenter.sendEmptyMessage(1);
		views.pendingCode = null;
	}

	private String getFormattedPhone() {
		return DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
	}

	/**
	 * Acts on the verify-phone result for page action 9. Pairs (newUser, toBind):
	 * (1,1) binds with cover, (1,0) binds, (0,0) changes the phone, (0,1) verifies the old phone.
	 * Any other pair does nothing after the success toast.
	 */
	private void dispatchVerifyResult() {
		VerifyPhoneResult result = LoginFlow.getInstance().getVerifyPhoneResult();
		// Each branch's request reuses the areaCode, phoneNumber and verifyCode already submitted;
		// VerifyCallback handles failure and timeout for the three RegisterManager calls.
		if (result.newUser == 1 && result.toBind == 1) {
			updateCoverState(true);
		} else if (result.newUser == 1 && result.toBind == 0) {
            RegisterManager.getInstance().bindPhoneWithCode(areaCode, phoneNumber, verifyCode, new VerifyCallback() {
                @Override
                public void onSuccess() {
                    Pingback2.sendLitePage("ol_verification_ok");
                    if (isAdded()) {
                        hideKeyboard(views.getCurrentEditText());
                        onFinish();
                        accountActivity.finish();
                    }
                }
            });
		} else if(result.newUser == 0 && result.toBind == 0){
            RegisterManager.getInstance().changePhoneWithCode(areaCode, phoneNumber, verifyCode, new VerifyCallback() {
                @Override
                public void onSuccess() {
                    Pingback2.sendLiteClick("login_account", getPingbackRseat());
                    if (isAdded()) {
                        hideKeyboard(views.getCurrentEditText());
                        onFinish();
                        accountActivity.finish();
                    }
                }
            });
		} else if (result.newUser == 0 && result.toBind == 1) {
			// Login state is captured before the request, so the bind-success toast depends on
			// whether the user was logged in when verification began.
			final boolean cacheLoginState = PassportManager.isLogin();
            RegisterManager.getInstance().verifyOldPhoneWithCode(areaCode, phoneNumber, verifyCode, new VerifyCallback() {
                @Override
                public void onSuccess() {
                    Pingback2.sendLitePage("ol_verification_setpwd");
                    if (isAdded()) {
                        hideKeyboard(views.getCurrentEditText());
                        onFinish();
                        if (cacheLoginState) PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_phone_my_account_bind_success);
                        accountActivity.finish();
                    }
                }
            });
		}
	}

    @Override public void showKeyboard(View view) {
        super.showKeyboard(view);
    }

    /**
     * Acts as the submit action. It shows loading, then joins each box's text in order; boxes
     * holding "1","2","3","4" give "1234", which is then routed by page action.
     */
    @Override
	public void onCancel() {
		Pingback2.sendLiteClick("iv_sent", getPingbackRseat());
		views.pendingCode = null;
		onLoginStart();
		verifyCode = "";
        for (EditText text : views.codeEdits)
            verifyCode += text.getText().toString();

        // Actions 1, 4 and 5 log in with the code; 13 turns on fingerprint login; 14 verifies
        // fingerprint using the stored finger result. Any other action, including 9, goes to
        // submitVerifyCode.
        switch (pageAction) {
            case 1:
            case 4:
            case 5:
                loginWithSmsCode();
                break;
            case 13:
                FingerLoginHelper.enableFingerBySms(accountActivity, verifyCode);
                break;
            case 14:
                FingerLoginHelper.verifyFingerBySms(accountActivity, RegisterManager.getInstance().getLoginFingerResult(), verifyCode);
                break;
            default:
                submitVerifyCode();
                break;
        }
	}

	@Override
	public void onResendClick() {
        requestVerifyCode(false);
	}

    /**
     * Page action 9 reports as "ol_verification_sms"; every other action reports as
     * "sl_input_verification".
     */
    final String getPingbackRseat() {
        if(pageAction == 9) {
            return "ol_verification_sms";
        }
        return "sl_input_verification";
    }


	private void submitVerifyCode() {
        RegisterManager.getInstance().verifyPhoneAuthCode(areaCode, verifyCode, phoneNumber, getSmsType(), new AuthCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    verifyPresenter.sendEmptyMessage(2);
                    PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_phone_my_account_vcode_success);
                    // Only page action 9 goes on to dispatchVerifyResult, whose callbacks dismiss
                    // the loading dialog and finish the activity.
                    if (pageAction == 9)
                        dispatchVerifyResult();
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Pingback2.sendLiteClick(getPingbackRseat(), new String[] {errorCode});
                if (isAdded()) {
                    onFinish();
                    verifyPresenter.sendEmptyMessage(2);
                    showErrorAndReset(errorMessage, errorCode);
                }
            }
            @Override
            public void onCancel() {
                if (isAdded()) {
                    Pingback2.sendLiteClick(REEAT_PSPRT_TIMEOUT, getPingbackRseat());
                    onFinish();
                    verifyPresenter.sendEmptyMessage(2);
                    showErrorAndReset(getString(AccountRes.String.psdk_net_err), null);
                }
            }
        });
	}

	private void loginWithSmsCode() {
        // Logging in takes two steps: this call returns an auth cookie through setFieldState, and
        // loginSuccess then logs in with that cookie.
        PassportManager.loginBySmsCode(getSmsType(), areaCode, phoneNumber, verifyCode, new ValidationView() {
            @Override
            public void setFieldState(String authcookie, boolean isNewUser) {
                loginSuccess(authcookie, isNewUser);
            }
            @Override
            public void showError(final String errorMsg) {
                if (isAdded()) {
                    onFinish();
                    verifyPresenter.sendEmptyMessage(2);
                    // For codes P00182 and P00180 the text after the first '#' goes into an OK
                    // dialog, and the typed digits are kept. With no '#', indexOf gives -1 and
                    // substring(0) shows the whole message.
                    if(!TextUtils.isEmpty(errorMsg) && (errorMsg.startsWith("P00182") || errorMsg.startsWith("P00180"))) {
                        int index = errorMsg.indexOf("#");
                        ConfirmDialog.showOkDialogSilently(accountActivity, errorMsg.substring(index + 1), null);
                    } else {
                        showErrorAndReset(errorMsg, null);
                    }
                }
            }
            @Override
            public void showHint(final String msg) {
                if (isAdded()) {
                    onFinish();
                    verifyPresenter.sendEmptyMessage(2);
                    ConfirmDialog.showQrLoginConfirmDialog(accountActivity, msg, getPingbackRseat());
                }
            }
            // This callback is treated as a timeout: it sends the timeout pingback and resets with
            // the network-error text.
            @Override
            public void clearInput() {
                if (isAdded()) {
                    onFinish();
                    Pingback2.sendLiteClick(REEAT_PSPRT_TIMEOUT, getPingbackRseat());
                    verifyPresenter.sendEmptyMessage(2);
                    showErrorAndReset(getString(AccountRes.String.psdk_net_err), null);
                }
            }
        });
	}

	private void loginSuccess(String authcookie, final boolean isNewUser) {
        PassportManager.loginByAuthCookie(areaCode, phoneNumber, authcookie, new AuthCallback() {
            @Override
            public void onFailed(String code, String msg) {
                Pingback2.sendLiteClick(getPingbackRseat(), new String[] {code});
                if (isAdded()) {
                    onFinish();
                    verifyPresenter.sendEmptyMessage(2);
                    showErrorAndReset(msg, code);
                }
            }
            @Override
            public void onSuccess() {
                // The pingback and the last-login-way record run even if the fragment is detached;
                // only the UI steps wait on isAdded.
                Pingback2.sendLitePage("mbasmslgnok");
                LoginPreferences.setLastLoginWay("LoginBySMSUI");
                if ( isAdded() ) {
                    hideKeyboard(views.getCurrentEditText());
                    onFinish();
                    // Every branch ends in goToFingerLogin. New users either get their guide flags
                    // reset, when EditInfoUtils.isAvailable, or see a registration-success toast.
                    if ( isNewUser ) {
                        if ( EditInfoUtils.isAvailable() ) {
                            SelfInfoHelper.resetGuideFlags(accountActivity);
                            goToFingerLogin();
                        } else {
                            PassportManager.getPreferenceStore().showToast(accountActivity, getString(AccountRes.String.psdk_phone_my_account_reg_success));
                            goToFingerLogin();
                        }
                    } else {
                        goToFingerLogin();
                    }
                }
            }
            @Override
            public void onCancel() {
                if (isAdded()) {
                    Pingback2.sendLiteClick(REEAT_PSPRT_TIMEOUT, getPingbackRseat());
                    onFinish();
                    verifyPresenter.sendEmptyMessage(2);
                    showErrorAndReset(getString(AccountRes.String.psdk_net_err), null);
                }
            }
        });
    }

    private void goToFingerLogin() {
        // Casts accountActivity to Activity, so the host must be an Activity subclass.
        FingerLoginHelper.onLoginFinished((Activity) accountActivity);
    }

	private void updateCoverState(boolean isVerification) {
        // isVerification is passed through unchanged, and the final string argument is always
        // empty here.
        RegisterManager.getInstance().bindPhoneNumber(isVerification, areaCode, phoneNumber, verifyCode, "", new AuthCallback() {
            @Override
            public void onSuccess() {
                Pingback2.sendLitePage("ol_verification_setpwd");
                if ( isAdded() ) {
                    hideKeyboard(views.getCurrentEditText());
                    onFinish();
                    PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_phone_my_account_bind_success);
                    accountActivity.finish();
                }
            }
            @Override
            public void onFailed(String code, String msg) {
                Pingback2.sendLiteClick(getPingbackRseat(), new String[] {code});
                if (isAdded()) {
                    onFinish();
                    hideKeyboard(views.getCurrentEditText());
                    verifyPresenter.sendEmptyMessage(2);
                    // P00183 shows the server message in an OK dialog and leaves the digits; other
                    // codes go through showErrorAndReset.
                    if ("P00183".equals(code)) {
                        ConfirmDialog.showOkDialogSilently(accountActivity, msg, null);
                    } else {
                        showErrorAndReset(msg, code);
                    }
                }
            }
            @Override
            public void onCancel() {
                if (isAdded()) {
                    Pingback2.sendLiteClick(REEAT_PSPRT_TIMEOUT, getPingbackRseat());
                    onFinish();
                    hideKeyboard(views.getCurrentEditText());
                    verifyPresenter.sendEmptyMessage(2);
                    showErrorAndReset(getString(AccountRes.String.psdk_net_err), null);
                }
            }
        });
	}

    private void requestVerifyCode(boolean useSlideCodeToReq) {
        // The countdown starts before the request, so resend is disabled at once. The failure
        // callbacks in sendCodeCallback send message 2 to stop it.
        onLoginStart();
        Pingback2.sendLiteClick("iv_resent", getPingbackRseat());
        verifyPresenter.sendEmptyMessage(1);
        // true only from onActivityResult after a captcha, so captchaToken goes with the request;
        // the resend button uses the plain request.
        if (useSlideCodeToReq) {
            RegisterManager.getInstance().sendPhoneAuthCodeWithSlide(getSmsType(), phoneNumber, areaCode, captchaToken, sendCodeCallback);
        } else {
            RegisterManager.getInstance().sendPhoneAuthCode(getSmsType(), phoneNumber, areaCode, sendCodeCallback);
        }
    }

	@Override
	protected int getPageType() {
		return pageAction;
	}

	@Override
	protected void onLoginStart() {
		// Builds the dialog once and reuses it on later calls. Any exception is only logged, so
		// the caller's request still runs without a dialog shown.
		final String message = accountActivity.getString(AccountRes.String.psdk_loading_wait);
		try{
			if (loadingDialog == null){
				loadingDialog = new LoadingProgressDialog(accountActivity);
				loadingDialog.getWindow().setGravity(Gravity.CENTER);
				loadingDialog.setMessage(message);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setLoginStyle(true);
			}
			if (!StringUtils.isEmpty(message)) {
				loadingDialog.setTips(message);
			}
			loadingDialog.show();
		}catch(Exception e){
			LogBuffer.log("showLoading", e.toString());
		}
	}

	@Override
	protected void onFinish() {
		// Null-safe because failure callbacks can run when onLoginStart never managed to build the
		// dialog.
		if (loadingDialog != null) loadingDialog.dismiss();
	}

	@Override
	protected void onCloseRequested() {
		Pingback2.sendLiteClick("psprt_back", getPingbackRseat());
		// While the keyboard is open, a close only hides it; a second close then leaves the page
		// as the back button does.
		if (isKeyboardShowing) {
			hideKeyboard(views.getCurrentEditText());
		}else{
			if (PassportManager.isLogin()) {
				finishActivity();
			} else {
				LiteSmsLoginUI.show(accountActivity);
			}
		}
	}

	/**
	 * Page actions 2, 3, 4 and 5 may switch to the full-page flow when SMS sending is over the
	 * limit.
	 */
	private boolean canSwitchToManualLogin() {
		return pageAction == 4
				|| pageAction == 5
				|| pageAction == 3
				|| pageAction == 2;
	}

	private void readArguments() {
		Bundle bundle = getArguments();
        // With no bundle, phoneNumber stays null and pageAction stays 0, which routes submit to
        // submitVerifyCode.
        if(bundle != null) {
            phoneNumber = bundle.getString("phoneNumber", "");
            areaCode = bundle.getString("areaCode", "");
            pageAction = bundle.getInt("page_action_vcode");
        }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Order matters: the arguments and views must exist before restoreState fills the phone
		// text and starts the countdown.
		rootView = View.inflate(accountActivity, AccountRes.Layout.psdk_lite_verify_sms, null);
		readArguments();
		initViews();
		restoreState(savedInstanceState);
		ThemeHelper.applyThemeToActivity(accountActivity);
		Pingback2.sendLitePage(getPingbackRseat());
		return createBottomDialog(rootView);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the keyboard on the current box each time the fragment resumes.
        showKeyboard(views.getCurrentEditText());
    }

	public void fillVerifyCode(String verifyCode) {
        // Passes the whole code string to the view holder, which fills the boxes.
        views.fillCode(verifyCode);
	}

	/**
	 * Gives the three dispatchVerifyResult requests shared failure and timeout handling;
	 * subclasses supply only onSuccess. Unlike submitVerifyCode's callback, this one also hides
	 * the keyboard.
	 */
	abstract class VerifyCallback implements AuthCallback {
        @Override
        public void onFailed(String errorCode, String errorMessage) {
            Pingback2.sendLiteClick(getPingbackRseat(), new String[] {errorCode});
            if (isAdded()) {
                onFinish();
                hideKeyboard(views.getCurrentEditText());
                verifyPresenter.sendEmptyMessage(2);
                showErrorAndReset(errorMessage, errorCode);
            }
        }

        @Override
        public void onCancel() {
            if (isAdded()) {
                Pingback2.sendLiteClick(REEAT_PSPRT_TIMEOUT, getPingbackRseat());
                onFinish();
                hideKeyboard(views.getCurrentEditText());
                verifyPresenter.sendEmptyMessage(2);
                showErrorAndReset(getString(AccountRes.String.psdk_net_err), null);
            }
        }
    }
}
