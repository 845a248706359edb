/*
 * Finds the name of the running process: from the platform on Android P and later, and from the
 * process's own command line file before that.
 */
package org.velreren.video.module.icommunication.ipc;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

import org.velreren.android.corejar.log.CoreLog;

public class ProcessUtils {
    private static final String TAG = "ProcessUtils";

    /**
     * The name of the process this code runs in; null when it can't be read.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = 0;
            int b;
            // Stops at the first zero byte, which ends the name in cmdline, at end of stream (-1),
            // or after 256 bytes, so a longer name comes back cut to 256 bytes.
            while ((b = in.read()) > 0 && length < buffer.length) {
                buffer[length++] = (byte) b;
            }
            // With no byte read the result is null; otherwise the bytes are decoded as UTF-8.
            return length > 0 ? new String(buffer, 0, length, "UTF-8") : null;
        } catch (IOException e) {
            CoreLog.error(TAG, "error=", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    CoreLog.error(TAG, "error=", e);
                }
            }
        }
    }
}
