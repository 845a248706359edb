/*
 * Builds the sub-account login request with the MAC id from the passport client params, attaches
 * the caller's callback and hands it to the passport HTTP proxy. The outcome reaches the
 * callback's onSuccess or onError.
 */
package org.velreren.android.video.ui.account.settings;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;

import org.json.JSONObject;

public class SubAccountRequest {

    public static void send(HttpCallback<JSONObject> callback) {
        HttpRequest2<JSONObject> request =
                PassportManager.createApi(SubAccountApi.class).subAccountLogin(PassportManager.getClientParams().getMacId());

        request.setCallback(callback);
        PassportManager.getHttpProxy().send(request);
    }
}
