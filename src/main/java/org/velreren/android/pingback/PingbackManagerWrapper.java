/*
 * Public static entry points that forward to the package-private PingbackManager singleton, to add
 * a pingback or read the context passed to init.
 */
package org.velreren.android.pingback;

import org.velreren.android.pingback.context.PingbackContext;

public class PingbackManagerWrapper
{
    private static final String TAG = "PingbackManagerWrapper";

    /**
     * 添加一个Pingback
     *
     * @param pingback 要添加的Pingback
     */
    @Deprecated
    public static void addPingback(Pingback pingback) {
        PingbackManager.getInstance().add(pingback);
    }

    public static PingbackContext getPingbackContext() {
        return PingbackManager.getPingbackContext();
    }
}
