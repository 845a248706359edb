/*
 * Holds one static flag, false until set. When true, DFPDNSPolicyImpl returns stored backup IPs
 * instead of resolving.
 */
package com.velreren.security.fingerprint.utils;

public class FingerPintHelper {

    private FingerPintHelper() {
    }


    private static boolean isUseBackUpIp =false;


    public static boolean isUseBackUpIp() {
        return isUseBackUpIp;
    }


    public static void setIsUseBackUpIp(boolean isUseBackUp) {
        isUseBackUpIp =isUseBackUp;
    }
}
