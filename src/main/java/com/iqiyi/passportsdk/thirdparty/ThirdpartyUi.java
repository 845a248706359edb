package com.iqiyi.passportsdk.thirdparty;

/**
 * The two sides of a third-party sign-in page: the host that runs the sign-in and the page that
 * listens for its outcome.
 */
public interface ThirdpartyUi {

    interface ThirdpartyHost {
        /** Signs in with a third party's answer: its type (4 QQ), user id and name, token and expiry time. */
        void loginWithThirdparty(int loginType, String ouid, String ouname, String atoken, String expire);
    }

    interface ThirdpartyListener {
        /** The sign-in of this type failed. */
        void onLoginType(int type);
    }
}
