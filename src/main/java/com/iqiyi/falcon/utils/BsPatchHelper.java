/*
 * Rebuilds a file from an old copy and a binary diff, holding both inputs whole in memory, and
 * reports the outcome as an int so callers never see an exception.
 */
package com.iqiyi.falcon.utils;

import android.util.Log;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Applies a bsdiff patch to a file. */
public class BsPatchHelper {
    private static final String TAG = "BsPatchHelper";

    /** Writes newPath from oldPath and the patch at diffPath; 0 on success, -1 on failure. */
    public static int bspatch(String oldPath, String newPath, String diffPath) {
        try {
            byte[] oldBytes = Files.readAllBytes(new File(oldPath).toPath());
            byte[] diffBytes = Files.readAllBytes(new File(diffPath).toPath());
            File newFile = new File(newPath);
            File parent = newFile.getParentFile();
            // getParentFile is null for a bare file name, which then resolves against the working
            // directory with nothing to create.
            if (parent != null) {
                parent.mkdirs();
            }
            // try-with-resources closes the output stream even when patching throws, before the
            // catch below logs the failure.
            try (OutputStream out = new FileOutputStream(newFile)) {
                Patch.patch(oldBytes, diffBytes, out);
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "bspatch failed: " + e);
            return -1;
        }
    }
}
