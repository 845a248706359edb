package org.velreren.basecore.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class StorageHelper {

    /**
     * The shared external folder of the given type (Environment.DIRECTORY_*), created if needed;
     * null when external storage is not mounted.
     *
     * @throws NoPermissionException when the app may not write external storage
     */
    public static File getExternalDir(Context context, String type) throws NoPermissionException {
        // Checked first, so a missing permission throws even when storage is not mounted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new NoPermissionException(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(type);
        // The folder is returned whether or not mkdirs succeeded.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
