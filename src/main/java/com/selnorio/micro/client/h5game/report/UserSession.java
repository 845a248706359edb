/*
 * Holds the current user id in one lazily created, process-wide instance; StatsReporter reads it
 * for exit reports.
 */
package com.selnorio.micro.client.h5game.report;

import android.text.TextUtils;

import com.selnorio.micro.client.h5game.utils.LogUtils;

public class UserSession {
    private static UserSession instance;
    //用户id
    private String uid;

    private UserSession() {
    }

    /**
     * Synchronized with an inner null check, so only one instance is ever created.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
    }

    public static UserSession getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }


    public String getUid() {
        // Never returns null: an unset or empty id comes back as "".
        return TextUtils.isEmpty(uid) ? "" : uid;
    }

    public void setUid(String uid) {
        LogUtils.debug("setmUid", uid);
        this.uid = uid;
    }

}
