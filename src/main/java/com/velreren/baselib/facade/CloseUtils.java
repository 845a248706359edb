package com.velreren.baselib.facade;

import java.io.Closeable;

import org.velreren.basecore.io.IoUtils;

/**
 * Delegates quiet closing of {@link Closeable} instances to {@link IoUtils}.
 */

public class CloseUtils {

    /**
     * Null handling and any close failure are left to IoUtils.
     */
    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }
}
