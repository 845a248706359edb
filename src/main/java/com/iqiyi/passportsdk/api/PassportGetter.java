package com.iqiyi.passportsdk.api;

/**
 * The client parameters the passport requests carry: who the app is (agent type, platform, ptid,
 * union app), which device it runs on (ids, name, type, environment info) and its area and
 * language.
 */
public interface PassportGetter {

    /**
     * PassportManager.init puts this, getDeviceId, getPtid and getPlatformCode into the base
     * parameters.
     */
    String getAgentType();

    String getPtid();

    String getPlatformCode();

    String getDeviceId();

    /**
     * PassportManager.init sends this as the "QC005" base parameter.
     */
    String getQyidV2();

    String getLanguage();

    String getArea();

    String getDeviceName();

    String getDeviceType();

    /**
     * Carried by the SMS-code sign-in request.
     */
    String getEnvInfo();

    String getUnionApp();

    String getUdid();

    String getUniqueId();

    String getMacId();

    /** The device fingerprint. */
    String getDfp();
}
