/*
 * Signs in by phone and password for a PwdLoginContract view. The three public entry points all
 * lead into one private login, which puts an empty string in place of a missing picture code or
 * slider token. The request goes out through the passport's HTTP proxy, and the parsed answer is
 * handled by its code. A00000 makes it the current user through LoginManager, while P00801 and
 * P00807 first store tokens in LoginFlow for the verify pages. The loading state is shown before
 * sending and dismissed first in either callback.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.internal.EncryptUtils;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.parser.LoginResponseParser;

/**
 * Signs in by phone and password (with a picture code or a slider token when the server asked for
 * one): the server's answer becomes the signed-in user, or goes to the view by its code.
 */
public class PwdLoginPresenter implements PwdLoginContract.IPresenter {

    private final PwdLoginContract.IView view;

    public PwdLoginPresenter(PwdLoginContract.IView view) {
        this.view = view;
    }

    @Override
    public void login(String areaCode, String phone, String password) {
        // Empty strings, not null, because the private login calls slideToken.length().
        login(areaCode, phone, password, "", "");
    }

    @Override
    public void loginWithVcode(String areaCode, String phone, String password, String vcode) {
        login(areaCode, phone, password, vcode, "");
    }

    @Override
    public void loginWithCaptchaToken(String areaCode, String phone, String password, String captchaToken) {
        login(areaCode, phone, password, "", captchaToken);
    }

    /**
     * phone arrives in plain text: only the request's copies of phone and password are encrypted,
     * and the plain phone is what becomes the user's account on success.
     */
    private void login(final String areaCode, final String phone, String password, String vcode, String slideToken) {
        view.showLoginLoading();
        // A non-empty slider token adds the "1" flag beside it. For example, "" sends "" and "",
        // while "abc" sends "1" and "abc".
        HttpRequest2<UserInfo.LoginResponse> request = PassportManager.getPassportApi().loginByMobile(areaCode,
                EncryptUtils.encrypt(phone), EncryptUtils.encrypt(password), vcode,
                PassportManager.getClientParams().getQyidV2(), null, null, PassportManager.getClientParams().getEnvInfo(),
                1, 1, "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip", null,
                slideToken.length() > 0 ? "1" : "", slideToken, null);
        request.setParser(new LoginResponseParser(LoginResponseParser.ACTION_LOGIN))
                .setCallback(new HttpCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse response) {
                        view.dismissLoginLoading();
                        // A null answer gives code null, so it falls through to
                        // onLoginFailed(null, null). Every other branch runs only with a non-null
                        // response.
                        String code = response == null ? null : response.code;
                        if ("A00000".equals(code)) {
                            // thirdparty false keeps the typed phone as the user's account,
                            // together with the typed areaCode.
                            LoginManager.getInstance().onLoginSuccess(response, areaCode, phone, false);
                            view.onLoginSuccess();
                        } else if ("P00107".equals(code)) {
                            view.onNeedVcode(response.msg);
                        } else if ("P00801".equals(code)) {
                            // the device page verifies the phone the server names, under its token
                            LoginFlow.getInstance().setVerifyToken(response.token, true);
                            LoginFlow.getInstance().setVerifyPhone(response.phone);
                            LoginFlow.getInstance().setAreaCode(areaCode);
                            view.onNeedVerifyDevice();
                        } else if ("P00803".equals(code)) {
                            view.onNeedVerifyDeviceH5();
                        } else if ("P00807".equals(code)) {
                            LoginFlow.getInstance().setP00807Token(response.token);
                            view.onNeedVerifyPhone();
                        } else {
                            view.onLoginFailed(code, response == null ? null : response.msg);
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        // Every transport failure shows the network-error view, with no code.
                        view.dismissLoginLoading();
                        view.onLoginNetworkError();
                    }
                });
        PassportManager.getHttpProxy().send(request);
    }
}
