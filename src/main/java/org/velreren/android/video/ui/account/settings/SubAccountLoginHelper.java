package org.velreren.android.video.ui.account.settings;

import com.iqiyi.passportsdk.api.http.HttpCallback;

import org.json.JSONObject;

public class SubAccountLoginHelper {

    /**
     * The request goes out through the passport HTTP client; both callbacks currently ignore their
     * result.
     */
    public static void startSubAccountLogin() {
        SubAccountRequest.send(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onError(Object error) {

            }
        });
    }
}
