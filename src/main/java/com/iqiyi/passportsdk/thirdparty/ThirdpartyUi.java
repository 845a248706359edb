package com.iqiyi.passportsdk.thirdparty;

/**
 * The two sides of a third-party sign-in page: the host that runs the sign-in and the page that
 * listens for its outcome. The SDK files name the types only.
 */
public interface ThirdpartyUi {

    interface ThirdpartyHost {
    }

    interface ThirdpartyListener {
    }
}
