package org.velreren.context.device;

import android.content.Context;

public class PackageNames {
    /**
     * The package of the primary app; other packages built from this code are secondary apps.
     */
    public static final String PRIMARY_APP = "com.selnorio.micro.client.h5game";

    /**
     * A null context counts as a secondary app.
     */
    public static boolean isPrimaryApp(Context context) {
        return context != null && PRIMARY_APP.equals(context.getPackageName());
    }
}
