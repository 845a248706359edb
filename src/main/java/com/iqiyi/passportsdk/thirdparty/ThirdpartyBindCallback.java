package com.iqiyi.passportsdk.thirdparty;

/**
 * How binding a third-party account on the passport's web page goes.
 */
public interface ThirdpartyBindCallback {

    /**
     * Called right after the bind page's load is started, not after it has loaded.
     */
    void onBindStart();

    void onBindSuccess();

    void onBindFail();
}
