/*
 * Routes an address to an activity by scanning the activities declared in this app's manifest for
 * the one whose RouterMap annotation value equals the address, then starting it. The router is a
 * lazily created singleton with no state, and each start repeats the whole scan.
 */
package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.video.router.annotation.RouterMap;
import org.velreren.video.router.intent.QYIntent;

/**
 * Opens the activity of this app whose @RouterMap value is the intent's address.
 */
public class ActivityRouter {
    private static final String TAG = "ActivityRouter";

    private static class InstanceHolder {
        private static final ActivityRouter instance = new ActivityRouter();
    }

    public static ActivityRouter getInstance() {
        return InstanceHolder.instance;
    }

    private ActivityRouter() {
    }

    /**
     * Returns false when no declared activity is mapped to the address.
     */
    public boolean start(Context context, QYIntent qyIntent) {
        // Only the target class is taken from the lookup; the intent carries no extras from
        // QYIntent.
        Class<?> target = findActivity(context, qyIntent.getUrl());
        if (target == null) {
            CoreLog.debug(TAG, "no activity for ", qyIntent.getUrl());
            return false;
        }
        Intent intent = new Intent(context, target);
        if (!(context instanceof Activity)) {
            // A context that is not an Activity has no task to join, so starting an activity from
            // it needs the new task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private Class<?> findActivity(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            CoreLog.error(TAG, "error=", e);
            return null;
        }
        if (activities == null) {
            return null;
        }
        for (ActivityInfo info : activities) {
            try {
                // Passing false loads each class without running its static initialisers, so the
                // scan runs no activity code.
                Class<?> clazz = Class.forName(info.name, false, context.getClassLoader());
                RouterMap map = clazz.getAnnotation(RouterMap.class);
                // The first match in the array wins, and the registry ids are not consulted.
                if (map != null && url.equals(map.value())) {
                    return clazz;
                }
            } catch (ClassNotFoundException e) {
                // An activity class that can't be loaded is skipped, and the scan goes on.
                CoreLog.debug(TAG, "not loaded: ", info.name);
            }
        }
        return null;
    }
}
