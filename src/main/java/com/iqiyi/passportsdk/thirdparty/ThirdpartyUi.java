package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;
import android.content.Context;

/**
 * The two sides of a third-party sign-in page: the host that runs the sign-in and the page that
 * listens for its outcome.
 */
public interface ThirdpartyUi {

    /**
     * The side that runs the sign-in; the page calls into it.
     */
    interface ThirdpartyHost {
        /** Signs in with a third party's answer: its type (4 QQ), user id and name, token and expiry time. */
        void loginWithThirdparty(int loginType, String ouid, String ouname, String atoken, String expire);

        /** Starts the WeChat sign-in. */
        void attach(Activity activity);

        /** Starts the QQ sign-in. */
        void initialize(Context context);

        /** Starts the one-tap phone sign-in. */
        void release(Activity activity);
    }

    /**
     * The page's side; the server's codes and texts arrive here unchanged.
     */
    interface ThirdpartyListener {
        /** The sign-in of this type failed. */
        void onLoginType(int type);

        /** The sign-in of this type succeeded. */
        void onBindType(int type);

        /** The sign-in started (the page shows its loading state until onFinish). */
        void onLoginStart();

        /**
         * Ends the loading state that onLoginStart began.
         */
        void onFinish();

        /** The server wants the device verified first. */
        void onCancel();

        /** Signed in; the account still needs its phone bound. */
        void onLoginSuccess();

        /** A message of the server to show. */
        void onMessage(String msg);

        /** The third-party account has no bound phone yet. */
        void onLoginFailure();

        /** The server refused with code; msg is its text. */
        void onPair(String code, String msg);

        /** The account must be registered first (code and text of the server). */
        void onBindPair(String code, String msg);
    }
}
