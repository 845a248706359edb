package com.iqiyi.passportsdk.login;

/**
 * Sign-in by phone and password: the page (IView) and what signs in for it (IPresenter).
 */
public interface PwdLoginContract {

    interface IView {
        /**
         * Shown before the request goes out; dismissLoginLoading comes first on every answer or
         * failure.
         */
        void showLoginLoading();

        void dismissLoginLoading();

        /**
         * No server answer arrived; the loading is already dismissed.
         */
        void onLoginNetworkError();

        /** The user is signed in. */
        void onLoginSuccess();

        /** The server refused the sign-in with code and msg. */
        void onLoginFailed(String code, String msg);

        /** P00801: this device must be verified first. */
        void onNeedVerifyDevice();

        /** P00803: this device must be verified on the web page. */
        void onNeedVerifyDeviceH5();

        /** P00107: a picture code must come with the password; msg says why. */
        void onNeedVcode(String msg);

        void onShowQrLoginConfirm(String msg);

        /** P00807: the account's phone must be verified first. */
        void onNeedVerifyPhone();

        void onNeedSlideVerify(String code);

        void onSystemPreserve(String code);
    }

    interface IPresenter {
        /**
         * Signs in with no picture code and no slider token.
         */
        void login(String areaCode, String phone, String password);

        void loginWithVcode(String areaCode, String phone, String password, String vcode);

        /**
         * captchaToken must not be null; an empty one sends no slider flag.
         */
        void loginWithCaptchaToken(String areaCode, String phone, String password, String captchaToken);
    }
}
