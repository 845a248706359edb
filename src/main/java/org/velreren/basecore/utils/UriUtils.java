package org.velreren.basecore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The edit-info pages' names for {@link FileProviderUtils}.
 */
public class UriUtils extends FileProviderUtils {

    public static Uri getFileUri(Context context, String path) {
        return getUriForFile(context, path);
    }

    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        grantUriPermissions(context, intent, uri);
    }
}
