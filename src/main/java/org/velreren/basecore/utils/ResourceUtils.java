package org.velreren.basecore.utils;

import org.velreren.context.ContextHelper;

public class ResourceUtils {

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getResourceId(String name) {
        // Before the app context is set, this answers 0, the same as for an unknown name.
        if (ContextHelper.appContext == null) {
            return 0;
        }
        return ContextHelper.appContext.getResources().getIdentifier(name, "drawable",
                ContextHelper.appContext.getPackageName());
    }
}
