/*
 * Shows short toasts through the global ContextHelper context and writes debug logs under the
 * fixed "ShareLog" tag through DebugLog.
 */
package com.velreren.share.log;

import android.widget.Toast;

import com.velreren.share.debug.DebugLog;

import org.velreren.context.ContextHelper;

/**
 * 分享组件的提示与日志
 */
public class ShareLog {

    private static final String TAG = "ShareLog";

    public static void show(String text) {
        Toast.makeText(ContextHelper.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void log(String text) {
        DebugLog.log(TAG, text);
    }
}
