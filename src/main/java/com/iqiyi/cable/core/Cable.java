/*
 * Holds the process-wide Cable that init must install before getInstance is called; it decides
 * whether logging is enabled and which CableLogger is built, and a subclass passed to init can
 * override both.
 */
package com.iqiyi.cable.core;

import com.iqiyi.cable.util.CableLog;
import com.iqiyi.cable.util.Preconditions;

/**
 * 保存可注入的依赖
 * 用时注入
 */
public class Cable {

    private static Cable instance;

    /**
     * A null argument installs a plain Cable, which reports logging as disabled and logs to
     * Logcat.
     */
    public static void init(Cable injector) {
        if (null == injector) {
            instance = createInstance();
        }else {
            instance = injector;
        }

    }

    private static Cable createInstance() {
        return new Cable();
    }

    public static Cable getInstance() {
        // Throws IllegalStateException when init has not run.
        Preconditions.checkNotNull(instance, "Cable not init");
        return instance;
    }

    /**
     * Logger
     */
    public boolean isLogEnabled() {
        return false;
    }

    public CableLogger createLogger() {
        return new CableLog.LogcatLogger();
    }

}
