/*
 * Sends a third-party account's token to the server and turns the server's reply code into exactly
 * one call on a ThirdpartyLoginCallback. loginWithThirdparty starts the asynchronous request, with
 * SaveAuthTokenTask supplying the URL, the parameters and the parser. dispatchLoginCode routes
 * each code to its callback method. Only the success code leads on to syncUserInfo, which signs in
 * with the auth cookie held in LoginFlow's shared third-party response and then copies its tip
 * fields onto the current user. Errors at any stage end in onFailure.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.thirdparty.sns.SaveAuthTokenTask;

/**
 * 处理第三方登录的响应结果
 */
public class ThirdpartyLoginResult {

    /**
     * 使用第三方账号登录注册
     *
     * @param loginType                   第三方账号相应的type
     * @param ouid                        第三方账号相应的openID
     * @param u                           第三方账号相应的用户名
     * @param atoken                      第三方账号相应的token
     * @param expiretime                  到期时间
     * @param icon                        第三方账号相应的头像
     * @param thirdpartyLoginCallback 回调
     */
    public static void loginWithThirdparty(final int loginType, final String ouid,
                                           final String u, final String atoken, final String expiretime, final String icon,
                                           final ThirdpartyLoginCallback thirdpartyLoginCallback) {
        // onStart fires before anything is sent, and again on each resend triggered by P01119, so
        // a caller may see it more than once for a single login.
        thirdpartyLoginCallback.onStart();
        final SaveAuthTokenTask saveAuthTokenTask = new SaveAuthTokenTask();
        // The task object both builds the request and parses the reply into a LoginResponse. The
        // request is sent asynchronously with setMaxRetry(1).
        HttpRequest2<UserInfo.LoginResponse> httpRequest = HttpRequest2.create(UserInfo.LoginResponse.class).
                setUrl(saveAuthTokenTask.getSaveTokenUrl()).setMethod(1).
                setParams(saveAuthTokenTask.buildSaveTokenParams(loginType, ouid, u, atoken, expiretime, icon)).setParser(saveAuthTokenTask).setMaxRetry(1).
                enableAsync().setCallback(new HttpCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse userInfo) {
                        handleSaveTokenResponse(userInfo);
                    }

                    void handleSaveTokenResponse(UserInfo.LoginResponse userInfo) {
                        // On P01119 the whole request is rebuilt and sent again with the same
                        // arguments and the same callback, and dispatchLoginCode is not called.
                        // Every other code, including success, goes through dispatchLoginCode.
                        if ("P01119".equals(
                                userInfo.code)) {
                            //重新save auth token
                            loginWithThirdparty(loginType, ouid, u, atoken, expiretime, icon,
                                    thirdpartyLoginCallback);
                        } else {
                            dispatchLoginCode(userInfo.code, userInfo.msg, thirdpartyLoginCallback);
                        }
                    }

                    // A transport or parse error gives onFailure without a code, which differs
                    // from a server code that dispatchLoginCode does not know.
                    @Override
                    public void onError(Object errorMsg) {
                        thirdpartyLoginCallback.onFailure();
                    }
                });
        // The call returns as soon as the request is handed to the HTTP proxy; every outcome
        // arrives later through the callback.
        PassportManager.getHttpProxy().send(httpRequest);
    }


    /**
     * 处理登陆结果
     */
    public static void dispatchLoginCode(String code, String msg, ThirdpartyLoginCallback thirdpartyLoginCallback) {
        // code must not be null, because a switch on a null String throws NullPointerException.
        // Each case calls exactly one callback method; for example "P00180" and "P00182" both
        // reach onCodeError with the code and message unchanged.
        switch (code) {
            case "A00000":  //登录成功
                // Success does not reach onSuccess directly; the session is first synced by the
                // cookie login in syncUserInfo.
                syncUserInfo(thirdpartyLoginCallback);
                break;
            case "P00807":
                thirdpartyLoginCallback.onNeedRegister();
                break;
            case "P00801":
                thirdpartyLoginCallback.onNeedVerify();
                break;
            case "P00803":
                thirdpartyLoginCallback.onNeedBind();
                break;
            case "P00908":
                // Only this code passes the server message on as a toast.
                thirdpartyLoginCallback.onToast(msg);
                break;
            case "P00182":
            case "P00180":
                thirdpartyLoginCallback.onCodeError(code, msg);
                break;
            case "P01118":
                thirdpartyLoginCallback.onCodeFailure(code, msg);
                break;
            default:
                // Any code not listed, including an empty one, ends in onFailure and the message
                // is dropped.
                thirdpartyLoginCallback.onFailure();
                break;
        }
    }

    /**
     * 同步用户信息
     */
    private static void syncUserInfo(final ThirdpartyLoginCallback thirdpartyLoginCallback) {
        // The cookie is read from LoginFlow's shared third-party response rather than from the
        // reply passed to dispatchLoginCode, so that response must already hold it when a success
        // code arrives.
        final String cookie = LoginFlow.getInstance().getThirdpartyResponse().authcookie;
        PassportManager.loginByAuthCookie(cookie, new AuthCallback() {
            @Override
            public void onCancel() {
                thirdpartyLoginCallback.onFailure();
            }

            @Override
            public void onSuccess() {
                // The response is read after the cookie login completes, so it belongs to the
                // newly logged-in user.
                final UserInfo.LoginResponse response = PassportManager.getCurrentUser().getLoginResponse();
                // Each of the four tip fields is copied only when non-empty, so an empty value in
                // LoginFlow leaves the user's existing value in place.
                if (!TextUtils.isEmpty(LoginFlow.getInstance().getThirdpartyResponse().thirdpartyTip)) {
                    response.thirdpartyTip = LoginFlow.getInstance().getThirdpartyResponse().thirdpartyTip;
                }
                if (!TextUtils.isEmpty(LoginFlow.getInstance().getThirdpartyResponse().thirdpartyTitle)) {
                    response.thirdpartyTitle = LoginFlow.getInstance().getThirdpartyResponse().thirdpartyTitle;
                }
                if (!TextUtils.isEmpty(LoginFlow.getInstance().getThirdpartyResponse().thirdpartyContent)) {
                    response.thirdpartyContent = LoginFlow.getInstance().getThirdpartyResponse().thirdpartyContent;
                }
                if (!TextUtils.isEmpty(LoginFlow.getInstance().getThirdpartyResponse().thirdpartyAction)) {
                    response.thirdpartyAction = LoginFlow.getInstance().getThirdpartyResponse().thirdpartyAction;
                }
                thirdpartyLoginCallback.onSuccess();
            }

            @Override
            public void onFailed(String code, String failMsg) {
                // The failure code and message are dropped; the caller gets only onFailure.
                thirdpartyLoginCallback.onFailure();
            }
        });
    }
}
