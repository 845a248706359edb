package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;
import android.content.Context;

/**
 * The two sides of a third-party sign-in page: the host that runs the sign-in and the page that
 * listens for its outcome.
 */
public interface ThirdpartyUi {

    /** Runs a third-party sign-in for a page (WeChat, QQ, ...). */
    interface ThirdpartyHost {

        /** Binds the host to the sign-in screen whose result it waits for. */
        void attach(Activity activity);

        /** Starts the sign-in. */
        void initialize(Context context);

        /** Lets go of the screen again. */
        void release(Activity activity);

        /**
         * Signs in with what the third party answered: its type (4: QQ), the user's id and name
         * there, its access token and when that expires (milliseconds).
         */
        void loginWithToken(int type, String uid, String name, String accessToken, String expire);
    }

    /** The page told how a third-party sign-in goes. */
    interface ThirdpartyListener {

        /** The sign-in started (the page shows its loading state until onFinish). */
        void onLoginStart();

        void onFinish();

        /** The sign-in of type (4: QQ, 29: WeChat, ...) runs. */
        void onLoginType(int type);

        /** The account of type is to be bound. */
        void onBindType(int type);

        void onCancel();

        void onLoginSuccess();

        void onMessage(String msg);

        void onLoginFailure();

        /** The server answered code; msg is its text. */
        void onPair(String code, String msg);

        /** Binding answered code; msg is its text. */
        void onBindPair(String code, String msg);
    }
}
