/*
 * Outcome of an authorization login: success, failure with code and message, or cancel.
 */
package com.iqiyi.passportsdk.register;

public interface AuthCallback {
    /**
     * 授权登录成功
     */
    void onSuccess();

    /**
     * 授权登录失败
     */
    void onFailed(String failCode, String failMsg);

    /**
     * 取消
     */
    void onCancel();
}
