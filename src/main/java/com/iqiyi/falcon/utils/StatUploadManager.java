/*
 * Appends statistics events to a persistent queue per event name, kept as JSON array text in
 * private SharedPreferences. One process-wide instance, built lazily from the application context,
 * owns the preferences handle, and each call reads, appends and writes back.
 */
package com.iqiyi.falcon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the Falcon statistics events (usage, install) in private preferences, one JSON array per
 * event name, oldest first.
 */
public class StatUploadManager {
    private static final String PREFS = "falcon_stat_queue";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StatUploadManager instance;
    private final SharedPreferences prefs;

    public static StatUploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StatUploadManager.class) {
                if (instance == null) {
                    instance = new StatUploadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private StatUploadManager(Context appContext) {
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * synchronized keeps two concurrent calls from reading the same stored array and losing one
     * event on write-back; apply persists asynchronously.
     */
    public synchronized void queueStatData(String eventName, JSONObject data) {
        JSONArray queue;
        try {
            queue = new JSONArray(prefs.getString(eventName, "[]"));
        } catch (JSONException e) {
            queue = new JSONArray();
        }
        queue.put(data);
        prefs.edit().putString(eventName, queue.toString()).apply();
    }
}
