/*
 * Persists each task's record as a JSON string in a private SharedPreferences file keyed by the
 * task url, and loads it back into the task on restore. Tasks with an empty url are skipped in
 * both directions.
 */
package com.iqiyi.falcon_download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DownloadRecordStore {
    private final Context appContext;
    private final SharedPreferences prefs;

    private static volatile DownloadRecordStore instance = null;
    public static DownloadRecordStore getInstance(Context appContext) {
        if (instance == null) {
            synchronized (DownloadRecordStore.class) {
                if (instance==null) {
                    instance = new DownloadRecordStore(appContext);
                }
            }
        }
        return instance;
    }

    private DownloadRecordStore(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.prefs = this.appContext.getSharedPreferences("falcon_download", Context.MODE_PRIVATE);
    }

    public void saveTask(DownloadTask task) {
        if (task!=null && !TextUtils.isEmpty(task.getUrl())) {
            String json = task.toJson();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString(task.getUrl(), json).apply();
        }
    }

    public void restoreTask(DownloadTask task) {
        if (task!=null && !TextUtils.isEmpty(task.getUrl())) {
            // A missing record gives an empty string, which the JSON parser rejects;
            // restoreFromJson catches that and leaves the task as it was.
            String json = prefs.getString(task.getUrl(), "");
            task.restoreFromJson(json);
        }
    }
}
