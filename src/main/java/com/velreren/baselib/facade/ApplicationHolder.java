package com.velreren.baselib.facade;

import android.app.Application;

import org.velreren.basecore.global.AppGlobals;

/**
 * A wrapper around {@link android.app.Application} based on {@link AppGlobals}.
 */
public class ApplicationHolder {
    /**
     * Reads AppGlobals.application on every call; nothing is cached here.
     */
    public static Application getApplication() {
        return AppGlobals.application;
    }
}
