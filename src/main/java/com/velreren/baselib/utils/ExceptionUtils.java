/*
 * Logs a non-null throwable's message as a warning and prints its stack trace only when debug
 * logging is on. Null input does nothing.
 */
package com.velreren.baselib.utils;

import com.velreren.baselib.facade.LogUtils;

/**
 * Utils to improve exception/warning handling.
 *
 */

public class ExceptionUtils {

    private static final String TAG = "ExceptionUtils";
    public static void printStackTrace(Exception e) {
        // An exception without a message logs no warning, but its stack trace can still print in
        // debug mode.
        if(e != null && e.getMessage()!=null){
            LogUtils.logWarning(TAG, e.getMessage());
        }
        if (e != null && LogUtils.isDebugEnabled()) {
            e.printStackTrace();
        }
    }

    public static void printStackTrace(Throwable e) {
        if(e != null && e.getMessage()!=null){
            LogUtils.logWarning(TAG, e.getMessage());
        }
        if (e != null && LogUtils.isDebugEnabled()) {
            e.printStackTrace();
        }
    }
}
