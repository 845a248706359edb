/*
 * Login page fragment that signs a user in through the SAPI web view and then exchanges the SAPI
 * account for a passport session. initWebView loads the login page. On authorization success, the
 * account's uid, username and token go to ThirdpartyLoginResult.loginWithThirdparty, and its
 * outcome arrives in thirdpartyCallback. That callback either completes the login (toast,
 * preferences, pingback, then bind phone or multi-account check) or routes to device verification,
 * registration or a dialog. Activity results are passed back to the web view.
 */
package org.velreren.android.video.ui.account.sns;

import com.iqiyi.passportsdk.login.LoginManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.SapiUtils;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginResult;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class BaiduLoginUI extends AbsMultiAccountUI {

	private SapiWebView webView;

	private AuthorizationListener authorizationListener = new AuthorizationListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(SapiAccount t, JSONObject jsonObject,
				String loginText) {
			// the Baidu account signs in to the passport as third party 1
			ThirdpartyLoginResult.loginWithThirdparty(1, t.uid, t.username, t.token, "", null, thirdpartyCallback);
		}

		@Override
		public void onFailure(int i, Intent intent, String s) {
			// 未登录成功
			if (isAdded()) {
				// Runs only while the fragment is attached, since showLoginFailure reads strings
				// and the loading state through the host activity.
				showLoginFailure();
			}
		}
	};

	/**
	 * Handles the passport's answer to the third-party login started in
	 * authorizationListener.onSuccess; the branches lead to another page, a dialog or a toast.
	 */
	private ThirdpartyLoginCallback thirdpartyCallback = new ThirdpartyLoginCallback() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess() {
			// Records login type 1 and stores the same value, as the string "1", as the last login
			// way before the success toast.
			LoginManager.getInstance().setLoginType(1);
			LoginPreferences.setLastLoginWay(String.valueOf(1));
			Pingback2.sendPage("mba3rdlgnok_bd");
			showLoginSuccess();
			// Goes to the bind-phone page only when bind mode is not 1 and a phone has to be bound;
			// otherwise leaves this page and checks for multiple accounts.
			if (PassportSession.getPhoneBindState() != 1 && PassportHelper.shouldBindPhone()) {
				activity.startPage(
						PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(),
						true, null);
			} else {
				// handleBack is called before startMultiAccountCheck, so the check starts only
				// after the back handling call returns.
				activity.handleBack();
				startMultiAccountCheck();
			}
		}

		@Override
		public void onFailure() {
			showLoginFailure();
		}

		@Override
		public void onNeedVerify() {
			activity.dismissLoading();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSetPrimaryDevice", false);
			// The bundle carries isSetPrimaryDevice as false to the verification page.
			activity.showPage(
					PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bundle);
		}

		@Override
		public void onNeedBind() {
			activity.dismissLoading();
			activity.goToPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5
					.ordinal());
		}

		@Override
		public void onToast(String msg) {
			activity.dismissLoading();
			ConfirmDialog.showQrLoginConfirmDialog(activity, msg, getRpage());
		}

		@Override
		public void onNeedRegister() {
			// When registration is needed, the flow is marked as a third-party login without
			// second verification before the phone verification entrance opens. Nothing happens if
			// the fragment is already detached.
			if (isAdded()) {
				activity.dismissLoading();
				LoginFlow.getInstance().setThirdpartyLogin(true);
				LoginFlow.getInstance().setSecondVerify(false);
				activity.goToPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE
						.ordinal());
			}
		}

		@Override
		public void onCodeError(String code, String msg) {
			if (isAdded()) {
				activity.dismissLoading();
				ConfirmDialog.showOkDialogSilently(activity, msg, null);
			}
		}

		@Override
		public void onCodeFailure(String code, String msg) {
			if (isAdded()) {
				activity.dismissLoading();
				ConfirmDialog.showRegisterDialog(activity);
			}
		}
	};

	/**
	 * Formats the fail string with the psdk_sns_title_baidu string as its argument, shows it as a
	 * toast and dismisses the loading indicator. Both listeners use it.
	 */
	@SuppressLint("StringFormatInvalid")
	private void showLoginFailure() {
		PassportManager.getPreferenceStore().showToast(
				activity,
				activity.getString(
						AccountRes.String.psdk_sns_login_fail,
						activity.getString(AccountRes.String.psdk_sns_title_baidu)));

		activity.dismissLoading();
	}

	@SuppressLint("StringFormatInvalid")
	private void showLoginSuccess() {
		PassportManager.getPreferenceStore()
				.showToast(activity,
						activity.getString(
								AccountRes.String.psdk_sns_login_success,
								activity.getString(AccountRes.String.psdk_sns_title_baidu)));

		activity.dismissLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SAPI is initialized here, before onViewCreated creates the web view and loads the page.
		PassportManager.getClient().getBaiduSapi().init();
	}

	@Override
	protected int getLayoutId() {
		return AccountRes.Layout.psdk_layout_sapi_webview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView is set before initWebView, which looks the web view up through it.
		rootView = view;
		initWebView();

		ThemeHelper.applyThemeToActivity(activity);
	}

	/**
	 * The web view is found and given its error views and listeners, and only then asked to load
	 * the login page, so callbacks from the load reach authorizationListener.
	 */
	protected void initWebView() {
		webView = (SapiWebView) rootView.findViewById(AccountRes.Id.sapi_webview);

		initErrorViews();

		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

			@Override
			public void onFinish() {
			}
		});

		// 设置登录回调
		webView.setAuthorizationListener(authorizationListener);

		webView.loadLogin(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also handed to the web view; webView is assigned in
		// initWebView.
		webView.onAuthorizedResult(requestCode, resultCode, data);
	}

	/**
	 * Same setup as BaiduBaseActivity.exitToLogin, but using the host activity as context since
	 * this page is a fragment. It adds retry views for no network and timeout, each hiding itself
	 * and reloading on tap, plus a 2 dp horizontal progress bar whose failures are ignored.
	 */
	private void initErrorViews() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View noNetworkView = inflater.inflate(
				AccountRes.Layout.psdk_load_data_exception_hint, null);
		OnClickListener openSettings = new OnClickListener() {

			@Override
			public void onClick(View view) {

				webView.post(new Runnable() {

					@Override
					public void run() {
						noNetworkView.setVisibility(View.INVISIBLE);
						webView.reload();
					}
				});
			}
		};

		noNetworkView.setOnClickListener(openSettings);
		webView.setNoNetworkView(noNetworkView);

		final View timeoutView = inflater.inflate(
				AccountRes.Layout.psdk_load_data_exception, null);
		timeoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.post(new Runnable() {

					@Override
					public void run() {
						timeoutView.setVisibility(View.INVISIBLE);
						webView.reload();
					}
				});
			}
		});
		webView.setTimeoutView(timeoutView);

		// 设置带进度条高度的样式
		try {
			ProgressBar progressBar = new ProgressBar(activity, null,
					android.R.attr.progressBarStyleHorizontal);
			progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(
							activity, 2), 0, 0));
			webView.setProgressBar(progressBar);
		} catch (Throwable t) {
		}
	}

	@Override
	protected void continueLogin() {
		// Once the login is finished, control passes to FingerLoginHelper with the host cast to
		// Activity.
		FingerLoginHelper.onLoginFinished((Activity) activity);
	}

	@Override
	protected String getPageTag() {
		return "";
	}

	@Override
	protected String getRpage() {
		return "";
	}
}
