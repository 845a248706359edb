/*
 * Tracks whether the app as a whole is in the foreground or the background across its processes,
 * and whether the screen is off, on and locked, or on and unlocked. Each process counts its own
 * started activities in the lifecycle callbacks and reports start, resume and stop transitions.
 * The main process handles these reports directly, while other processes send them as a content
 * provider update. updateProcessActivity sums the per-process counts: a total rising from zero
 * records a pending foreground event that a later resume dispatches, and a total falling to zero
 * dispatches background. Each dispatch sends a broadcast and notifies listeners, with a reason
 * drawn from the screen and home-key state.
 */
package org.velreren.context.monitor;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.context.ContextHelper;
import org.velreren.context.provider.QyContextProvider;

/**
 * Monitor the global process status, includes
 * background/foreground and screen on/off
 */
public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppStatusMonitor";
    public static final String KEY_REASON = "reason";
    public static final String HOME_KEY_PRESSED = "home key pressed by user";
    public static final String SCREEN_OFF_LOCKED = "screen off, user lock the screen";
    public static final String SCREEN_ON_UNLOCKED = "screen on, user unlock the screen";
    public static final String UNKNOWN_REASON = "unknown reason";
    public static final String ACTION_ENTER_FOREGROUND = "com.velreren.video.action.ENTER_FOREGROUND";
    public static final String ACTION_ENTER_BACKGROUND = "com.velreren.video.action.ENTER_BACKGROUND";

    /**
     * Codes sent as activity_flag in reports; reportActivityState is called with the start, resume
     * and stop codes.
     */
    private static final int FLAG_ON_START = 1;
    private static final int FLAG_ON_RESUME = 2;
    private static final int FLAG_ON_PAUSE = 3;
    private static final int FLAG_ON_STOP = 4;

    // started activity count of this process
    private volatile AtomicInteger activityCount = new AtomicInteger(0);

    /**
     * Latest screen state, refreshed on lifecycle callbacks, on each report and by the receiver;
     * compared with lastDispatchedScreenState to pick reasons and to hold back events.
     */
    private SCREEN_STATE screenState;
    private boolean inBackground;

    // set when the home key is pressed, cleared when an activity starts
    private boolean homeKeyPressed = false;

    private String processName;

    // used to remember the last dispatched screen state
    private SCREEN_STATE lastDispatchedScreenState;

    /**
     * Non-null while a foreground transition has been recorded at an activity start but not yet
     * dispatched; a resume dispatch or a locked screen sets it back to null.
     */
    private AppStatusMonitor.PendingEvent pendingEvent = null;
    // in multiprocess environment, maintain each process's activity
    // count
    private volatile ConcurrentHashMap<String, Integer> processActivityCounts = new ConcurrentHashMap<>();
    /**
     * Notified in list order after the broadcast is sent, on the thread that runs the dispatch.
     */
    private List<AppStatusMonitor.StatusListener> listeners = new ArrayList<>();

    AppStatusMonitor() {
    }

    /**
     * The application context taken from the first updateProcessActivity call; the dispatch
     * methods broadcast through it, so they need that call to have run first.
     */
    private Context context;

    /**
     * toString returns the readable description, which appears in the dispatch log lines.
     */
    enum SCREEN_STATE {
        SCREEN_OFF("screen off"), SCREEN_ON_LOCKED("screen on locked"), SCREEN_ON_UNLOCK(
                "screen on unlocked");

        SCREEN_STATE(String desp) {
            this.desp = desp;
        }

        String desp;

        @Override
        public String toString() {
            return desp;
        }
    }

    public interface StatusListener {
        void onEnterForeground(String reason, String activityName);

        void onEnterBackground(String reason);
    }

    /**
     * Holds the reason decided at the start report, so the later resume dispatches with that
     * reason rather than its own.
     */
    static class PendingEvent {
        String reason;
        String activityName;
    }

    /**
     * Re-queries the screen state on screen off, screen on and user-present broadcasts, and sets
     * the home-key flag when a close-system-dialogs broadcast has the reason extra homekey; it
     * writes through its monitor field, which must be set before a broadcast arrives.
     */
    public class ScreenOrHomeKeyReceiver extends BroadcastReceiver {
        AppStatusMonitor monitor;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    CoreLog.info(TAG, "Home key is pressed");
                    monitor.homeKeyPressed = true;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // whether the screen is locked is resolved through
                // KeyguardManager in getScreenState
                CoreLog.info(TAG, "action screen off");
                monitor.screenState = monitor.getScreenState(monitor.context);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                CoreLog.info(TAG, "action screen on");
                monitor.screenState = monitor.getScreenState(monitor.context);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                CoreLog.info(TAG, "action user present");
                // sent after the user unlocks the screen
                monitor.screenState = monitor.getScreenState(monitor.context);
            }
        }
    }

    /**
     * Get the singleton instance
     */
    public static AppStatusMonitor getInstance() {
        // The holder class is initialized on the first call, so the single instance is created
        // lazily and class initialization makes it thread-safe.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final AppStatusMonitor instance = new AppStatusMonitor();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        CoreLog.debug(TAG, "activity onCreated(): " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Read before incrementing so that only this process's 0 to 1 transition is reported;
        // later starts only raise the count.
        int ci = activityCount.get();
        screenState = getScreenState(activity);
        if (ci == 0) {
            ci = activityCount.addAndGet(1);
            reportActivityState(activity, FLAG_ON_START);
        } else {
            ci = activityCount.addAndGet(1);
        }

        // A start means an activity is visible again, so an earlier home-key flag must not become
        // the reason for a later background event.
        homeKeyPressed = false;

        CoreLog.debug(TAG, "activity onStarted(): " + activity.getClass().getName() + ", count=" + ci);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        int resumeCount = activityCount.get();
        // The main process reports every resume. A secondary process reports a resume only while
        // it has at most two started activities, for example its first or second.
        if (ContextHelper.isMainProcess(activity)) {
            reportActivityState(activity, FLAG_ON_RESUME);
        } else if (resumeCount <= 2) {
            reportActivityState(activity, FLAG_ON_RESUME);
        }
        CoreLog.debug(TAG,
                "activity onResumed(): " + activity.getClass().getName() + ", resume count="
                        + resumeCount);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        CoreLog.debug(TAG, "activity onPaused(): " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // handle the activity event
        int activityCnt = activityCount.get();
        // A stop when the count is already zero is logged and ignored, so the count never goes
        // below zero and no second stop is reported.
        if (activityCnt == 0) {
            CoreLog.error(TAG, "activity onStopped(): activity cnt already zero");
        } else {
            activityCnt = activityCount.decrementAndGet();
            if (activityCnt == 0) {
                // Reported with the count now 0, which removes this process's share from the total
                // kept by the main process.
                reportActivityState(activity, FLAG_ON_STOP);
            }
        }
        screenState = getScreenState(activity);

        CoreLog.debug(TAG, "activity onStopped(): " + activity.getClass().getName() + ", count="
                + activityCnt);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        CoreLog.debug(TAG,
                "activity onActivitySaveInstanceState(): " + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CoreLog.debug(TAG, "activity onActivityDestroyed(): " + activity.getClass().getName());
    }

    private int getTotalCount() {
        int totalCount = 0;
        // Sum of the last reported count of each process.
        for (Map.Entry<String, Integer> entry : processActivityCounts.entrySet()) {
            totalCount += entry.getValue();
        }
        return totalCount;
    }

    /**
     * Handles reports from every process; synchronized so that reports update the map and the
     * transition state one at a time. All four keys must be present, because the integer values
     * are unboxed. Example: process A reports count 1 with the start flag while the total is 0;
     * pre is 0 and cur is 1, so a pending event is recorded. A then reports count 1 with the
     * resume flag; pre is 1 and cur is 1, so the last branch dispatches foreground if the screen
     * is unlocked.
     */
    public synchronized void updateProcessActivity(@NonNull Context context, ContentValues cv) {
        String processName = cv.getAsString("process");
        int activityCount = cv.getAsInteger("activity_cnt");
        String activityName = cv.getAsString("activity_name");
        int activityFlag = cv.getAsInteger("activity_flag");

        CoreLog.verbose(TAG, "updateProcessActivity called");

        int preCount = getTotalCount();
        // The entry is replaced rather than added to, because each report carries the absolute
        // count of its process. A second process starting while A is visible moves the total from
        // 1 to 2 and fires nothing.
        processActivityCounts.put(processName, activityCount);
        int curCount = getTotalCount();

        // The first caller supplies the application context, which broadcasts and screen checks
        // use later.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        screenState = getScreenState(this.context);

        String reason = UNKNOWN_REASON;
        // the total activity count across processes decides whether the
        // app enters foreground or background
        if (preCount == 0 && curCount > preCount) {
            homeKeyPressed = false;
            // judge the foreground reason
            if ((lastDispatchedScreenState == SCREEN_STATE.SCREEN_OFF
                    || lastDispatchedScreenState == SCREEN_STATE.SCREEN_ON_LOCKED)
                    && screenState == SCREEN_STATE.SCREEN_ON_UNLOCK) {
                // Example: the last dispatch happened with the screen off and now it is unlocked,
                // so the return is attributed to the unlock; otherwise the reason stays unknown.
                reason = SCREEN_ON_UNLOCKED;
            }

            // no foreground event while the screen stays off or locked
            if (!isScreenStillLocked()) {
                dispatchEnterForeground(reason, activityName, activityFlag);
            } else {
                // The pending event is cleared so a resume in the same off or locked period cannot
                // fire foreground. The current state is stored, so the next transition compares
                // against it.
                pendingEvent = null;
                lastDispatchedScreenState = screenState;
                CoreLog.error(TAG, "always screen off, illegal state, do not dispatchEnterForeground");
            }
        } else if (curCount == 0 && curCount < preCount) {
            // when the total activity count drops to zero, enter background
            if (homeKeyPressed) {
                // judge the background reason
                reason = HOME_KEY_PRESSED;
            } else if (lastDispatchedScreenState == SCREEN_STATE.SCREEN_ON_UNLOCK
                    && (screenState == SCREEN_STATE.SCREEN_OFF
                    || screenState == SCREEN_STATE.SCREEN_ON_LOCKED)) {
                reason = SCREEN_OFF_LOCKED;
            }
            // no background event while the screen stays off or locked
            if (!isScreenStillLocked()) {
                dispatchEnterBackground(reason);
            } else {
                lastDispatchedScreenState = screenState;
                CoreLog.error(TAG, "always screen off, illegal state, do not dispatchEnterBackground");
            }
        } else if (curCount > 0) {
            // Neither boundary was crossed; this branch delivers a foreground event recorded at
            // start once a resume arrives with the screen unlocked.
            if (isPendingResume(activityFlag)) {
                dispatchEnterForeground(pendingEvent.reason, activityName, activityFlag);
            }
            // just remove the homekey pressed flag
            homeKeyPressed = false;
        }
    }

    /**
     * Whether a pending foreground event can be dispatched: an activity
     * resumed while the screen is on and unlocked.
     */
    private boolean isPendingResume(int actFlag) {
        return pendingEvent != null && actFlag == FLAG_ON_RESUME && screenState == SCREEN_STATE.SCREEN_ON_UNLOCK;
    }

    private boolean isScreenStillLocked() {
        // True only when both the state at the last dispatch and the current state are off or
        // locked. Before any dispatch lastDispatchedScreenState is null, so the result is false.
        return (lastDispatchedScreenState == SCREEN_STATE.SCREEN_OFF
                || lastDispatchedScreenState == SCREEN_STATE.SCREEN_ON_LOCKED)
                && (screenState == SCREEN_STATE.SCREEN_OFF
                || screenState == SCREEN_STATE.SCREEN_ON_LOCKED);
    }

    /**
     * Report the current activity state to main process
     *
     * @param activity
     * @param activityFlag
     */
    private void reportActivityState(Activity activity, int activityFlag) {
        // Read when the report is built: 1 after a first start, 0 after the last stop, and the
        // current count on a resume.
        int activityCount = this.activityCount.get();
        ContentResolver cr = activity.getContentResolver();
        // Looked up once and cached, since the process of this instance does not change.
        if (processName == null) {
            processName = getProcessName(activity);
        }

        Uri uri = QyContextProvider.buildUri(
                activity, "appstatus");
        ContentValues cv = new ContentValues();
        cv.put("process", processName);
        cv.put("activity_cnt",
                activityCount);
        cv.put("activity_name", activity.getClass().getName());
        cv.put("activity_flag", activityFlag);

        // The main process applies the report in place; other processes send the same values as an
        // update on the appstatus URI.
        if (ContextHelper.isMainProcess(activity)) {
            updateProcessActivity(activity, cv);
        } else {
            try {
                cr.update(uri, cv, null, null);
            } catch (IllegalArgumentException e) {
            }
        }

    }

    /**
     * The process the activity runs in, as its manifest entry names it (the package name for the
     * main process).
     */
    private static String getProcessName(Activity activity) {
        String name = null;
        try {
            // Uses the process named in the activity's manifest entry; otherwise it falls back to
            // the application's process and finally to the package name.
            name = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            name = activity.getApplicationInfo().processName;
        }
        return name != null ? name : activity.getPackageName();
    }

    private void dispatchEnterForeground(String reason, String activityName, int activityFlag) {
        // on start only records a pending event, it is dispatched
        // once an activity resumes
        if (activityFlag == FLAG_ON_START) {
            pendingEvent = new AppStatusMonitor.PendingEvent();
            pendingEvent.reason = reason;
            pendingEvent.activityName = activityName;
        } else if (pendingEvent != null && activityFlag == FLAG_ON_RESUME) {
            inBackground = false;
            CoreLog.info(TAG, "dispatchEnterForeground " + "reason=" + reason + ", homekey: "
                    + homeKeyPressed + ", screen state: " + screenState + ", activityName: "
                    + activityName);

            Intent it = new Intent(AppStatusMonitor.ACTION_ENTER_FOREGROUND);
            it.putExtra("reason", reason);
            context.sendBroadcast(it);

            for (AppStatusMonitor.StatusListener observer : listeners) {
                observer.onEnterForeground(reason, activityName);
            }

            pendingEvent = null;
            // The screen state at dispatch time is stored, which the reason choice and
            // isScreenStillLocked compare against on the next transition.
            lastDispatchedScreenState = getScreenState(context);
        } else {
            CoreLog.verbose(TAG, "no pending result or not in resume");
        }
    }

    private void dispatchEnterBackground(String reason) {
        // No pending event is involved: background is sent as soon as the total reaches zero.
        inBackground = true;
        CoreLog.info(TAG, "dispatchEnterBackground " + "reason=" + reason + ", homekey: "
                + homeKeyPressed + ", screen state: " + screenState);

        Intent it = new Intent(AppStatusMonitor.ACTION_ENTER_BACKGROUND);
        it.putExtra("reason", reason);
        context.sendBroadcast(it);

        for (AppStatusMonitor.StatusListener observer : listeners) {
            observer.onEnterBackground(reason);
        }
        lastDispatchedScreenState = getScreenState(context);
    }

    private AppStatusMonitor.SCREEN_STATE getScreenState(Context context) {
        AppStatusMonitor.SCREEN_STATE state;
        // if screen off don't need to judge whether is locked
        boolean isScreenOn = true;
        PowerManager powerManager = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        if (powerManager != null) {
            try {
                // isInteractive is used above KitKat and isScreenOn below it. If the service is
                // missing or the query throws, the screen is treated as on.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    isScreenOn = powerManager.isInteractive();
                } else {
                    isScreenOn = powerManager.isScreenOn();
                }
            } catch (Exception e) {
            }
        }
        if (!isScreenOn) {
            state = AppStatusMonitor.SCREEN_STATE.SCREEN_OFF;
        } else {
            KeyguardManager keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                // A restricted keyguard input mode means the screen is locked. A missing
                // KeyguardManager is treated as unlocked.
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    state = AppStatusMonitor.SCREEN_STATE.SCREEN_ON_LOCKED;
                } else {
                    state = AppStatusMonitor.SCREEN_STATE.SCREEN_ON_UNLOCK;
                }
            } else {
                state = AppStatusMonitor.SCREEN_STATE.SCREEN_ON_UNLOCK;
            }
        }

        return state;

    }
}
