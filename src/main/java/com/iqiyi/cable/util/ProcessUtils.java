package com.iqiyi.cable.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * identify process
 */
public class ProcessUtils {

    private static final String TAG = "Process";

    /**
     * Whether processName names the app's main process.
     *
     * @param context     context
     * @param processName process
     * @return 是否校验
     */
    public static boolean isMainProcess(Context context, String processName) {
        // Compares the given name with the package name, so true only when processName equals the
        // package name exactly.
        return TextUtils.equals(processName, context.getPackageName());
    }
}
