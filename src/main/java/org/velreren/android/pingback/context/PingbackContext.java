package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * Supplies the values of the common pingback parameters, read each time a pingback is sent.
 */
public interface PingbackContext {

    /**
     * Each send calls these getters again, so the values may change between pingbacks.
     */
    String getDeviceId();

    String getUserId();

    Context getContext();

    String getMode();

    String getPassportUid();

    String getVipType();

    String getMkey();

    String getIdV2();

    String getMacAddress();

    String getVersion();

    String getPlatform();

    String getLanguage();

    String getGps();
}
