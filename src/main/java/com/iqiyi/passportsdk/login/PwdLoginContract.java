package com.iqiyi.passportsdk.login;

/**
 * Sign-in by phone (or account) and password: the page and the presenter that runs the request.
 */
public interface PwdLoginContract {

    interface IView {

        void showLoginLoading();

        void dismissLoginLoading();

        void onLoginNetworkError();

        void onLoginSuccess();

        void onLoginFailed(String code, String msg);

        /** P00801: this device must be verified (by SMS or by QR code). */
        void onNeedVerifyDevice();

        /** P00803: this device must be verified on the passport's web page. */
        void onNeedVerifyDeviceH5();

        /** P00107: the server wants an image code typed. */
        void onNeedVcode(String msg);

        /** The server recommends signing in by QR code instead; msg says why. */
        void onShowQrLoginConfirm(String msg);

        /** P00807: the account's phone must be verified. */
        void onNeedVerifyPhone();

        /** P00107 with image type 4: the server wants the slide captcha. */
        void onNeedSlideVerify(String code);

        /** P00180 / P00182: the account is reserved by the system. */
        void onSystemPreserve(String code);
    }

    interface IPresenter {

        void login(String areaCode, String phone, String password);

        /** Again, with the image code the user typed. */
        void loginWithVcode(String areaCode, String phone, String password, String vcode);

        /** Again, with the token of a passed slide captcha. */
        void loginWithCaptchaToken(String areaCode, String phone, String password, String captchaToken);
    }
}
