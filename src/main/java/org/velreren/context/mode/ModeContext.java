package org.velreren.context.mode;

import java.util.Locale;

/**
 * The app's content mode: "tw" for the traditional-Chinese regions (TW, HK, MO), else "cn".
 */
public class ModeContext {
    public static final String MODE_CN = "cn";
    public static final String MODE_TW = "tw";

    /**
     * The locale is read on each call, so a change takes effect at once; an empty country gives
     * cn.
     */
    public static String getMode() {
        String country = Locale.getDefault().getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return MODE_TW;
        }
        return MODE_CN;
    }
}
