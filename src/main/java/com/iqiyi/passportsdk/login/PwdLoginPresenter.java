package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.internal.EncryptUtils;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.utils.StringUtils;

/**
 * Signs in with phone and password through mobile_login: success makes the answer the current
 * user; each demand of the server (image code, slide captcha, device or phone verification) goes
 * to the page's matching step, any other refusal to onLoginFailed with the server's code.
 */
public class PwdLoginPresenter implements PwdLoginContract.IPresenter {

    private final PwdLoginContract.IView view;

    public PwdLoginPresenter(PwdLoginContract.IView view) {
        this.view = view;
    }

    @Override
    public void login(String areaCode, String phone, String password) {
        login(areaCode, phone, password, "", null);
    }

    @Override
    public void loginWithVcode(String areaCode, String phone, String password, String vcode) {
        login(areaCode, phone, password, vcode, null);
    }

    @Override
    public void loginWithCaptchaToken(String areaCode, String phone, String password, String captchaToken) {
        login(areaCode, phone, password, "", captchaToken);
    }

    private void login(final String areaCode, final String phone, String password, String vcode, String slideToken) {
        view.showLoginLoading();
        HttpRequest2<UserInfo.LoginResponse> request = PassportManager.getPassportApi().loginByMobile(areaCode, phone,
                EncryptUtils.encrypt(password), vcode, PassportManager.getClientParams().getQyidV2(), null, null,
                PassportManager.getClientParams().getEnvInfo(), 1, 1, "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip",
                StringUtils.getVersionName(PassportManager.getApplicationContext()), slideToken == null ? "" : "1",
                slideToken == null ? "" : slideToken, "1");
        request.setParser(new LoginResponseParser(LoginResponseParser.ACTION_LOGIN))
                .setCallback(new HttpCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse response) {
                        view.dismissLoginLoading();
                        onAnswer(response, areaCode, phone);
                    }

                    @Override
                    public void onError(Object error) {
                        view.dismissLoginLoading();
                        view.onLoginNetworkError();
                    }
                });
        PassportManager.getHttpProxy().send(request);
    }

    private void onAnswer(UserInfo.LoginResponse response, String areaCode, String phone) {
        if (response == null) {
            view.onLoginFailed(null, null);
            return;
        }
        String code = response.code;
        if ("A00000".equals(code)) {
            LoginManager.getInstance().onLoginSuccess(response, areaCode, phone, false);
            view.onLoginSuccess();
        } else if ("P00107".equals(code)) {
            if (response.imgType == 4) {
                view.onNeedSlideVerify(code);
            } else {
                view.onNeedVcode(response.msg);
            }
        } else if ("P00801".equals(code)) {
            LoginFlow.getInstance().setVerifyToken(response.token, true);
            view.onNeedVerifyDevice();
        } else if ("P00803".equals(code)) {
            LoginFlow.getInstance().setVerifyToken(response.token, true);
            view.onNeedVerifyDeviceH5();
        } else if ("P00807".equals(code)) {
            LoginFlow.getInstance().setVerifyToken(response.token, true);
            LoginFlow.getInstance().setVerifyPhone(response.phone);
            LoginFlow.getInstance().setAreaCode(response.areaCode);
            view.onNeedVerifyPhone();
        } else if ("P00180".equals(code) || "P00182".equals(code)) {
            view.onSystemPreserve(code);
        } else if (response.recommendQrcode) {
            view.onShowQrLoginConfirm(response.msg);
        } else {
            view.onLoginFailed(code, response.msg);
        }
    }
}
