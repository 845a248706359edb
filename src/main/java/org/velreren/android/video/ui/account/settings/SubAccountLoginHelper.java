package org.velreren.android.video.ui.account.settings;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;

import org.json.JSONObject;

public class SubAccountLoginHelper {

    /**
     * The request goes out through the passport HTTP client; the sub-account's authcookie it answers
     * signs that account in, a refusal or a network error leaves the user as is.
     */
    public static void startSubAccountLogin() {
        SubAccountRequest.send(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                if ("A00000".equals(jsonObject.optString("code")) && data != null) {
                    PassportManager.loginByAuthCookie(data.optString("authcookie"), null);
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }
}
