/*
 * Process-wide registry that turns user-change listeners into SDK trackers: a factory must be
 * supplied through setFactory first, after which each register call asks it for a new tracker and
 * attaches the listener to it.
 */
package org.velreren.video.module.event.core;

import com.iqiyi.passportsdk.model.UserInfo;

public class UserTrackerManager {
    /**
     * The holder class defers creating the singleton until getInstance first runs, and JVM class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static UserTrackerManager instance = new UserTrackerManager();
    }

    public static UserTrackerManager getInstance() {
        return InstanceHolder.instance;
    }

    private SdkUserTrackerFactory factory;

    private UserTrackerManager() {
    }

    public void setFactory(SdkUserTrackerFactory iSdkUserTrackerFactory) {
        this.factory = iSdkUserTrackerFactory;
    }

    /**
     * Returns null when no factory is set or the factory yields no tracker.
     */
    public SdkUserTracker register(UserChangeListener moduleUserTracker) {
        SdkUserTracker iSdkUserTracker = null;
        if (factory != null) {
            iSdkUserTracker = factory.createTracker();
        }
        if (iSdkUserTracker != null) {
            iSdkUserTracker.addListener(moduleUserTracker);
        }
        return iSdkUserTracker;
    }

    public interface SdkUserTracker {
        void release();

        void addListener(UserChangeListener listener);
    }

    public interface SdkUserTrackerFactory {
        SdkUserTracker createTracker();
    }

    public interface UserChangeListener {
        void handleUserChanged(UserInfo newUser, UserInfo lastUser);
    }
}
