/*
 * Keeps the process Application and registers one lifecycle callback object with it. That tracker
 * keeps an ordered list of live activities and a started count, which drives foreground and
 * background notifications to listeners. getApplication falls back to ApplicationHolder and runs
 * init itself, so callers need not call init first. Configuration changes are counted separately
 * so that a rotation's stop and restart report no background or foreground transition.
 */
package com.velreren.baselib.utils.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velreren.baselib.facade.ApplicationHolder;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Holds the Application and tracks the activity stack and the app's foreground state.
 */
public final class AppStatusTracker {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    static final ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();

    /**
     * Stores the application and registers the lifecycle tracker, only on the first call.
     *
     * @param app the Application instance
     */
    public static void init(@NonNull Application app) {
        // Later calls are ignored once an Application is stored, so the tracker is registered at
        // most once.
        if (application == null) {
            application = app;

            application.registerActivityLifecycleCallbacks(lifecycleTracker);
        }
    }

    /**
     * Returns the Application, initializing from {@link ApplicationHolder} when not yet set.
     */
    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        init(ApplicationHolder.getApplication());
        return application;
    }

    static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Ordered by most recent callback. The last element is the activity that most recently
         * received create, start or resume.
         */
        final LinkedList<Activity> activities = new LinkedList<Activity>();
        final HashMap<Object, AppStatusListener> listeners = new HashMap<Object, AppStatusListener>();

        private int startedCount;
        private int changingConfigCount;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            trackActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            trackActivity(activity);

            // Foreground is announced before counting, when nothing is counted as started, e.g.
            // the first activity starting at count 0.
            if (startedCount <= 0) {
                dispatchForegroundChange(true);
            }

            // A negative value means an activity stopped for a configuration change, and this
            // start settles it instead of raising startedCount. Trace: with startedCount 1, a
            // rotation's stop takes changingConfigCount to -1, and the restart brings it back to 0
            // while startedCount stays 1.
            if (changingConfigCount < 0) {
                changingConfigCount++;
            } else {
                startedCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            trackActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stop caused by a configuration change only decrements changingConfigCount, so no
            // background event fires mid-rotation.
            if (activity.isChangingConfigurations()) {
                changingConfigCount--;
            } else {
                startedCount--;

                if (startedCount <= 0) {
                    dispatchForegroundChange(false);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        private void dispatchForegroundChange(boolean foreground) {
            // Listeners are visited in HashMap order. A null listener value ends the loop, so
            // listeners after it are skipped.
            if (!listeners.isEmpty()) {
                for (AppStatusListener listener : listeners.values()) {
                    if (listener != null) {
                        if (foreground) {
                            listener.onForeground();
                        } else {
                            listener.onBackground();
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        private void trackActivity(Activity activity) {
            if (activities.contains(activity)) {
                // An already tracked activity is moved to the end, which keeps the list free of
                // duplicates and ordered by recency.
                if (!activities.getLast().equals(activity)) {
                    activities.remove(activity);
                    activities.addLast(activity);
                }
            } else {
                activities.addLast(activity);
            }
        }
    }

    public interface AppStatusListener {
        void onForeground();
        void onBackground();
    }

}
