/*
 * Holds static entry points for the third-party account requests: a WeChat code login, a WeChat
 * profile lookup, an openID login, an unbind URL request and an auth-cookie exchange. Each builds
 * an HttpRequest2 from a task object that provides both the URL and the parser, then sends it
 * asynchronously through PassportManager's HTTP proxy. The two login methods share a single reply
 * path: a P01119 code resends the same request, and every other code goes to
 * ThirdpartyLoginResult.dispatchLoginCode. Most methods return the request URL as soon as the
 * request is queued, before any reply arrives.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.sns.PaByAuthCookieTask;
import com.iqiyi.passportsdk.thirdparty.sns.SnsUnbindTask;
import com.iqiyi.passportsdk.thirdparty.sns.WeixinLoginTask;
import com.iqiyi.passportsdk.thirdparty.sns.XmSsoTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 封装第三方登录相关的接口
 */
public class ThirdpartyRequests {

    /**
     * 微信登录请求
     */
    public static String loginByWxCode(final String code, final ThirdpartyLoginCallback callback) {
        // The task builds the URL and the parameters from the WeChat code and also parses the
        // reply.
        final WeixinLoginTask task = new WeixinLoginTask();

        final String url = task.getWeixinCallbackUrl();
        HttpRequest2<UserInfo.LoginResponse> r = HttpRequest2.create(UserInfo.LoginResponse.class).
                setUrl(url).setMethod(1).
                setParams(task.buildWeixinParams(code)).setParser(task).setMaxRetry(1).
                enableAsync().setCallback(new HttpCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse data) {
                        handleLoginResponse(data);
                    }

                    // As in the token-save flow, P01119 triggers a fresh request with the same
                    // code and callback, and every other code is routed by dispatchLoginCode.
                    void handleLoginResponse(UserInfo.LoginResponse data) {
                        if ("P01119".equals(
                                data.code)) {
                            //重新请求登录
                            loginByWxCode(code, callback);
                        } else {
                            ThirdpartyLoginResult.dispatchLoginCode(data.code, data.msg, callback);
                        }
                    }

                    @Override
                    public void onError(Object errorMsg) {
                        callback.onFailure();
                    }
                });
        PassportManager.getHttpProxy().send(r);
        // The URL is returned right away; the login result comes later through the callback.
        return url;
    }

    /**
     * 获取微信用户的头像和昵称
     *
     * @param callback 回调
     */
    public static void fetchWxUserInfo(String token, final HttpCallback<HashMap<String, String>> callback) {
        // The request comes ready-built from the passport API, using the current session's auth
        // cookie, the literal "1", the client's platform code and the WeChat token. Only the
        // callback is attached here.
        HttpRequest2<JSONObject> r = PassportManager.getPassportApi().getWeixinInfo(
                PassportSession.getAuthCookie(), "1", PassportManager.getClientParams().getPlatformCode(), token);
        r.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            // Success needs all three of these: a non-null body, code "A00000" and a "data"
            // object. Any miss falls through to onError(null).
            void handleResponse(JSONObject data) {
                if (data != null) {
                    String code = data.optString("code");
                    if ("A00000".equals(code)) {
                        JSONObject userInfo = data.optJSONObject("data");
                        if (userInfo != null) {
                            // optString returns an empty string for a missing key, so the map
                            // always holds both "icon" and "nickname", each possibly empty.
                            String icon = userInfo.optString("icon");
                            String nickname = userInfo.optString("nickname");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("icon", icon);
                            map.put("nickname", nickname);
                            callback.onSuccess(map);
                            return;
                        }
                    }
                }
                onError(null);
            }

            @Override
            public void onError(Object errorMsg) {
                // Every failure reaches the caller as onError(null), so the original error object
                // is never passed on.
                callback.onError(null);
            }
        });
        PassportManager.getHttpProxy().send(r);
    }

    /**
     * 第三方登陆请求
     *
     * @param openID   openID
     * @param token    token
     * @param callback 回调
     */
    public static String loginByOpenId(final String openID, final String token, final ThirdpartyLoginCallback callback) {
        final XmSsoTask task = new XmSsoTask();
        // openID and token go only into the URL the task builds; no parameters, method or retry
        // limit are set, unlike loginByWxCode.
        final String url = task.buildXmSsoUrl(openID, token);
        HttpRequest2<UserInfo.LoginResponse> r = HttpRequest2.create(UserInfo.LoginResponse.class).setUrl(url)
                .setParser(task)
                .enableAsync()
                .setCallback(new HttpCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse data) {
                        handleLoginResponse(data);
                    }

                    // Same reply handling as loginByWxCode: P01119 resends with the same openID
                    // and token.
                    void handleLoginResponse(UserInfo.LoginResponse data) {
                        if ("P01119".equals(
                                data.code)) {
                            //重新请求登录
                            loginByOpenId(openID, token, callback);
                        } else {
                            ThirdpartyLoginResult.dispatchLoginCode(data.code, data.msg, callback);
                        }
                    }

                    @Override
                    public void onError(Object errorMsg) {
                        callback.onFailure();
                    }
                });
        PassportManager.getHttpProxy().send(r);
        return url;
    }

    /**
     * 解绑第三方账号
     *
     * @param ptype    第三方账号相应的type
     * @param callback 回调
     */
    public static String getBindUrl(int ptype, HttpCallback<String> callback) {
        // The unbind URL depends only on ptype; the task also parses the reply into the String
        // handed to the caller.
        SnsUnbindTask task = new SnsUnbindTask(ptype);
        String unbindUrl = task.buildUnbindUrl();

        HttpRequest2<String> httpRequest = HttpRequest2.<String>create(String.class)
                .setUrl(unbindUrl)
                .setParser(task)
                .enableAsync()
                .setCallback(callback);
        PassportManager.getHttpProxy().send(httpRequest);
        return unbindUrl;
    }

    /**
     * 获取外部登录信息
     *
     * @param callback 回调
     */
    public static String getAuthUrl(HttpCallback<JSONObject> callback) {
        // The URL comes from the task's requestPaByAuthCookie, and the task parses the reply into
        // the JSONObject that CustomLoginManager reads access_token and phone from.
        final PaByAuthCookieTask task = new PaByAuthCookieTask();
        String authCookieUrl = task.requestPaByAuthCookie();

        HttpRequest2<JSONObject> httpRequest = HttpRequest2.create(JSONObject.class)
                .setUrl(authCookieUrl)
                .setParser(task)
                .setMaxRetry(1)
                .enableAsync()
                .setCallback(callback);

        PassportManager.getHttpProxy().send(httpRequest);
        return authCookieUrl;
    }
}
