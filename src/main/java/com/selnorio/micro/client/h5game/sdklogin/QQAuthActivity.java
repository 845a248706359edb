/*
 * Runs QQ login in an activity with no UI of its own. onCreate starts the login. The SDK's result
 * comes back through onActivityResult to the listener, which turns the reply into a uid,
 * access_token and expires_in Bundle, or null, and passes it to the holder's callback. It then
 * releases the SDK and finishes.
 */
package com.selnorio.micro.client.h5game.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthActivity extends Activity {

	private Tencent tencent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startLogin();
	}

	public void startLogin() {
		String QQ_APPID = "YOUR_QQ_APP_ID";
		// A new SDK instance is created each time this activity starts.
		tencent = Tencent.createInstance(QQ_APPID, this.getApplicationContext());
		tencent.login(this, "all", new QQLoginListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding here is what makes the SDK call QQLoginListener. Without it, the flow would
		// never report back.
		tencent.onActivityResult(requestCode, resultCode, data);
	}

	private class QQLoginListener implements IUiListener {
		@Override
		public void onComplete(Object jsonObject) {
			if (jsonObject != null && (jsonObject instanceof JSONObject) ) {
				JSONObject json = (JSONObject)jsonObject;
				Bundle bundle = new Bundle();
				// openid is stored under "uid", the key that loginThirdparty reads. optString puts
				// "" for any missing key.
				bundle.putString("uid", json.optString("openid"));
				bundle.putString("access_token", json.optString("access_token"));
				bundle.putString("expires_in", json.optString("expires_in"));
				LoginCallbackHolder.getInstance().listener.onLoginResult(bundle);
				tencent.releaseResource();
				finish();
			} else {
				// The failure paths check for a callback before calling it. Either way, the SDK is
				// released and the activity finishes.
				if (LoginCallbackHolder.getInstance() != null
						&& LoginCallbackHolder.getInstance().listener != null) {
					LoginCallbackHolder.getInstance().listener.onLoginResult(null);
				}

				tencent.releaseResource();
				finish();
			}
		}

		@Override
		public void onError(UiError error) {
			if (LoginCallbackHolder.getInstance() != null
					&& LoginCallbackHolder.getInstance().listener != null) {
				LoginCallbackHolder.getInstance().listener.onLoginResult(null);
			}

			tencent.releaseResource();
			finish();
		}

		@Override
		public void onCancel() {
			if (LoginCallbackHolder.getInstance() != null
					&& LoginCallbackHolder.getInstance().listener != null) {
				LoginCallbackHolder.getInstance().listener.onLoginResult(null);
			}

			tencent.releaseResource();
			finish();
		}
	}
}
