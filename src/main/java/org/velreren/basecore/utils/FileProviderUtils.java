package org.velreren.basecore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * Uris for the app's files that other apps (camera, gallery, cropper) may be given: a content
 * Uri of the app's file provider from Android 7 on, a file Uri before.
 */
public class FileProviderUtils {
    public static final String AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * The Uri of the file at the path, or null for an empty path or a file outside the provider's
     * folders.
     */
    public static Uri getUriForFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // Before API 24 a file Uri is handed out as is. From 24 on, giving a file Uri to another
        // app throws FileUriExposedException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            // The authority is the package name plus ".fileprovider", so the manifest's provider
            // must declare exactly that.
            return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * Lets every app that can handle the intent read and write the Uri.
     */
    public static void grantUriPermissions(Context context, Intent intent, Uri uri) {
        // A null Uri from getUriForFile leaves the intent unchanged.
        if (uri == null) {
            return;
        }
        // The flags on the intent cover the activity it starts. The explicit grants below cover
        // every app that could handle it, such as one picked from a chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        List<ResolveInfo> handlers = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : handlers) {
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
