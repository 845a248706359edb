/*
 * Holds the process-wide Android context and passes setup on to Cable. getContext fails until
 * init(Context) has stored a context, and isReady reports Cable's log-enabled flag.
 */
package com.iqiyi.cable;

import android.content.Context;

import com.iqiyi.cable.core.Cable;
import com.iqiyi.cable.util.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CableConfig {

    private static final Map<String, Object> cache = new ConcurrentHashMap<>();
    private static Context context;

    public static Context getContext() {
        Preconditions.checkNotNull(context, "Cable not init");
        return context;
    }

    public static boolean isReady() {
        return Cable.getInstance().isLogEnabled();
    }

    static void init(Context context) {
        CableConfig.context = context;
        init((Cable) null);
    }

    public static void init(Cable cable) {
        Cable.init(cable);
    }
}
