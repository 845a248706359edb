/*
 * A fallback PingbackContext used when none has been configured. In debug logging mode every
 * getter except getLanguage and getGps throws, so the missing setup shows at once. Otherwise the
 * first checked call files one error report, and the getters return empty strings, or null from
 * getContext.
 */
package org.velreren.android.pingback.context;

import android.content.Context;
import android.support.annotation.NonNull;

import org.velreren.android.pingback.internal.util.ErrorReportUtils;
import org.velreren.android.pingback.internal.log.PingbackLog;

public final class EmptyPingbackContext implements PingbackContext {

    /**
     * There is a single shared instance, so hasWarned is shared too: once any getter has reported,
     * no further reports go out.
     */
    private static final PingbackContext INSTANCE = new EmptyPingbackContext();
    private boolean hasWarned = false;
    private EmptyPingbackContext() {}

    public static PingbackContext getInstance() {
        return INSTANCE;
    }

    /**
     * Shared guard for the string getters: it throws when PingbackLog is enabled, otherwise it
     * reports on first use and hands back an empty string.
     */
    private String checkContext() {
        if (PingbackLog.isEnabled()) {
            throw new IllegalArgumentException("PingbackContext is NOT SET!");
        } else if (!hasWarned) {
            ErrorReportUtils.log("PM_PingbackContext_Uninitialized",
                    "Default PingbackContext is used.", 100);
            hasWarned = true;
        }
        return "";
    }

    @NonNull
    @Override
    public String getDeviceId() {
        return checkContext();
    }

    @NonNull
    @Override
    public String getUserId() {
        return checkContext();
    }

    @Override
    public Context getContext() {
        // Same check as checkContext, written out again because this getter returns a Context
        // rather than a string.
        if (PingbackLog.isEnabled()) {
            throw new IllegalArgumentException("PingbackContext is NOT SET!");
        } else if (!hasWarned) {
            ErrorReportUtils.log("PM_PingbackContext_Uninitialized",
                    "Default PingbackContext is used.", 100);
            hasWarned = true;
        }
        return null;
    }

    @NonNull
    @Override
    public String getMode() {
        return checkContext();
    }

    @NonNull
    @Override
    public String getPassportUid() {
        return checkContext();
    }

    @NonNull
    @Override
    public String getVipType() {
        return checkContext();
    }

    @NonNull
    @Override
    public String getMkey() {
        return checkContext();
    }

    @NonNull
    @Override
    public String getIdV2() {
        return checkContext();
    }

    @Override
    public String getMacAddress() {
        return checkContext();
    }

    @Override
    public String getVersion() {
        return checkContext();
    }

    @Override
    public String getPlatform() {
        return checkContext();
    }

    /**
     * Language and GPS skip the check and return empty strings even in debug mode.
     */
    @Override
    public String getLanguage() {
        return "";
    }

    @Override
    public String getGps() {
        return "";
    }
}
