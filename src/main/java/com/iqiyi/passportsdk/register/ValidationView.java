/*
 * Display hooks for input validation: clearing input, showing errors and hints, setting field
 * state.
 */
package com.iqiyi.passportsdk.register;

public interface ValidationView {
    void clearInput();
    void showError(String description);
    void setFieldState(String description, boolean normal);
    void showHint(String description);
}
