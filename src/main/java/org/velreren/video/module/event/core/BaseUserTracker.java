/*
 * Adapts UserTrackerManager callbacks for subclasses: constructing one registers it, each user
 * change reaches onUserChanged, and release detaches the tracker.
 */
package org.velreren.video.module.event.core;

import com.iqiyi.passportsdk.model.UserInfo;

public abstract class BaseUserTracker implements UserTrackerManager.UserChangeListener {
    private UserTrackerManager.SdkUserTracker tracker;

    public BaseUserTracker() {
        // Stays null if no factory was set beforehand, so release then does nothing.
        tracker = UserTrackerManager.getInstance().register(this);
    }

    @Override
    public void handleUserChanged(UserInfo newUser, UserInfo lastUser) {
        onUserChanged(newUser, lastUser);
    }

    protected abstract void onUserChanged(UserInfo newUser, UserInfo lastUser);

    public void release() {
        if (tracker != null) {
            tracker.release();
        }
    }
}
