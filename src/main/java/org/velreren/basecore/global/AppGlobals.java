/*
 * Static globals: the application instance, which is null until assigned, and an enabled flag.
 */
package org.velreren.basecore.global;

import android.app.Application;

public class AppGlobals {

    /**
     * 全局Application
     */
    public static Application application = null;

    public static boolean enabled = true;

}
