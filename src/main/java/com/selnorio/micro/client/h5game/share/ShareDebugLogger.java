/*
 * Routes the share component's debug output to CoreLog, and reports logging as enabled exactly
 * when CoreLog's debug switch is on.
 */
package com.selnorio.micro.client.h5game.share;

import com.velreren.share.delegate.DebugLogger;

import org.velreren.android.corejar.log.CoreLog;

/**
 * 分享组件的调试日志，跟随应用的调试开关
 */
public class ShareDebugLogger implements DebugLogger {
    @Override
    public boolean isEnabled() {
        return CoreLog.isDebug();
    }

    @Override
    public void log(String tag, String text) {
        CoreLog.debug(tag, text);
    }
}
