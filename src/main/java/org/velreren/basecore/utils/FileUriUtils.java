package org.velreren.basecore.utils;

import android.content.Context;
import android.net.Uri;

/**
 * The lite account pages' names for {@link FileProviderUtils}.
 */
public class FileUriUtils extends FileProviderUtils {

    public static Uri getUriForPath(Context context, String path) {
        return getUriForFile(context, path);
    }
}
