package org.velreren.pluginlibrary.utils;

import android.content.Context;

public class ContextUtils {

    /**
     * The host's own context behind a plugin context. This app loads no plugins, so every
     * context it hands in is already the host's and comes back as it is.
     */
    public static Context getOriginalContext(Context context) {
        // A null context comes back as null; nothing here reads it.
        return context;
    }
}
