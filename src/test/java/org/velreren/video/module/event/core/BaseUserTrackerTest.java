/*
 * Robolectric tests for BaseUserTracker, with the UserTrackerManager's SDK factory swapped in by
 * each test. PassportSide plays the SDK. Each tracker it creates adds one listener to the shared
 * live list and removes that listener on release. changeUser pushes a user change to every
 * listener still live. Tracker records what onUserChanged receives, so the tests can tell which
 * trackers heard a change.
 */
package org.velreren.video.module.event.core;

import static org.junit.Assert.assertEquals;

import com.iqiyi.passportsdk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseUserTrackerTest {

    /** Plays the passport side: its trackers tell their listeners of each user change. */
    static class PassportSide implements UserTrackerManager.SdkUserTrackerFactory {
        /**
         * Listeners of trackers not yet released, in the order they were added.
         */
        final List<UserTrackerManager.UserChangeListener> live = new ArrayList<>();

        @Override
        public UserTrackerManager.SdkUserTracker createTracker() {
            return new UserTrackerManager.SdkUserTracker() {
                // Each created tracker keeps the one listener given to it, so that release removes
                // exactly that one.
                UserTrackerManager.UserChangeListener listener;

                @Override
                public void release() {
                    live.remove(listener);
                }

                @Override
                public void addListener(UserTrackerManager.UserChangeListener listener) {
                    this.listener = listener;
                    live.add(listener);
                }
            };
        }

        void changeUser(UserInfo newUser, UserInfo lastUser) {
            // Iterating over a copy keeps the loop intact if a listener releases its tracker
            // during the call.
            for (UserTrackerManager.UserChangeListener listener : new ArrayList<>(live)) {
                listener.handleUserChanged(newUser, lastUser);
            }
        }
    }

    static class Tracker extends BaseUserTracker {
        final List<UserInfo> seen = new ArrayList<>();

        @Override
        protected void onUserChanged(UserInfo newUser, UserInfo lastUser) {
            seen.add(newUser);
            // Stores newUser then lastUser, so each change that is heard adds two entries.
            seen.add(lastUser);
        }
    }

    @Test
    public void userChangeReachesEveryLiveTrackerAndNoReleasedOne() {
        PassportSide passport = new PassportSide();
        // The manager is a shared singleton, so each test sets its own factory before building
        // trackers.
        UserTrackerManager.getInstance().setFactory(passport);
        Tracker home = new Tracker();
        Tracker account = new Tracker();
        Tracker closed = new Tracker();
        closed.release();

        UserInfo newUser = new UserInfo();
        UserInfo lastUser = new UserInfo();
        passport.changeUser(newUser, lastUser);

        assertEquals(2, home.seen.size());
        assertEquals(newUser, home.seen.get(0));
        assertEquals(lastUser, home.seen.get(1));
        assertEquals(home.seen, account.seen);
        assertEquals(0, closed.seen.size());
    }

    @Test
    public void trackerWithoutFactoryHearsNothingAndReleasesQuietly() {
        // With a null factory, a tracker is still built and released without error, and it records
        // nothing.
        UserTrackerManager.getInstance().setFactory(null);
        Tracker tracker = new Tracker();
        tracker.release();
        assertEquals(0, tracker.seen.size());
    }
}
