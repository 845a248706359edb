/*
 * Wraps android.util.Log behind a process-wide switch: debug and debugThrowable write only while
 * debugEnabled is true, whereas error, errorThrowable, info and warn always write. The flag is a
 * public static field, so changing it affects every caller at once.
 */
package com.sylaro.lib.common;

import android.util.Log;

public class DebugLog {
	public static boolean debugEnabled = false;
	
	//设置debug状态，默认关闭（false）
	public static void setDebugEnabled(boolean isEnableDebug){
		debugEnabled = isEnableDebug;
	}
	
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }
    
    public static void debugThrowable(String tag, String msg, Throwable t) {
        if (debugEnabled)
            Log.d(tag, msg, t);
    }
    
    public static void error(String tag, String msg) {

            Log.e(tag, msg);
    }
    
    public static void errorThrowable(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
    }
    
    public static void info(String tag, String msg, Throwable t) {
            Log.i(tag, msg, t);
    }
    
    public static void warn(String tag, String msg, Throwable t) {
            Log.w(tag, msg, t);
    }
}
