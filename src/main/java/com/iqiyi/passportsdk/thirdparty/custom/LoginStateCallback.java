package com.iqiyi.passportsdk.thirdparty.custom;

/**
 * 适配切换Sso回调
 */
public interface LoginStateCallback {

    /**
     * 回调
     *
     * @param state 当前状态
     */
    void onState(int state);
}
