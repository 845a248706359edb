/*
 * Broadcast receiver for the delay alarm. When the network is available and the action matches, it
 * passes the alarm's target time to PingbackManager.handlePingbackScheduled().
 */
package org.velreren.android.pingback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.util.NetworkUtils;

/**
 * 接收定时器的广播，启动延迟发送任务
 */
public class PingbackReceiver extends BroadcastReceiver {

    private static final String TAG = "PingbackManager.PingbackReceiver";

    public static final String ACTION = "org.velreren.android.pingback.action.DELAY_TIME_UP";
    public static final String PINGBACK_TARGET_TIME = "pingback_target_time";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent is ignored silently.
        if (intent != null) {
            final String action = intent.getAction();
            // Both conditions must hold; the else branch logs "network is not available" even when
            // only the action differs.
            if (NetworkUtils.isNetworkAvailable(context)
                    && TextUtils.equals(ACTION, action)) {

                // A missing extra yields 0 as the target time.
                final long targetTime = intent.getLongExtra(PINGBACK_TARGET_TIME, 0);

                PingbackManager.getInstance().handlePingbackScheduled(targetTime);

                PingbackLog.verbose(TAG, "Alarm received : targetTime is ", Long.valueOf(targetTime));
            } else {
                PingbackLog.verbose(TAG, "Alarm received, but network is not available");
            }
        }
    }
}
