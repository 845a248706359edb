/*
 * Activity that shows the SAPI bind page in a web view. onCreate initializes SAPI, sets the
 * layout, and wires the shared error views and the back, finish and authorization callbacks. It
 * then loads the bind server with the URL passed in the NEXT_URL extra, and closes when the web
 * view reports it is finished.
 */
package org.velreren.android.video.ui.account.sns;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.PassportManager;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountRes;

public class BaiduPassBindActivity extends BaiduBaseActivity {

	/**
	 * Intent extra key for the URL handed to loadIqiyiBindServer.
	 */
	public static final String NEXT_URL = "next_url";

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
		setContentView(AccountRes.Layout.psdk_layout_sapi_webview);
		
		webView = (SapiWebView) findViewById(AccountRes.Id.sapi_webview);
		exitToLogin();
		webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public boolean onBack() {
				return true;
			}
		});

		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

			@Override
			public void onFinish() {
				BaiduPassBindActivity.this.finish();
			}
		});

		// 设置登录回调
		webView.setAuthorizationListener(authorizationListener);

		// getStringExtra returns null when the extra is missing, and that null is passed on
		// unchanged.
		String nextUrl = getIntent().getStringExtra(NEXT_URL);

		webView.loadIqiyiBindServer(nextUrl);
	}
}
