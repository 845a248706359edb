/*
 * Supplies pingback identity and device values by passing each getter on to app-wide helpers and
 * PingbackDeviceInfo. Getters that need an Android Context take it from getContext, so they all
 * share the application context held by ContextHelper.
 */
package org.velreren.android.pingback.context;

import android.content.Context;
import android.support.annotation.NonNull;

import org.velreren.context.ContextHelper;
import org.velreren.context.constants.AppConstants;
import org.velreren.context.device.DeviceIdentifier;

public class DefaultPingbackContext implements PingbackContext {

    @Override
    public String getDeviceId() {
        return ContextHelper.getDeviceId();
    }

    @Override
    public String getUserId() {
        return ContextHelper.getUserId();
    }

    @Override
    @NonNull
    public Context getContext() {
        // Returns the shared application context field directly, and every context-taking getter
        // below passes this value on.
        return ContextHelper.appContext;
    }

    @Override
    public String getMode() {
        return PingbackDeviceInfo.getPlayerMode();
    }

    @Override
    public String getPassportUid() {
        return PingbackDeviceInfo.getUid();
    }

    @Override
    public String getVipType() {
        return PingbackDeviceInfo.getVipLevel();
    }

    @Override
    @NonNull
    public String getMkey() {
        return AppConstants.MKEY;
    }

    @Override
    public String getIdV2() {
        // Goes through getContext rather than reading the field itself, so all device lookups use
        // the same context source.
        return DeviceIdentifier.getIdV2(getContext());
    }

    @Override
    public String getMacAddress() {
        return ContextHelper.getMacAddress(getContext());
    }

    @Override
    public String getVersion() {
        return ContextHelper.getVersion(getContext());
    }

    @Override
    public String getPlatform() {
        return PingbackDeviceInfo.getPlatformCode(getContext());
    }

    @Override
    public String getLanguage() {
        return PingbackDeviceInfo.getLocalLanguage(getContext());
    }

    @Override
    public String getGps() {
        // The format is decided by PingbackDeviceInfo.getLocation: the second location element, a
        // comma, then the first.
        return PingbackDeviceInfo.getLocation(getContext());
    }
}
