/*
 * Activity that opens a caller-supplied login URL in the SAPI web view, sending an encrypted
 * mobile and an access token as request parameters when they are present. Its layout has its own
 * back button. That button steps back through the web view history and, once there is none,
 * reports a cancel to CustomLoginManager and closes.
 */
package org.velreren.android.video.ui.account.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.custom.CustomLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountRes;

public class CustomLoginPageActivity extends BaiduBaseActivity {

	/**
	 * Intent extra keys. ENCRYPTED_MOBILE and ACCESS_TOKEN also serve as the parameter names sent
	 * with the URL.
	 */
	public static final String CUSTOM_LOGIN_URL = "custom_login_url";
	public static final String ENCRYPTED_MOBILE = "encrypted_mobile";
	public static final String ACCESS_TOKEN = "access_token";

	private AuthorizationListener authorizationListener = new AuthorizationListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(SapiAccount t, JSONObject jsonObject,
				String loginText) {
		}

		@Override
		public void onFailure(int i, Intent intent, String s) {
			// 未登录成功
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PassportManager.getClient().getBaiduSapi().init();

		this.setContentView(AccountRes.Layout.psdk_layout_sapi_webview_money);

		webView = (SapiWebView) findViewById(AccountRes.Id.sapi_webview);
		// exitToLogin needs webView, so the web view is looked up first.
		exitToLogin();
		findViewById(AccountRes.Id.phoneTopMyAccountBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							// Reports request code 2015 with RESULT_CANCELED before finishing, so
							// CustomLoginManager receives the cancel before the activity closes.
							CustomLoginManager.getInstance().onActivityResult(
									2015,
									Activity.RESULT_CANCELED);
							finish();
						}
					}
				});

		webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public boolean onBack() {
				return true;
			}
		});

		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

			@Override
			public void onFinish() {
				CustomLoginPageActivity.this.finish();
			}
		});

		// 设置登录回调
		webView.setAuthorizationListener(authorizationListener);

		String customeLoginUrl = getIntent().getStringExtra(CUSTOM_LOGIN_URL);
		String encryptedMobile = getIntent().getStringExtra(ENCRYPTED_MOBILE);
		String accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		// Empty or missing values are left out. With a mobile but no token, the list holds one
		// pair named encrypted_mobile; with neither, it is empty.
		if (!TextUtils.isEmpty(encryptedMobile)) {
			paramsList.add(new BasicNameValuePair(ENCRYPTED_MOBILE,
					encryptedMobile));
		}
		if (!TextUtils.isEmpty(accessToken)) {
			paramsList.add(new BasicNameValuePair(ACCESS_TOKEN, accessToken));
		}
		webView.loadUrl(customeLoginUrl, null, paramsList);
	}
}
