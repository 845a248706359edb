/*
 * Takes the new password twice, shows a live strength meter while the user types, and on submit
 * checks that the entries match, that there are at least 8 characters, and the inherited rules
 * before sending one of three RegisterManager requests. inspectFlag and pageAction come from the
 * activity extras or from saved state and choose the request: pageAction 11 updates by verify
 * token, 8 resets by account, and with the flag unset the password is changed by token. All three
 * requests report to the shared passwdCallback. On success it navigates according to the session's
 * modify-password origin and the login state. On certain failure codes it routes to the safety
 * inspection page or the verify center, and onComplete opens a captcha page whose result returns
 * through onActivityResult into resetPassword.
 */
package org.velreren.android.video.ui.account.modifypwd;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.ExtendedAuthCallback;
import com.iqiyi.passportsdk.register.RegisterHelper;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.PageAction;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.PhoneSafetyInspectionUI;

/**
 * 修改密码
 *
 */
public class ModifyPwdApplyUI extends AbsModifyPwdUI {
	public static final String PAGE_TAG = "ModifyPwdApplyUI";
	/**
	 * Passed when the captcha page is opened and matched again in onActivityResult, so both uses
	 * must share this value.
	 */
	public static final int REQUEST_CODE_MODIFY_PWD = 2;
	
	private EditText passwdEdit;
	private EditText confirmEdit;
	private TextView submitButton;
	private TextView lowLevelTip;
	private TextView pwdHintText; // 编辑框placeholder
	private ImageView clearPwdButton;
	private ImageView clearConfirmButton;
	private View strengthLayout = null;
	
	/**
	 * True while the first box holds 1 to 20 characters; together with confirmFilled it enables
	 * the submit button, and only the text watchers set it.
	 */
	private boolean pwdLengthValid;
	private boolean confirmFilled;
	
	/**
	 * Last strength computed by the password watcher; passwdCallback.onSuccess reads it to pick
	 * the pingback seat.
	 */
	private int strengthLevel = 0;
	/**
	 * With pageAction, decides which request onClick sends.
	 */
	private boolean inspectFlag;
	private String phoneNumber;
	private String areaCode;
	private String email;
	private int pageAction;

	@Override
	protected int getLayoutId() {
		return AccountRes.Layout.psdk_modifypwd_apply;
	}

	/**
	 * rootView is assigned before initViews2 because every lookup goes through it, and
	 * bindListeners must follow initViews2 because the listeners attach to the views found there.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// Recreation reads the same keys that onSaveInstanceState writes, so the key strings in
		// both methods and in readArguments must stay identical.
		if (savedInstanceState == null) {
			readArguments();
		}
		else {
			inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
			phoneNumber = savedInstanceState.getString("phoneNumber");
			areaCode = savedInstanceState.getString("areaCode");
			pageAction = savedInstanceState.getInt("page_action_vcode");
			email = savedInstanceState.getString("email");
		}
		initViews2();
		bindListeners();
		PassportHelper.showSoftInput(passwdEdit, activity);
		afterViewCreated();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
		outState.putString("phoneNumber", phoneNumber);
		outState.putString("areaCode", areaCode);
		outState.putInt("page_action_vcode", pageAction);
		outState.putString("email", email);
	}
	
	/**
	 * When the extra data is missing or is not a Bundle, the fields keep their defaults
	 * (inspectFlag false, pageAction 0, strings null), so submit falls through to modifyPwd.
	 */
	private void readArguments() {
		Object obj = activity.getExtraData();
		if (obj != null && obj instanceof Bundle) {
			Bundle bundle = (Bundle)obj;
			inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
			phoneNumber = bundle.getString("phoneNumber");
			areaCode = bundle.getString("areaCode");
			pageAction = bundle.getInt("page_action_vcode");	
			email = bundle.getString("email");
		}
	}
	
	/**
	 * The superclass lookups run first so the strength bars exist before the first text change
	 * calls showStrength.
	 */
	private void initViews2() {
		super.initViews();
		strengthLayout = rootView.findViewById(AccountRes.Id.registerStrengthLayout);
		passwdEdit = (EditText) rootView.findViewById(AccountRes.Id.et_passwd);
		confirmEdit = (EditText) rootView.findViewById(AccountRes.Id.et_passwd2);
		submitButton = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
		lowLevelTip = (TextView) rootView.findViewById(AccountRes.Id.tv_pwd_level_low_tip);
		pwdHintText = (TextView) rootView.findViewById(AccountRes.Id.tv_pwd_hint);
		clearPwdButton = (ImageView) rootView.findViewById(AccountRes.Id.img_delete_t);
		clearConfirmButton = (ImageView) rootView.findViewById(AccountRes.Id.img_delete_b);
	}
	
	private void bindListeners() {
		passwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Strength is recomputed from the whole text on every change, not from the edited
				// span; only level 1 shows the low-level tip.
				strengthLevel = RegisterHelper.calculatePasswordStrength(passwdEdit.getText().toString());
				showStrength(strengthLevel);
				if (strengthLevel == 1) {
					lowLevelTip.setVisibility(View.VISIBLE);
				}
				else {
					lowLevelTip.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					clearPwdButton.setVisibility(View.VISIBLE);
				}
				else {
					clearPwdButton.setVisibility(View.GONE);
				}
				if (s != null) {
					if (s.toString().length() > 0) {
						pwdHintText.setVisibility(View.GONE);
						strengthLayout.setVisibility(View.VISIBLE);
					}
					else {
						strengthLayout.setVisibility(View.GONE);
						pwdHintText.setVisibility(View.VISIBLE);
					}
					// Any length from 1 to 20 enables submit, so a 5-character password still
					// enables the button and is stopped at click time with the length toast.
					pwdLengthValid = s.toString().length() > 0 && s.toString().length() < 21;
					submitButton.setEnabled(pwdLengthValid && confirmFilled);
				}
			}
		});
		confirmEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					clearConfirmButton.setVisibility(View.VISIBLE);
				}
				else {
					clearConfirmButton.setVisibility(View.GONE);
				}
				if (s != null) {
					// Only checks that the box is non-empty; whether it equals the password is
					// checked in onClick.
					confirmFilled = s.toString().length() > 0;
					submitButton.setEnabled(pwdLengthValid && confirmFilled);
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = passwdEdit.getText().toString();
				String confirm = confirmEdit.getText().toString();
				PassportHelper.hideSoftInput(activity);
				// Checks run in order: mismatch shows a dialog, fewer than 8 characters shows a
				// toast, then validatePassword; each stops at its own message.
				if (!pwd.equals(confirm)) {
					Pingback2.sendPageWithSeat("psprt_liangcimimashurubuyiyang", getRpage());
					ConfirmDialog.showErrorDialog(activity
							, getString(AccountRes.String.psdk_modify_pwd_apply_notequals),
							null, "");
					
				}
				else if (pwd.length() < 8) {
					// Reuses the length pingback seat that validatePassword sends for its own
					// length rule.
					Pingback2.sendPageWithSeat("psprt_mimachangduyingweibadaoershigezifu", getRpage());
					PassportManager.getPreferenceStore().showToast(activity, getString(AccountRes.String.psdk_modify_pwd_apply_pwd_length));
				}
				else {
					String e = validatePassword(pwd);
					if (e != null) {
						ConfirmDialog.showErrorDialog(activity, e, null, "");						
					}
					else {
						// With inspectFlag set and a pageAction other than 11 or 8, no request is
						// sent and no loading is shown.
						if (inspectFlag) {
							if (pageAction == 11) {
								modifyPwdByVerify(pwd);
							} else if (pageAction == 8) {
								modifyPwdByAccount(pwd);
							}
						} 
						else {
							modifyPwd(pwd);
						}
					}
				}
			}
		});
		clearPwdButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Setting null empties the box, which fires afterTextChanged and so hides the
				// clear button and disables submit.
				passwdEdit.setText(null);
			}
		});
		clearConfirmButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				confirmEdit.setText(null);
			}
		});
	}
	
	/**
	 * Shared by modifyPwd, modifyPwdByVerify and modifyPwdByAccount; most branches check isAdded
	 * so they don't touch a page that is no longer attached.
	 */
	ExtendedAuthCallback passwdCallback = new ExtendedAuthCallback() {

		@Override
		public void onSuccess() {
			if (isAdded()) {
				activity.dismissLoading();
				PassportManager.getPreferenceStore().showToast(activity, getString(AccountRes.String.psdk_modify_pwd_apply_success));
				String rseat = "";
				// Strength 0 matches no case, so an empty seat is sent.
				switch (strengthLevel) {
					case 1:
						rseat = "setpwd_weak";
						break;
					case 2:
						rseat = "setpwd_medium";
						break;
					case 3:
						rseat = "setpwd_strong";
						break;
				}
				Pingback2.sendPageWithSeat(rseat, getRpage());
				navigateAfterModify();
			}
		}
		
		@Override
		public void onFailed(String code, String failMsg) {
			if (isAdded()) {
				Pingback2.sendClick(getRpage(), code);
				// For P00159 the page launches the safety inspection page when inspectFlag is set;
				// otherwise it shows a dialog whose dismissal returns to the modify-password
				// entrance page.
				if ("P00159".equals(code)) {
					activity.dismissLoading();
					if (inspectFlag) {
						PhoneSafetyInspectionUI.launch(activity);
					}
					else {
						ConfirmDialog.showDismissDialog(activity, failMsg, 
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										Pingback2.sendPageWithSeat("psprt_P00159_1/1", getRpage());
										activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
									}
						});
					}
				}
				else if ("P00223".equals(code)) {
					// With no stored environment-check result, or an empty token in it, the page
					// goes straight to the inspect page. Otherwise the loading stays up while the
					// verify center is initialised with the phone number and area code.
					if (LoginFlow.getInstance().getCheckEnvResult() == null || StringUtils.isEmpty(LoginFlow.getInstance().getCheckEnvResult().getToken())) {
						activity.dismissLoading();
						goToInspectPage();
					}
					else {
						PassportApi.initVerifyCenter(phoneNumber, areaCode, new HttpCallback() {
							@Override
							public void onSuccess(Object t) {
								handleVerifyCenterInit((VerifyCenterInfo)t);
							}
							
							public void handleVerifyCenterInit(VerifyCenterInfo verifyCenterInitResult) {
								if (isAdded()) {
									// Only code A00000 stores the pending result and inspect
									// tokens; any other code goes to the inspect page without
									// storing them.
									if ("A00000".equals(verifyCenterInitResult.getCode())) {
										activity.dismissLoading();

										RegisterManager.getInstance().setPendingResult(verifyCenterInitResult);
										EnvCheckResult checkEnvResult = LoginFlow.getInstance().getCheckEnvResult();
										// Level 2 with auth type 3 takes the init token (the slider token) as the
										// second inspect token. Every other case takes the init's
										// second token. The help token is cleared so an older one is not
										// reused.
										if (checkEnvResult.getLevel() == 2 && checkEnvResult.getAuthType() == 3) {
											RegisterManager.getInstance().setInspectToken2(verifyCenterInitResult.getToken());
										}
										else {
											RegisterManager.getInstance().setInspectToken2(verifyCenterInitResult.getSecondToken());
										}
										RegisterManager.getInstance().setInspectHelpToken(null);
										goToInspectPage();
									}
									else {
										activity.dismissLoading();
										goToInspectPage();
									}
								}
							}
							
							// On an init error the dialog shows the failMsg and code from the
							// password request, not from the init call.
							@Override
							public void onError(Object t) {
								if (isAdded()) {
									activity.dismissLoading();
									ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
								}
							}
						});
					}
				}
				else {
					// Every other code closes the loading and shows the error dialog; P00148 also
					// sends a page pingback chosen by whether this is the master device.
					activity.dismissLoading();
					if ("P00148".equals(code)) {
						if (LoginManager.getInstance().isMasterDevice()) {
							Pingback2.sendPage("al_findpwd_mstdev_setrskpwd");
						}
						else {
							Pingback2.sendPage("al_findpwd_phone_setrskpwd");
						}
					}
					ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
				}
			}
		}
		
		// Opens the captcha page from the current page; its result comes back to onActivityResult
		// under REQUEST_CODE_MODIFY_PWD.
		@Override
		public void onComplete() {
			activity.dismissLoading();
			Pingback2.sendPageWithSeat("psprt_P00915", getRpage());
			PassportHelper.openCaptchaPage(activity, activity.getCurrentPage(), REQUEST_CODE_MODIFY_PWD);
		}
		
		// Shows the network-failure toast and the timeout pingback.
		@Override
		public void onCancel() {
			if (isAdded()) {
				activity.dismissLoading();
				Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
				PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
			}
		}
	};
	
	/**
	 * Origin 3 sends the email as the account and any other origin sends the phone number,
	 * together with the first inspect token held by RegisterManager.
	 */
	private void modifyPwdByAccount(String pwd) {
		activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
		String account = "";
		if (MdeviceSession.getInstance().getModifyPwdCall().from == 3) {
			account = email;
		} else {
			account = phoneNumber;
		}
		RegisterManager.getInstance().resetPasswordByAccount(account,
				RegisterManager.getInstance().getInspectToken1(), pwd,
				PageAction.mapPageActionToType(8),
				passwdCallback);
	}
	
	/**
	 * Sends the first inspect token held by RegisterManager with the type mapped from page action
	 * 11.
	 */
	private void modifyPwdByVerify(String pwd) {
		activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
		RegisterManager.getInstance().updatePassword(pwd,
				RegisterManager.getInstance().getInspectToken1(),
				PageAction.mapPageActionToType(11), passwdCallback);
	}
	
	/**
	 * Needs no account or inspect token; RegisterManager supplies its own.
	 */
	private void modifyPwd(String pwd) {
		activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
		RegisterManager.getInstance().changePasswordByToken(pwd, passwdCallback);
	}
	
	/**
	 * Passes the identifiers and pageAction on to the inspect page; UI_ACTION is 200 for
	 * pageAction 11, 201 for 8, and is left out for any other value.
	 */
	private void goToInspectPage() {
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("areaCode", areaCode);
		bundle.putString("email", email);
		bundle.putInt("page_action_vcode", pageAction);
		if (pageAction == 11) {
			bundle.putInt("UI_ACTION", 200);
		}
		else if (pageAction == 8) {
			bundle.putInt("UI_ACTION", 201);
		}
		activity.startPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), true, bundle);
	}
	
	/**
	 * Reads the new password from the box again rather than from a saved copy. Every outcome,
	 * success, failure or cancel, ends on the UNDERLOGIN page with a toast.
	 */
	private void resetPassword(String captchaToken) {
		activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
		String newPwd = passwdEdit.getText().toString();
		RegisterManager.getInstance().resetPasswordByCaptcha(newPwd, captchaToken, new AuthCallback() {
			@Override
			public void onSuccess() {
				if (isAdded()) {
					activity.dismissLoading();
					activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
					PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_modify_pwd_apply_success);
				}
			}
			
			@Override
			public void onFailed(String code, String failMsg) {
				if (isAdded()) {
					activity.dismissLoading();
					Pingback2.sendClick(getRpage(), code);
					activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
					PassportManager.getPreferenceStore().showToast(activity, failMsg);
				}
			}
			
			@Override
			public void onCancel() {
				if (isAdded()) {
					activity.dismissLoading();
					Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
					activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
					PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
				}
			}
		});
	}
	
	/**
	 * When logged in, origin 4 opens UNDERLOGIN and any other origin finishes the activity. When
	 * logged out, origins 1, 2 and 3 open the phone, repwd and mail login pages, and any other
	 * origin finishes. For example, logged out with origin 2 opens LOGIN_REPWD.
	 */
	private void navigateAfterModify() {
		int from = MdeviceSession.getInstance().getModifyPwdCall().from;
		if (PassportManager.isLogin()) {
			switch (from) {
				case 4:
					activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
					break;
				default:
					activity.finish();
					break;
			}
		} else {
			switch (from) {
				case 1:
					activity.startPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
					break;
				case 2:
					activity.startPage(PhoneAccountActivity.UiId.LOGIN_REPWD.ordinal(), true, null);
					break;
				case 3:
					activity.startPage(PhoneAccountActivity.UiId.LOGIN_MAIL.ordinal(), true, null);
					break;
				default:
					activity.finish();
					break;
			}
		}
	}
	
	@Override
	protected String getPageTag() {
		return PAGE_TAG;
	}
	
	/**
	 * Every pingback on this page uses this value, so the page name depends on whether this is the
	 * master device.
	 */
	@Override
	protected String getRpage() {
		return LoginManager.getInstance().isMasterDevice() ? "al_findpwd_mstdev" : "al_findpwd_phoneok";
	}
	
	/**
	 * For the captcha request code, RESULT_OK calls resetPassword and any other result returns to
	 * UNDERLOGIN with a failure toast; other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 修改密码验证
		if (requestCode == REQUEST_CODE_MODIFY_PWD && resultCode == Activity.RESULT_OK) {
			// Stays null when no result Intent comes back, and resetPassword is then called with a
			// null token.
			String token = null;
			if (data != null) {
				token = data.getStringExtra("token");
			}
			resetPassword(token);
		}
		else if (requestCode == REQUEST_CODE_MODIFY_PWD) {
			activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
			PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_modify_pwd_apply_fail);
		}
	}
}
