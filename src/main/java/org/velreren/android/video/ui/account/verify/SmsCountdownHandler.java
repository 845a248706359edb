/*
 * Drives a once-per-second SMS resend countdown on a Handler and reports it to a listener that is
 * held only weakly. Each MSG_SMS_PROCESS message decrements the count, reports it and schedules
 * the next message, while MSG_SMS_FINISH stops the countdown early. Example: starting from 60,
 * messages report 59 down to 0, and the next message calls onCountdownFinished and resets the
 * count to 60.
 */
package org.velreren.android.video.ui.account.verify;

import android.os.Handler;
import android.os.Message;

import com.iqiyi.passportsdk.utils.LogBuffer;

import java.lang.ref.WeakReference;

public class SmsCountdownHandler extends Handler {

    public static final int MSG_SMS_PROCESS = 1;
    public static final int MSG_SMS_FINISH = 2;

    public static final int MSG_SMS_INTERVAL = 60;
    private int secondsLeft = MSG_SMS_INTERVAL;

    private WeakReference<CountdownListener> uiRef;

    public SmsCountdownHandler(CountdownListener ui) {
        this.uiRef = new WeakReference<>(ui);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SMS_PROCESS:
                // If the listener has been collected, nothing is rescheduled and the count is not
                // reset, so the countdown simply stops.
                if (secondsLeft > 0) {
                    if (uiRef.get() != null) {
                        try {
                            uiRef.get().onCountdown(--secondsLeft);
                        } catch (Exception e) {
                            // A listener exception is logged and the countdown continues.
                            LogBuffer.log("ReceiveSmsHandler", e.getMessage());
                        }
                        sendEmptyMessageDelayed(MSG_SMS_PROCESS, 1000);
                    }
                } else {
                    if (uiRef.get() != null) {
                        try {
                            uiRef.get().onCountdownFinished();
                        } catch (Exception e) {
                            LogBuffer.log("ReceiveSmsHandler", e.getMessage());
                        }
                    }
                    secondsLeft = MSG_SMS_INTERVAL;
                }
                break;
            case MSG_SMS_FINISH:
                // This resets the count and drops any pending tick, so no further onCountdown
                // follows the finish callback.
                secondsLeft = MSG_SMS_INTERVAL;
                removeMessages(MSG_SMS_PROCESS);
                if (uiRef.get() != null) {
                    uiRef.get().onCountdownFinished();
                }
                break;
        }
        super.handleMessage(msg);
    }

    public interface CountdownListener {
        void onCountdown(int seconds);
        void onCountdownFinished();
    }
}
