/*
 * Gives PingbackMonitor empty reset and event hooks, so a monitor overrides only the callbacks it
 * needs, while getName is left for each subclass to supply.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;

abstract class AbstractMonitor implements PingbackMonitor {

    @Override
    public void onReset() {
    }

    @Override
    public void onPingback(@Nullable Pingback pingback) {

    }

    @Override
    public void onPingbackTrigger(@Nullable Pingback pingback, PbTrigger trigger) {

    }
}
