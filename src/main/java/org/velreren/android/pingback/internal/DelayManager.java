/*
 * Keeps an ascending list of times at which PingbackReceiver should be woken and drives one
 * AlarmManager alarm at the earliest relevant time. scheduleTargetTime inserts a time, merging it
 * with the first or last entry when they lie within MIN_INTERVAL, and moves the alarm only when
 * the head of the list changes. updateAlarm and removeStaleTargets later drop every time up to the
 * latest pending delayed send and re-arm for the next one left. All alarms share one PendingIntent
 * identity, so cancelling before setting leaves only the newest alarm from this class pending.
 */
package org.velreren.android.pingback.internal;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackReceiver;
import org.velreren.android.pingback.internal.log.PingbackLog;

/**
 * 负责对定时器的相关操作
 */
public class DelayManager {
    private static final String TAG = "PingbackManager.DelayManager";
    /**
     * Merge window of 5 seconds: a new time this close to the first or last entry is folded into
     * that entry instead of adding another alarm.
     */
    private static final long MIN_INTERVAL = 5 * 1000L;

    private Context context;
    private AlarmManager alarmManager;
    /**
     * 目标定时时间列表
     */
    private LinkedList<Long> pendingTargetTimes = new LinkedList<>();

    @SuppressLint("WrongConstant")
    public DelayManager(@NonNull Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 加入一个定时任务
     *
     * @param targetTime 下一次PingbackReceiver响起的目标时间
     */
    public synchronized void scheduleTargetTime(long targetTime) {
        // Stays -1 unless the head of the list changes, and only then is the alarm moved. Example
        // with first = 100000: 94000 becomes the new head and alarm, 103000 replaces the head and
        // moves the alarm later, and 97000 falls inside [95000, 100000], so the list and alarm
        // stay unchanged.
        long newTargetTime = -1L;
        if (pendingTargetTimes.isEmpty()) {
            // 空列表直接加入，不考虑时间合并条件
            pendingTargetTimes.addFirst(targetTime);
            newTargetTime = targetTime;
        } else {
            long firstTargetTime = pendingTargetTimes.getFirst();
            long beginOfInterval = firstTargetTime - MIN_INTERVAL;
            long endOfInterval = firstTargetTime + MIN_INTERVAL;
            if (targetTime < beginOfInterval) {
                // The case: |tt|--------+[first]----------------
                pendingTargetTimes.addFirst(targetTime);
                newTargetTime = targetTime;
            } else if (targetTime > firstTargetTime) {
                if (targetTime <= endOfInterval) {
                    // The case: ----------[first]+|tt|----------
                    // 列表头移除，取当前 targetTime，但需要更新 alarm
                    pendingTargetTimes.removeFirst();
                    pendingTargetTimes.addFirst(targetTime);
                    newTargetTime = targetTime;
                } else {
                    // The case: ----------[first]----------+|tt|
                    int sizeOfList = pendingTargetTimes.size();
                    // A single entry has no separate last entry to merge with, so any time past
                    // the window is simply appended.
                    if (sizeOfList == 1) {
                        pendingTargetTimes.addLast(targetTime);
                    } else {
                        // A time from last - MIN_INTERVAL up to last itself matches neither branch
                        // below and is not stored; with last = 200000, 197000 is dropped while
                        // 194000 is appended and sorted into place.
                        long lastTargetTime = pendingTargetTimes.getLast();
                        // Placed at the tail, then sorted so entries between first and last stay
                        // in ascending order.
                        if (targetTime < lastTargetTime - MIN_INTERVAL) {
                            // The case: ----------[first]---|tt|----+[last]--------
                            pendingTargetTimes.addLast(targetTime);
                            Collections.sort(pendingTargetTimes);
                        } else if (targetTime > lastTargetTime) {
                            // Inside the window after the last entry, the last entry is replaced
                            // so the later time stands for both.
                            if (targetTime <= lastTargetTime + MIN_INTERVAL) {
                                // The case: ----------[first]----+[last]+|tt|----
                                pendingTargetTimes.removeLast();
                                pendingTargetTimes.addLast(targetTime);
                            } else {
                                // The case: -----[first]---+[last]----------+|tt|
                                pendingTargetTimes.addLast(targetTime);
                                Collections.sort(pendingTargetTimes);
                            }
                        }
                    }
                }
            }
        }

        // Cancelling first lets the PendingIntent lookup find the old alarm, so only the new head
        // time stays scheduled.
        if (newTargetTime > 0L) {
            PingbackLog.verbose(TAG, "A new targetTime is added, updating alarm");
            cancelAlarm(context, alarmManager);
            setAlarm(context, alarmManager, newTargetTime);
        } else {
            PingbackLog.verbose(TAG, "New targetTime is later than current alarm, no need to update");
        }

        if (PingbackLog.isEnabled()) {
            PingbackLog.verbose(TAG, "[AFTER ADD] Current mTargetTimeList: ", String.valueOf(pendingTargetTimes));
        }
    }

    /**
     * 根据当前的待发送列表，更新定时器
     *
     * @param pendingPingbasks 待发送的Pingback列表
     */
    public void updateAlarm(@NonNull List<Pingback> pendingPingbasks) {
        long maxTargetTime = 0L;
        for (Pingback pingback : pendingPingbasks) {
            if (pingback.getSendPolicy() == PbSendPolicy.DELAY) {
                if (pingback.getSendTargetTimeMillis() > maxTargetTime) {
                    maxTargetTime = pingback.getSendTargetTimeMillis();
                }
            }
        }

        // Only DELAY pingbacks count; if none has a positive target time, the list and the alarm
        // are left as they are.
        if (maxTargetTime > 0L) {
            PingbackLog.verbose(TAG, "Update alarm to match the max targetTime: ", maxTargetTime);
            removeStaleTargets(maxTargetTime);
        }
    }

    /**
     * 移除过期的（即不大于maxTargetTime的）目标定时时间，并为下一个目标时间设置定时器
     *
     * @param maxTargetTime 当前有效发送时间列表的最大值
     */
    public synchronized void removeStaleTargets(long maxTargetTime) {
        // 先取消正在进行的AlarmManager
        cancelAlarm(context, alarmManager);
        // The alarm is cancelled even when the list is empty, so with no pending times no alarm
        // remains.
        if (pendingTargetTimes.isEmpty()) {
            // 没有任何等待定时发送的Pingback
            return;
        }

        long timeBegin = System.currentTimeMillis();
        // Clamping to now also removes every time already in the past, even when maxTargetTime is
        // earlier.
        if (maxTargetTime < timeBegin) {
            // 不早于当前时间
            maxTargetTime = timeBegin;
        }

        // 直到下一个定时任务大于当前的 maxTargetTime，就添加到AlarmManager去
        Iterator<Long> iterator = pendingTargetTimes.iterator();
        // The list is ascending, so the first time past the cutoff is the earliest one left.
        // Example: list [1000, 6000, 12000], now 500, cutoff 6000 removes 1000 and 6000 and arms
        // the alarm for 12000; if every time is removed, no alarm is set.
        while (iterator.hasNext()) {
            long targetTime = iterator.next();
            if (targetTime > maxTargetTime) {
                // 找到了一个大于当前的targetTime，用于更新AlarmManager
                setAlarm(context, alarmManager, targetTime);
                break;
            } else {
                // 已过期，需要移除
                iterator.remove();
            }
        }
        if (PingbackLog.isEnabled()) {
            PingbackLog.verbose(TAG, "[AFTER STRIPE] Current mTargetTimeList: ", String.valueOf(pendingTargetTimes));
        }
    }

    /**
     * 把PingbackReceiver置为可用
     */
    public void enableReceiver() {
        setReceiverEnabled(context, true);
    }

    /**
     * The request code, action and component are the same on every call, and extras take no part
     * in PendingIntent matching, so all calls refer to one PendingIntent. FLAG_NO_CREATE returns
     * null when none exists; FLAG_UPDATE_CURRENT reuses it and overwrites the extra with the new
     * target time.
     */
    private static PendingIntent buildPendingIntent(@NonNull Context context, long targetTime,
                                                    boolean onlyIfExist) {
        Intent intent = new Intent(context, PingbackReceiver.class);
        intent.setAction("org.velreren.android.pingback.action.DELAY_TIME_UP");
        intent.putExtra("pingback_target_time", targetTime);

        int flags = onlyIfExist ? PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private static void setAlarm(@NonNull Context context, @NonNull AlarmManager manager,
                                 long targetSendTime) {
        try {
            PingbackLog.verbose(TAG, "Starting new alarm: ", targetSendTime,
                    "(", targetSendTime - System.currentTimeMillis(), ")");
            PendingIntent pendingIntent = buildPendingIntent(context, targetSendTime, false);
            // RTC counts wall-clock time and does not wake a sleeping device, so the broadcast may
            // arrive at the next wake after targetSendTime.
            manager.set(AlarmManager.RTC, targetSendTime, pendingIntent);
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);
            // Errors are swallowed after logging unless logging is enabled, in which case they
            // reach the scheduling caller.
            if (PingbackLog.isEnabled()) {
                throw e;
            }
        }
    }

    private static void cancelAlarm(@NonNull Context context, @NonNull AlarmManager manager) {
        try {
            // First try cancel to avoid multiple alarms
            PendingIntent pendingIntent = buildPendingIntent(context, -1L, true);
            if (pendingIntent != null) {
                PingbackLog.verbose(TAG, "Canceling existing alarms...");
                manager.cancel(pendingIntent);
                // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups return
                // null until setAlarm creates it again.
                pendingIntent.cancel();
            }
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);
            if (PingbackLog.isEnabled()) {
                throw e;
            }
        }
    }

    private static void setReceiverEnabled(@NonNull Context context, boolean enable) {
        PingbackLog.verbose(TAG, enable ? "Enable " : "Disable ", "PingbackReceiver");
        ComponentName componentName = new ComponentName(context, PingbackReceiver.class);
        PackageManager pm = context.getPackageManager();
        int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the running process alive while the component state changes; the new
        // state persists across restarts.
        pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
    }
}
