/*
 * Registers the AppStatusMonitor singleton as the application's activity lifecycle callbacks and
 * drives several activities through ActivityController. It then reads back the broadcasts the
 * monitor sent, using the shadow application. The shadow KeyguardManager's restricted-input mode
 * stands for a locked screen and changes the reason carried by the next broadcast.
 */
package org.velreren.context.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Monitor: with the monitor watching the app's activities, the first activity's resume
 * broadcasts "enter foreground" and the last one's stop "enter background", with the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStatusMonitorTest {

    /**
     * Keeps only the two monitor actions, in broadcast order, and shortens each to the text after
     * its last underscore plus the reason extra. A foreground broadcast with no known reason
     * becomes "FOREGROUND:unknown reason".
     */
    private static List<String> events(Application app) {
        List<String> events = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String action = intent.getAction();
            if (AppStatusMonitor.ACTION_ENTER_FOREGROUND.equals(action)
                    || AppStatusMonitor.ACTION_ENTER_BACKGROUND.equals(action)) {
                events.add(action.substring(action.lastIndexOf('_') + 1) + ":" + intent.getStringExtra("reason"));
            }
        }
        return events;
    }

    @Test
    public void foregroundAndBackgroundFollowTheActivitiesAndTheScreenLock() {
        Application app = RuntimeEnvironment.getApplication();
        // The monitor is a singleton, so its count of started activities carries over from one
        // activity to the next here.
        app.registerActivityLifecycleCallbacks(AppStatusMonitor.getInstance());
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        // Create and start without resume broadcast nothing.
        assertEquals(new ArrayList<String>(), events(app));
        first.resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Stopping the first activity leaves the second one running, so only the second stop
        // broadcasts background.
        first.pause().stop();
        second.pause().stop();
        assertEquals(java.util.Arrays.asList("FOREGROUND:unknown reason", "BACKGROUND:unknown reason"), events(app));

        // the app comes back, then the user locks the screen: background with the lock reason
        ActivityController<Activity> third = Robolectric.buildActivity(Activity.class).create().start().resume();
        // From here the keyguard reports locked, so the next background broadcast carries
        // SCREEN_OFF_LOCKED.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        third.pause().stop();
        // starting and resuming behind the lock dispatches nothing
        ActivityController<Activity> fourth = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertEquals(java.util.Arrays.asList("FOREGROUND:unknown reason", "BACKGROUND:unknown reason",
                "FOREGROUND:unknown reason", "BACKGROUND:" + AppStatusMonitor.SCREEN_OFF_LOCKED), events(app));

        // a stop with no started activity is ignored
        fourth.pause().stop();
        shadowOf(keyguard).setinRestrictedInputMode(false);
        // This repeats the stop for an activity that has already stopped, so no activity is
        // started and the monitor must not broadcast.
        AppStatusMonitor.getInstance().onActivityStopped(fourth.get());
        ActivityController<Activity> fifth = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Index 4 is the fifth event: after the unlock, coming back to the foreground carries
        // SCREEN_ON_UNLOCKED.
        assertEquals("FOREGROUND:" + AppStatusMonitor.SCREEN_ON_UNLOCKED, events(app).get(4));
        fifth.pause().stop();
    }
}
