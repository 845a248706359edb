package com.iqiyi.passportsdk.register;

/**
 * These are the display hooks driven by the registration flow.
 */
public interface RegisterView {
    void showLoading();
    void showError(String msg);
    void showMessage(String msg, String phone);
    void hideLoading();
    void onSuccess();
    void onFailed();
}
