/*
 * Gets the QQ profile in two stages inside a short-lived activity. It logs in first, then uses the
 * returned token and openid to request user info. The profile reply becomes a nickname and
 * figureurl_qq_2 Bundle for the holder's callback. Any failure along the way sends null instead.
 * Every path that ends the flow releases the SDK and finishes the activity.
 */
package com.selnorio.micro.client.h5game.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQInfoActivity extends Activity {

	public static final String TAG = "QQInfoActivity";

	private Tencent tencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startLogin();
	}

	public void startLogin() {
		String QQ_APPID = "YOUR_QQ_APP_ID";
		tencent = Tencent.createInstance(QQ_APPID, this.getApplicationContext());
		tencent.login(this, "all", new QQUserInfoLoginListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		tencent.onActivityResult(requestCode, resultCode, data);
	}

	private class QQUserInfoLoginListener implements IUiListener {
		@Override
		public void onComplete(Object jsonObject) {
			// A reply that is null or not a JSONObject ends the flow at once with null.
			if (!(jsonObject != null && (jsonObject instanceof JSONObject))) {
				LoginCallbackHolder.getInstance().listener.onLoginResult(null);
				tencent.releaseResource();
				finish();

				return;
			}
			JSONObject json = (JSONObject) jsonObject;

			// The token and openid have to be set on the instance before UserInfo is built,
			// because UserInfo takes its token from tencent.getQQToken().
			tencent.setAccessToken(
					json.optString("access_token"), "" + json.optString("expires_in"));
			tencent.setOpenId(json.optString("openid"));

			UserInfo info = new UserInfo(QQInfoActivity.this, tencent.getQQToken());
			// The activity does not finish here. It stays open until userInfoListener answers.
			info.getUserInfo(userInfoListener);
		}

		@Override
		public void onError(UiError error) {
			LoginCallbackHolder.getInstance().listener.onLoginResult(null);

			tencent.releaseResource();
			finish();
		}

		@Override
		public void onCancel() {
			LoginCallbackHolder.getInstance().listener.onLoginResult(null);

			tencent.releaseResource();
			finish();
		}
	}

	/**
	 * Assigned when the activity is constructed, before onCreate, so it is ready by the time the
	 * login stage completes.
	 */
	private IUiListener userInfoListener = new IUiListener() {
		@Override
		public void onComplete(Object jsonObject) {
			if (jsonObject != null && (jsonObject instanceof JSONObject) ) {
				JSONObject json = (JSONObject)jsonObject;
				Bundle bundle = new Bundle();
				// optString puts "" for a missing field, so the keys are always present in the
				// Bundle.
				bundle.putString("nickname", json.optString("nickname"));
				bundle.putString("figureurl_qq_2", json.optString("figureurl_qq_2"));
				LoginCallbackHolder.getInstance().listener.onLoginResult(bundle);
				tencent.releaseResource();
				finish();
			} else {
				LoginCallbackHolder.getInstance().listener.onLoginResult(null);
				tencent.releaseResource();
				finish();
			}
		}

		@Override
		public void onError(UiError error) {
			// An error in the profile request reports null, the same as a failed login.
			LoginCallbackHolder.getInstance().listener.onLoginResult(null);
			tencent.releaseResource();
			finish();
		}

		@Override
		public void onCancel() {
			LoginCallbackHolder.getInstance().listener.onLoginResult(null);
			tencent.releaseResource();
			finish();
		}
	};
}
