/*
 * Declares the five account-closing endpoints as annotated methods. PassportManager.createApi
 * turns the interface into HttpRequest2<JSONObject> objects; the caller then attaches a callback
 * and sends each one through the HTTP proxy, as CloseAccountRequests does. Detect, confirm and
 * apply identify the account by the session authcookie alone. Cancel and progress identify an
 * application by apply_id and username, and also carry serviceID, requestType and token.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;

import org.json.JSONObject;

public interface CloseAccountApi {

    //检测是否在注销期间
    @Method(1)
    @Url("https://passport.iqiyi.com/closeaccount/detect_result.action")
    HttpRequest2<JSONObject> detectCloseAccountResult(@Param("authcookie") String authcookie);

    //取消注销
    @Method(1)
    @Url("https://passport.iqiyi.com/closeaccount/cancel_close_account.action")
    HttpRequest2<JSONObject> cancelCloseAccount(@Param("apply_id") String apply_id,
                                                @Param("username") String username,
                                                @Param("serviceID") String serviceID,
                                                @Param("requestType") int requestType,
                                                @Param("token") String token);

    //确认注销
    @Method(1)
    @Url("https://passport.iqiyi.com/closeaccount/confirm_close_account.action")
    HttpRequest2<JSONObject> confirmCloseAccount(@Param("authcookie") String authcookie);

    //注销账号
    @Method(1)
    @Url("https://passport.iqiyi.com/closeaccount/close_account_apply.action")
    HttpRequest2<JSONObject> applyCloseAccount(@Param("authcookie") String authcookie,
                                               @Param("serviceID") String serviceID,
                                               @Param("requestType") int requestType,
                                               @Param("token") String token);

    //注销进度
    @Method(1)
    @Url("https://passport.iqiyi.com/closeaccount/progress_status.action")
    HttpRequest2<JSONObject> fetchCloseAccountProgress(@Param("apply_id") String apply_id,
                                                       @Param("username") String username,
                                                       @Param("serviceID") String serviceID,
                                                       @Param("requestType") int requestType,
                                                       @Param("token") String token);
}
