package org.velreren.basecore.utils;

/**
 * The kind of network the device is on.
 */
public enum NetworkStatus {
    /**
     * OFF is no connection; the mobile values split by generation.
     */
    OFF,
    WIFI,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G
}
