/*
 * Holds the SDK's version code as one compile-time constant.
 */
package com.iqiyi.falcon.utils;

public class FalconSDKVersionConstants {
    public static final int FALCON_VERSION = 105823;
}
