/*
 * Base of the empty holder subclasses: one mutable Activity field, stored and returned as given,
 * null included.
 */
package org.velreren.video.module.activity;

import android.app.Activity;

/**
 * 保存一个 Activity 引用，setActivity 返回自身以便链式调用
 */
public class ActivityHolder {
    private Activity activity;

    public ActivityHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }
}
