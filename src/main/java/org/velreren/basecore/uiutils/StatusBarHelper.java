/*
 * with returns one helper per activity, from a WeakHashMap keyed by the activity. init saves the
 * window's status bar colour and system UI flags, then lays the content fullscreen behind a
 * transparent bar. destroy drops the map entry and, when init ran, restores both saved values.
 * Calls go with, then init (a repeat is ignored), then destroy. Below API 21 init does nothing, so
 * destroy only drops the entry.
 */
package org.velreren.basecore.uiutils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays an activity's content under a transparent status bar (init) and gives the window back its
 * former status bar (destroy). One helper per activity.
 */
public class StatusBarHelper {
    /**
     * WeakHashMap is not thread safe, so every access holds the class lock: the synchronized
     * static with, and the block in destroy. An activity that is collected drops out of the map by
     * itself.
     */
    private static final Map<Activity, StatusBarHelper> helpers = new WeakHashMap<>();

    /**
     * A weak reference, because a strong one held in a map value would keep its own WeakHashMap
     * key, the activity, alive.
     */
    private final WeakReference<Activity> activity;
    private int savedColor;
    private int savedVisibility;
    private boolean initialized;

    private StatusBarHelper(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static synchronized StatusBarHelper with(Activity activity) {
        StatusBarHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new StatusBarHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    public void init() {
        // The initialized guard stops a second init from saving the already transparent values
        // over the original ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || initialized) {
            return;
        }
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        savedColor = window.getStatusBarColor();
        savedVisibility = decor.getSystemUiVisibility();
        // The translucent flag must be cleared and the draws-backgrounds flag set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Adds the layout flags to the flags already present, keeping the others.
        decor.setSystemUiVisibility(savedVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        initialized = true;
    }

    public void destroy() {
        Activity activity = this.activity.get();
        synchronized (StatusBarHelper.class) {
            // Also runs when the activity is gone; WeakHashMap accepts a null key.
            helpers.remove(activity);
        }
        // Restores only what init saved, and clears the flag so a later init saves again.
        if (initialized && activity != null) {
            Window window = activity.getWindow();
            window.setStatusBarColor(savedColor);
            window.getDecorView().setSystemUiVisibility(savedVisibility);
            initialized = false;
        }
    }
}
