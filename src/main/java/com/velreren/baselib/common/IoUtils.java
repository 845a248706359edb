package com.velreren.baselib.common;

/**
 * baselib's name for {@link org.velreren.basecore.io.IoUtils}.
 */
public class IoUtils extends org.velreren.basecore.io.IoUtils {
}
