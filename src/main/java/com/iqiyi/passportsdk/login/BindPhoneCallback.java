package com.iqiyi.passportsdk.login;

/**
 * The caller of a bind-phone flow, told how it ended: the bound phone, or null when the user left
 * the flow without binding.
 */
public interface BindPhoneCallback {

    /**
     * A null phone is not an error: the user only left the flow.
     */
    void onResult(String phone);
}
