package org.velreren.basecore.utils;

import android.content.Context;
import android.content.res.Resources;

public class NavigationBarUtils {

    /**
     * Height in pixels of the system navigation bar, or 0 when the device shows none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // Framework resources are looked up by name; id 0 means this device lacks that resource.
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Without the config flag, the bar is taken as present and the dimen decides.
        if (showId > 0 && !res.getBoolean(showId)) {
            return 0;
        }
        int heightId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightId > 0 ? res.getDimensionPixelSize(heightId) : 0;
    }
}
