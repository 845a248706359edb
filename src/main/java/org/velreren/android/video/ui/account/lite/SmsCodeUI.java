/*
 * Host callbacks SmsCodeViewHolder calls for completion, resend taps and keyboard display.
 */
package org.velreren.android.video.ui.account.lite;

import android.view.View;

public interface SmsCodeUI {

    void onCancel();
    void onResendClick();

    void showKeyboard(View currentView);
}
