/*
 * Abstract password-login screen. Subclasses supply the area code, area name and phone number.
 * This class reads the password field and hands all of them to a PwdLoginPresenter. The presenter
 * reports back through the PwdLoginContract.IView callbacks below, which show loading, toasts and
 * dialogs, or route to SMS, register, verification and modify-password pages on the hosting
 * PhoneAccountActivity. Call order matters: onAttach sets the activity, and onViewCreated then
 * creates the presenter before wiring the views. The lazily created vcodeDialog is shared state
 * that changes how later login clicks behave.
 */
package org.velreren.android.video.ui.account.login;

import com.iqiyi.passportsdk.utils.StringUtils;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.PwdLoginContract;
import com.iqiyi.passportsdk.login.PwdLoginPresenter;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;

public abstract class AbsPwdLoginUI extends AbsMultiAccountUI implements View.OnClickListener, PwdLoginContract.IView, VcodeEnterDialog.VcodeCallback {
	/**
	 * Request code for the slide-captcha page opened in onNeedSlideVerify; onActivityResult
	 * matches it to retry the login with the returned token.
	 */
	protected static final int REQUEST_CODE_TO_SLIDE_VERIFICTION = 2;

	protected TextView tvHelp;
	protected TextView tvLogin;
	protected EditText etPwd;
	protected ImageView imgDeleteBtn;

	/**
	 * Created in onViewCreated, so it is null until the view exists.
	 */
	private PwdLoginContract.IPresenter presenter;

	protected OtherWayView otherWayView;
	/**
	 * Null until the presenter first asks for a verification code. It is then kept and only
	 * dismissed, never cleared, so every later login click goes through the dialog.
	 */
	private VcodeEnterDialog vcodeDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a PhoneAccountActivity, otherwise this cast throws ClassCastException.
		this.activity = (PhoneAccountActivity) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.rootView = view;
		// The presenter is built before initViews so that click handlers wired there always find
		// it set.
		presenter = new PwdLoginPresenter(this);
		initViews();
		PassportManager.getClient().getPageLifecycle().onCreate(this.activity);
	}

	public void initViews() {
		otherWayView = (OtherWayView) rootView.findViewById(R.id.other_way_view);
		// The subclass's host fragment is handed to the alternative-login view.
		otherWayView.setFragment(getHostFragment());

		tvHelp = (TextView) rootView.findViewById(R.id.tv_help);
		tvLogin = (TextView) rootView.findViewById(R.id.tv_login);
		etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
		CheckBox cb_show_passwd = (CheckBox) rootView.findViewById(R.id.cb_show_passwd);
		TextView tv_forget_pwd = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
		imgDeleteBtn = (ImageView) rootView.findViewById(R.id.img_delete_b);

		tvLogin.setOnClickListener(this);
		if(PassportManager.getUiConfig().isHelpEnabled()){
			tvHelp.setOnClickListener(this);
		}else{
			// Help and forget-password share one divider, so disabling either entry hides it.
			rootView.findViewById(R.id.line_help).setVisibility(View.GONE);
			tvHelp.setVisibility(View.GONE);
		}
		if(PassportManager.getUiConfig().isShowForgetPwd()){
			tv_forget_pwd.setOnClickListener(this);
		}else{
			rootView.findViewById(R.id.line_help).setVisibility(View.GONE);
			tv_forget_pwd.setVisibility(View.GONE);
		}
		imgDeleteBtn.setOnClickListener(this);

		cb_show_passwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Pingback2.sendPageWithSeat("psprt_swvisi", getRpage());
					etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type can move the caret, so it is put back at the end of the
				// typed password.
				etPwd.setSelection(etPwd.length());
				LoginPreferences.setWordInputShown(isChecked);
			}
		});
		// The stored show-password choice is applied before setChecked. If it is true, setChecked
		// fires the listener above, which reapplies the same type, saves the same value again and
		// sends the psprt_swvisi pingback.
		boolean passwordShow = LoginPreferences.isWordInputShown();
		if (passwordShow) {
			etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		cb_show_passwd.setChecked(passwordShow);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.tv_login) {
			doLogin();
		} else if (i == R.id.tv_help) {
			Pingback2.sendPageWithSeat("psprt_help", getRpage());
			PassportManager.getClient().getPageRouter().openHelp(activity);
		} else if (i == R.id.tv_forget_pwd) {
			onForgetPwd();
		} else if (i == R.id.img_delete_b) {
			// Clears the password only; the phone number comes from the subclass and is untouched.
			etPwd.setText(null);
		}
	}

	private void doLogin() {
		Pingback2.sendPageWithSeat("login_btn", getRpage());
		// Once a verification-code dialog exists, the login button only reopens it, and the login
		// request then comes from submit with the code.
		if (vcodeDialog != null) {
			vcodeDialog.show(activity.getSupportFragmentManager(), getPageTag());
		} else {
			com.iqiyi.passportsdk.login.LoginFlow.getInstance().setAreaName(getAreaName());
			presenter.login(getAreaCode(), getPhoneNumber(), etPwd.getText().toString());
		}
		// Runs in both branches, so the keyboard is hidden whether the dialog opens or a request
		// starts.
		PassportHelper.hideSoftInput(activity);
	}

	@Override
	public void submit(String vcode) {
		Pingback2.sendPageWithSeat("login_btn", getRpage());
		com.iqiyi.passportsdk.login.LoginFlow.getInstance().setAreaName(getAreaName());
		presenter.loginWithVcode(getAreaCode(), getPhoneNumber(), etPwd.getText().toString(), vcode);
	}

	/**
	 * 密码错误次数过多提示弹窗
	 */
	private void showPwdWrongDialog(String msg, final String rpage) {
		// P00119 passes null and gets the default too-many-wrong-passwords text. P00125 passes the
		// server message. The rpage argument tags all three button pingbacks instead of getRpage.
		if (msg == null) {
			msg = activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_text);
		}
		ConfirmDialog.showThreeButtonDialog(activity, msg, activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn1),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Pingback2.sendPageWithSeat("psprt_go2sl", rpage);
						Bundle bundle = new Bundle();
						bundle.putString("areaCode", getAreaCode());
						bundle.putString("areaName", getAreaName());
						// The number is forwarded to the SMS page only when it is valid for the
						// area code, so an invalid entry leaves that field empty there.
						if (StringUtils.isPhoneNumberValid(getAreaCode(), getPhoneNumber()))
							bundle.putString("phoneNumber", getPhoneNumber());
						activity.showPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), bundle);
					}
				}, activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn2), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Pingback2.sendPageWithSeat("lost_pwd", rpage);
						onForgetPwd();
					}
				}, activity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Pingback2.sendPageWithSeat("psprt_cncl", rpage);
					}
				});
	}

	private void onForgetPwd() {
		Pingback2.sendPageWithSeat("psprt_findpwd", getRpage());
		PassportHelper.hideSoftInput(activity);
		String pageTag = getPageTag();
		// A String switch throws NullPointerException on null, so getPageTag must return a value
		// here. LoginByPhoneUI sets modify-password from-type 1 and every other tag sets 0; both
		// then open the same entrance page.
		switch (pageTag) {
		case "LoginByPhoneUI":
			MdeviceSession.getInstance().setModifyPwdCall(ModifyPwdCall.createFrom(1));
			gotoModifyPwd();
		    break;
		default:
			MdeviceSession.getInstance().setModifyPwdCall(ModifyPwdCall.createFrom(0));
			gotoModifyPwd();
		    break;
		}
	}

	private void gotoModifyPwd() {
		activity.goToPage(PhoneAccountActivity.UiId.MODIFY_PWD_ENTRANCE.ordinal());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the alternative-login view's queued callbacks once this fragment's view is torn
		// down.
		if (otherWayView != null) {
			otherWayView.cancelPendingCallbacks();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful captcha retries the login with the token. If no Intent comes back, the
		// token is null and the retry is still sent.
		if (requestCode == REQUEST_CODE_TO_SLIDE_VERIFICTION && resultCode == Activity.RESULT_OK) {
			String captchaToken = null;
			if (data != null) {
				captchaToken = data.getStringExtra("token");
			}
			presenter.loginWithCaptchaToken(getAreaCode(), getPhoneNumber(), etPwd.getText().toString(), captchaToken);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
			onLoginSuccess();
		}
		// Every result, including the two handled above, is also passed on to the
		// alternative-login view.
		if (otherWayView != null) {
			otherWayView.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void showLoginLoading() {
		// Presenter callbacks can arrive after the fragment is detached; the isAdded check skips
		// UI work then.
		if (isAdded()) {
			activity.showLoading(activity.getString(R.string.psdk_loading_login));
		}
	}

	@Override
	public void dismissLoginLoading() {
		if (isAdded()) {
			activity.dismissLoading();
		}
	}

	@Override
	public void onLoginNetworkError() {
		if (isAdded()) {
			if(vcodeDialog != null) {
				vcodeDialog.dismiss();
			}
			Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
			PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_network_fail_and_try);
		}
	}

	@Override
	public void onLoginSuccess() {
		// The last-login-way record, login type 0, the pingback and the external login callback
		// run even when the fragment is detached. Only the page routing below needs isAdded.
		String pageTag = getPageTag();
		LoginPreferences.setLastLoginWay(pageTag);
		LoginManager.getInstance().setLoginType(0);
		Pingback2.sendPage("mbapwdlgnok");
		LoginCallback loginCallback = LoginFlow.getInstance().getLoginCallback();
		if (loginCallback != null) {
			loginCallback.onLoginSuccess();
		}
		if (isAdded()) {
			if(vcodeDialog != null) {
				vcodeDialog.dismiss();
			}
			PassportHelper.hideSoftInput(activity);
			// Routing order: an insecure account is handled first, then a required phone binding
			// (H5 or native page per UI config), and otherwise the multi-account check.
			if (com.iqiyi.passportsdk.login.LoginFlow.getInstance().isInsecureAccount()) {
				checkMustChangePwd();
			} else if (PassportHelper.shouldBindPhone()) {
				if (PassportManager.getUiConfig().isBindPhoneH5()) {
					activity.startPage(PhoneAccountActivity.UiId.BIND_PHONE_H5.ordinal(), true, null);
				} else {
					activity.startPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
				}
			} else {
				startMultiAccountCheck();
			}
		}
	}

	private void checkMustChangePwd() {
		// For login actions 7, 17 and 30 the activity just finishes. Any other action shows the
		// must-change-password dialog: confirm opens the modify-password entrance with from-type
		// 5, and cancel finishes the activity.
		if (com.iqiyi.passportsdk.login.LoginFlow.getInstance().getLoginAction() != 7
				&& com.iqiyi.passportsdk.login.LoginFlow.getInstance().getLoginAction() != 17
				&& com.iqiyi.passportsdk.login.LoginFlow.getInstance().getLoginAction() != 30) {
			ConfirmDialog.showInsecureDialog(activity, getString(R.string.psdk_phone_my_account_mustchangepsw0),
					getString(R.string.psdk_phone_my_account_mustchangepsw), getString(R.string.psdk_phone_my_account_mustchangepsw1), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Pingback2.sendPageWithSeat("CoAttack_tip_chgpwd", "CoAttack_tip");
							MdeviceSession.getInstance().setModifyPwdCall(ModifyPwdCall.createFrom(5));
							activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
						}
					}, getString(R.string.psdk_phone_my_account_mustchangepsw3), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Pingback2.sendPageWithSeat("CoAttack_tip_cancel", "CoAttack_tip");
							activity.finish();
						}
					});
			// Sent after the dialog is requested, so the page pingback is recorded whether or not
			// a button is pressed.
			Pingback2.sendPage("CoAttack_tip");
		} else {
			activity.finish();
		}
	}

	@Override
	public void onLoginFailed(String code, String msg) {
		if (isAdded()) {
			// The dialog is dismissed but kept, so the next login click reopens it rather than
			// sending a plain request.
			if(vcodeDialog != null) {
				vcodeDialog.dismiss();
			}
			Pingback2.sendClick(getRpage(), code);
			// P00108 prompts registration only on the LoginByPhoneUI page. On other pages it falls
			// through to the generic toast. The register page gets the typed number and a flag
			// that this dialog was already shown.
			if ("P00108".equals(code) && "LoginByPhoneUI".equals(getPageTag())) {
				Pingback2.sendPage("al_noreg");
				ConfirmDialog.showRegisterProtocolDialog(activity, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Pingback2.sendPageWithSeat("psprt_go2reg", "al_noreg");
						Bundle bundle = new Bundle();
						bundle.putBoolean("isBaseLine", true);
						bundle.putString("areaCode", getAreaCode());
						bundle.putString("areaName", getAreaName());
						bundle.putBoolean("is_already_show_register_dialog", true);
						bundle.putString("phoneNumber", getPhoneNumber());
						activity.startPage(PhoneAccountActivity.UiId.REGISTER.ordinal(), true, bundle);
					}
				});
			} else if ("P00117".equals(code)) {
				Pingback2.sendPage("al_ronpwd");
				PassportManager.getPreferenceStore().showToast(activity, msg);
			} else if ("P00119".equals(code)) {
				Pingback2.sendPage("al_fgtpwd");
				showPwdWrongDialog(null, "al_fgtpwd");
			} else if ("P00125".equals(code)) {
				Pingback2.sendPage("al_fgtpwd");
				showPwdWrongDialog(msg, "al_fgtpwd");
			} else if("P00159".equals(code)) {
				Bundle bundle = new Bundle();
				bundle.putString("phoneNumber", getPhoneNumber());
				bundle.putString("areaCode", getAreaCode());
				bundle.putString("areaName", getAreaName());
				bundle.putBoolean("security", true);
				activity.showPage(PhoneAccountActivity.UiId.VERIFY_QR_CODE.ordinal(), bundle);
			} else {
				// Any other code is shown as message plus code, e.g. msg "wrong" and code "P00999"
				// give "wrong(P00999)".
				PassportManager.getPreferenceStore().showToast(activity, msg + "(" + code + ")");
			}
		}
	}

	@Override
	public void onNeedVerifyDevice() {
		if(isAdded()) {
			if(vcodeDialog != null) {
				vcodeDialog.dismiss();
			}
			Pingback2.sendPageWithSeat("psprt_P00801", getRpage());
			PassportHelper.hideSoftInput(activity);
			// The LoginFlow flag chooses between QR-code verification and the device-verification
			// page. The latter is told this is not primary-device setup.
			if(com.iqiyi.passportsdk.login.LoginFlow.getInstance().isVerifyByQrCode()) {
				activity.goToPage(PhoneAccountActivity.UiId.VERIFY_QR_CODE.ordinal());
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSetPrimaryDevice", false);
				activity.showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bundle);
			}
		}
	}

	@Override
	public void onNeedVerifyDeviceH5() {
		if(isAdded()) {
			if(vcodeDialog != null) {
				vcodeDialog.dismiss();
			}
			Pingback2.sendPageWithSeat("psprt_P00803", getRpage());
			PassportHelper.hideSoftInput(activity);
			activity.goToPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal());
		}
	}

	@Override
	public void onNeedVcode(String msg) {
		if(isAdded()) {
			Pingback2.sendPageWithSeat("psprt_P00107", getRpage());
			// The first request creates and shows the dialog. Later requests keep it and show the
			// error message inside it.
			if(vcodeDialog != null) {
				vcodeDialog.showError(msg);
			} else {
				vcodeDialog = VcodeEnterDialog.newInstance(getPageTag(), getRpage());
				vcodeDialog.show(activity.getSupportFragmentManager(), getPageTag());
			}
		}
	}

	@Override
	public void onShowQrLoginConfirm(String msg) {
		if(isAdded()) {
			if(vcodeDialog != null) {
				vcodeDialog.dismiss();
			}
			ConfirmDialog.showQrLoginConfirmDialog(activity, msg, getRpage());
		}
	}

	@Override
	public void onNeedVerifyPhone() {
		if(isAdded()) {
			if(vcodeDialog != null) {
				vcodeDialog.dismiss();
			}
			Pingback2.sendPageWithSeat("psprt_P00807", getRpage());
			PassportHelper.hideSoftInput(activity);
			// The phone-verification flag is set and the device flag cleared before the entrance
			// page opens.
			com.iqiyi.passportsdk.login.LoginFlow.getInstance().setVerifyDeviceFlag(false);
			com.iqiyi.passportsdk.login.LoginFlow.getInstance().setVerifyPhoneFlag(true);
			activity.goToPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
		}
	}

	@Override
	public void onNeedSlideVerify(String code) {
		Pingback2.sendClick(getRpage(), code);
		// The captcha page reports back through onActivityResult with
		// REQUEST_CODE_TO_SLIDE_VERIFICTION.
		PassportHelper.openCaptchaPage(activity, activity.getCurrentPage(), REQUEST_CODE_TO_SLIDE_VERIFICTION);
	}

	@Override
	public void onSystemPreserve(String code) {
		if(isAdded()) {
			// An informational dialog only: the OK listener has an empty body, and neither button
			// starts another step.
			ConfirmDialog.createOptionalRightDialog(activity, getString(R.string.psdk_verification_phone_entrance_title),
					getString(R.string.psdk_system_preserve), getString(R.string.psdk_phone_my_account_cancel),
					getString(R.string.psdk_btn_OK), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}, true);
		}
	}

	@Override
	protected void continueLogin() {
		// A from-type of 0 goes to the logged-in page. Any other value hands over to the fingerprint
		// login helper's after-login step (offer to turn fingerprint login on, close the screen).
		if (com.iqiyi.passportsdk.login.LoginFlow.getInstance().getLoginAction() == 0) {
			activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
		} else {
			FingerLoginHelper.onLoginFinished((Activity) activity);
		}
	}

	/**
	 * Handed to otherWayView in initViews.
	 */
	protected abstract Fragment getHostFragment();

	/**
	 * The area code, area name and phone number are read fresh at each login request and each page
	 * bundle built here.
	 */
	protected abstract String getAreaCode();

	protected abstract String getAreaName();

	protected abstract String getPhoneNumber();
}
