/*
 * Standalone activity that opens the SAPI login page in a web view and closes when the web view
 * reports it is finished. onCreate initializes the SAPI client, sets the layout and calls
 * closeToHome, which wires the web view and starts loading. onActivityResult hands each result
 * back to the web view.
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

/**
 * 第三方登录
 */
public class BaiduLoginActivity extends BaiduBaseActivity {

	/**
	 * All three callbacks are empty, so a login outcome here changes nothing in the app; the
	 * screen leaves only through the finish callback.
	 */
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
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PassportManager.getClient().getBaiduSapi().init();
		setContentView(AccountRes.Layout.psdk_layout_sapi_webview);
		
		closeToHome();
	}

	protected void closeToHome() {
		// The content view must already be set here, or findViewById finds no web view and
		// exitToLogin fails on it.
		webView = (SapiWebView) this.findViewById(AccountRes.Id.sapi_webview);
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
				BaiduLoginActivity.this.finish();
			}
		});

		// 设置登录回调
		webView.setAuthorizationListener(authorizationListener);

		// Loading starts last, after the error views and both callbacks are attached.
		webView.loadLogin(1);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		webView.onAuthorizedResult(requestCode, resultCode, data);
	}

}
