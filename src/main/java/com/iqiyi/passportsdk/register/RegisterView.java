/*
 * Outcomes a registration screen must handle, including verification prompts, send limits and
 * network failure.
 */
package com.iqiyi.passportsdk.register;

public interface RegisterView {
    void onSuccess();
    void onNeedImageVerify(String msg);
    void onFailed(String code, String msg);
    void onNetworkError();
    void onSendLimited();
    void onNeedSlideVerify();
}
