/*
 * Lazily created singleton that fetches the passport module's stored log lines and hands them,
 * joined, to the host client. sendLog asks the module for data with request code 130 and casts the
 * reply to a LinkedList of strings. It forwards the text only when that list is non-null and
 * non-empty.
 */
package com.iqiyi.passportsdk.log;

import android.content.Context;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.PassportExBean;

import java.util.LinkedList;

import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportLogger {

    /**
     * The holder class delays building the instance until getInstance first touches it, and JVM
     * class initialization runs that once.
     */
    private static class Holder {
        public static PassportLogger INSTANCE = new PassportLogger();
    }

    public static PassportLogger getInstance() {
        return Holder.INSTANCE;
    }

    public void sendLog(Context context, String mobile) {
        ModuleCommunication<ModuleBean> com = ModuleManager.getInstance().getPassportModule();
        LinkedList<String> logs = (LinkedList<String>) com.getDataFromModule(PassportExBean.obtain(130));
        // A null or empty result sends nothing to the host.
        if (logs != null && !logs.isEmpty()) {
            StringBuilder logBuilder = new StringBuilder();
            for (String log : logs) {
                // Each line is followed by a blank line, so lines "a" and "b" become "a\n\nb\n\n".
                logBuilder.append(log).append("\n\n");
            }
            String logStr = logBuilder.toString();
            sendLogToManager(context, mobile, logStr);
        }
    }

    private void sendLogToManager(Context context, String mobile, String result) {
        // Delivery goes through the host client that PassportManager returns.
        PassportManager.getClient().sendLog(context, mobile, result);
    }

}
