package org.velreren.basecore.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.velreren.basecore.io.IoUtils;

/**
 * Avatar images: made ready for writing, then written as JPEG files. The account pages call
 * processBitmap, prepareBitmap and process for the same step, saveBitmap and saveToFile for the
 * same write.
 */
public class BitmapUtils {
    private static final int JPEG_QUALITY = 90;

    /**
     * Readies the bitmap's pixels for the write that follows.
     */
    public static void processBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is skipped silently, so all three names accept either.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.prepareToDraw();
        }
    }

    /**
     * Same as processBitmap.
     */
    public static void prepareBitmap(Bitmap bitmap) {
        processBitmap(bitmap);
    }

    public static void process(Bitmap bitmap) {
        processBitmap(bitmap);
    }

    /**
     * Writes the bitmap as a JPEG to the path, replacing the file; false when nothing was written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // Checked before any folder is made, so bad input leaves the disk untouched.
        if (TextUtils.isEmpty(path) || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality is 90 of 100. When compress returns false, the file was already created or
            // emptied by the open.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            ExceptionUtils.printStackTrace(e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Same as saveBitmap.
     */
    public static boolean saveToFile(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap);
    }
}
