/*
 * Wraps Android's CountDownTimer so that only the end of the countdown matters: ticks are ignored
 * and onFinish forwards to an optional FinishCallback set through setFinishCallback.
 */
package org.velreren.android.video.ui.account.helper;

import android.os.CountDownTimer;

public class CountDownHelper extends CountDownTimer {

    private FinishCallback callback;

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        // With no callback set, the timer finishes silently.
        if (callback != null) {
            callback.onCountdownFinished();
        }
    }

    public void setFinishCallback(FinishCallback callback) {
        this.callback = callback;
    }

    public interface FinishCallback {
        void onCountdownFinished();
    }
}
