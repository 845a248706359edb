/*
 * Builds a new, mutable monitor list on each call, holding only a FrequencyMonitor, so each caller
 * gets its own burst-tracking state.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

public class MonitorFactory {

    @NonNull
    public static List<PingbackMonitor> createMonitors() {
        List<PingbackMonitor> monitors = new LinkedList<>();
        monitors.add(new FrequencyMonitor());
        return monitors;
    }
}
