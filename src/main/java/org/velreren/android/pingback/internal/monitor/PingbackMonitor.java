/*
 * Hooks a pingback monitor receives for each pingback event and on reset, plus the name it logs
 * under; both event hooks may be passed a null pingback.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;

public interface PingbackMonitor {

    String getName();

    void onPingback(@Nullable Pingback pingback);

    /**
     * @param pingback Pingback对象
     * @param trigger  触发方式
     */
    void onPingbackTrigger(@Nullable Pingback pingback, PbTrigger trigger);

    void onReset();
}
