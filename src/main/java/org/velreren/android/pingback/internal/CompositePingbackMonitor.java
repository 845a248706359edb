/*
 * Fans each monitor callback out to a fixed list of monitors built once by MonitorFactory when the
 * class loads, reached through a lazily created shared instance. Every callback walks the same
 * list in order and catches each monitor's exception separately, so one failing monitor does not
 * stop the others from being notified. When PingbackLog is enabled, a failure is instead rethrown
 * and ends that loop.
 */
package org.velreren.android.pingback.internal;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.util.ErrorReportUtils;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.monitor.MonitorFactory;
import org.velreren.android.pingback.internal.monitor.PingbackMonitor;

public class CompositePingbackMonitor implements PingbackMonitor {
    private static final String TAG = "PingbackManager.PingbackMonitor";
    private static final String BIZ_EXCEPTION_TAG = "PM_Monitor_exception_";
    /**
     * Filled once by the static block below and wrapped unmodifiable, so the set of notified
     * monitors cannot change after class load.
     */
    private static final List<PingbackMonitor> monitors;

    private static volatile CompositePingbackMonitor instance;

    /**
     * Double-checked locking on the class lock; the volatile field lets the unlocked first check
     * see a fully built instance.
     */
    public static CompositePingbackMonitor getInstance() {
        if (instance == null) {
            synchronized (CompositePingbackMonitor.class) {
                if (instance == null) {
                    instance = new CompositePingbackMonitor();
                }
            }
        }
        return instance;
    }

    static {
        monitors = Collections.unmodifiableList(MonitorFactory.createMonitors());
    }

    @Override
    public void onPingback(@Nullable Pingback pingback) {
        for (final PingbackMonitor monitor : monitors) {
            try {
                monitor.onPingback(pingback);
            } catch (Exception e) {
                handleMonitorException(monitor, e);
            }
        }
    }

    @Override
    public void onPingbackTrigger(@Nullable Pingback pingback, PbTrigger trigger) {
        for (final PingbackMonitor monitor : monitors) {
            try {
                monitor.onPingbackTrigger(pingback, trigger);
            } catch (Exception e) {
                handleMonitorException(monitor, e);
            }
        }
    }

    @Override
    public void onReset() {
        for (PingbackMonitor monitor : monitors) {
            try {
                monitor.onReset();
            } catch (Exception e) {
                handleMonitorException(monitor, e);
            }
        }
    }

    @Override
    public String getName() {
        return "MainPingbackMonitor";
    }

    /**
     * With logging enabled the exception is rethrown wrapped in a RuntimeException, which leaves
     * the caller's loop and skips the error report below; otherwise it is logged and reported
     * under a tag ending in the monitor's name.
     */
    private void handleMonitorException(PingbackMonitor monitor, Exception e) {
        if (PingbackLog.isEnabled()) {
            throw new RuntimeException(e);
        } else {
            PingbackLog.errorThrowable(TAG, e);
        }
        ErrorReportUtils.log(BIZ_EXCEPTION_TAG + monitor.getName(), "", e, true);
    }
}
