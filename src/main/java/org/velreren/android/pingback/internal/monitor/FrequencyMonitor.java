/*
 * Detects bursts of non-ACCUMULATE pingbacks that arrive too close together. onPingback stamps
 * each pingback with the current time, and onPingbackTrigger later compares that stamp with the
 * previous one; while gaps stay within 200 ms, it counts the pingback and records its URL and
 * params. When a longer gap ends the burst, reportBurst logs it if debug logging is on and the
 * count reached 10, and at 15 it also files an error report, which without debug logging is kept
 * for only 10 random draws in 100000. The burst state is held in plain fields, and only the record
 * list is locked.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.util.ErrorReportUtils;

/**
 * 发送频率监控插件.
 */

class FrequencyMonitor extends AbstractMonitor {
    /**
     * Stamp of the previous stamped pingback, or -1 until the first one arrives.
     */
    private long lastTimestamp = -1;
    /**
     * Stamp of the pingback that opened the current burst, or -1 when no burst is open.
     */
    private long burstStartTime = -1;
    /**
     * Counts close gaps, not pingbacks: stamps 0, 100 and 200 give a count of 2 with
     * burstStartTime 0.
     */
    private int burstCount = 0;

    private static final int DEBUG_LOG_COUNT = 10;
    private static final long INTERVAL_THRESHOLD = 200L; // 200毫秒
    private static final int ACCEPTABLE_COUNT_PER_INTERVAL = 15;

    private final List<String> burstRecords = new LinkedList<>();

    @Override
    public String getName() {
        return "PingbackFrequencyMonitor";
    }

    @Override
    public void onPingback(@Nullable Pingback pingback) {
        if (pingback == null || pingback.getSendPolicy() == PbSendPolicy.ACCUMULATE) {
            return;
        }
        pingback.setAddTimestamp(System.currentTimeMillis());
    }

    /**
     * The average divides the span by count minus one, e.g. a span of 1400 ms with count 15 gives
     * 1400 / 14 = 100; every call shown passes a count of at least 10, so the divisor is never
     * zero.
     */
    private void reportBurst(long duration, int count, boolean report) {
        if (PingbackLog.isEnabled() || report) {
            boolean abandon = false;

            if (!PingbackLog.isEnabled()) {
                // With debug logging off, only r from 1 to 10 out of 0..99999 keeps the report, so
                // roughly 1 burst in 10000 is logged and reported.
                int r = new Random().nextInt(100000);
                abandon = !(r > 0 && r <= DEBUG_LOG_COUNT);
            }

            if (!abandon) {
                long average = duration / (count - 1);

                StringBuilder detail = new StringBuilder(count + " Pingbacks ")
                        .append(duration)
                        .append(" ms, average ")
                        .append(average)
                        .append(" ms.");
                if (!burstRecords.isEmpty()) {
                    detail.append('\n');
                    // Locked because onPingbackTrigger adds to the same list under this lock.
                    synchronized (burstRecords) {
                        for (String s : burstRecords) {
                            detail.append(s).append('\n');
                        }
                    }
                }

                PingbackLog.verbose(getName(), detail.toString());

                if (report) {
                    ErrorReportUtils.log("PM_frequency_too_high", detail.toString(), 100);
                }
            }
        }
    }

    @Override
    public void onPingbackTrigger(@Nullable Pingback pingback, PbTrigger trigger) {
        if (pingback == null || pingback.getSendPolicy() == PbSendPolicy.ACCUMULATE) {
            return;
        }

        // The stamp comes from onPingback; a pingback without a positive stamp is ignored and does
        // not move lastTimestamp.
        long currentTime = pingback.getAddTimestamp();

        if (currentTime <= 0) {
            return;
        }

        if (lastTimestamp > 0) {
            // Example: with the previous stamp at 1000, a pingback at 1150 (gap 150) joins the
            // burst, and one at 1250 would end it.
            if (currentTime - lastTimestamp <= INTERVAL_THRESHOLD) {
                // On the first close gap, the burst is dated from the previous pingback, not this
                // one.
                if (burstCount == 0) {
                    burstStartTime = lastTimestamp;
                }

                Map<String, String> map = pingback.getParams();
                String record = pingback.getUrl() + "; [params]: " + map.toString();
                synchronized (burstRecords) {
                    burstRecords.add(record);
                }
                burstCount++;
            } else {
                // A gap over 200 ms closes the burst; lastTimestamp still holds the burst's final
                // pingback here, because it is only overwritten below.
                if (burstCount >= ACCEPTABLE_COUNT_PER_INTERVAL) {
                    long delta = lastTimestamp - burstStartTime;
                    reportBurst(delta, burstCount, true);
                } else if (PingbackLog.isEnabled() && burstCount >= DEBUG_LOG_COUNT) {
                    long delta = lastTimestamp - burstStartTime;
                    reportBurst(delta, burstCount, false);
                }

                // Resets the count, start and records so the next burst is measured from scratch.
                burstStartTime = -1;
                burstCount = 0;
                burstRecords.clear();
            }
        }

        // Updated on every stamped pingback, in a burst or not, so each gap is measured against
        // the pingback just before it.
        lastTimestamp = pingback.getAddTimestamp();
    }
}
