/*
 * Declares, for PassportManager.createApi, one request that sends a macid parameter to the
 * sub-account login endpoint and gives the response body as a JSONObject.
 */
package org.velreren.android.video.ui.account.settings;

import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;

import org.json.JSONObject;

public interface SubAccountApi {

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/subaccount/login.action")
    HttpRequest2<JSONObject> subAccountLogin(@Param("macid") String macid);
}
