/*
 * Reads and writes whole files as UTF-8 text. Missing files and I/O errors become "" or false, the
 * error is logged, and the stream is closed in every case.
 */
package org.velreren.basecore.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.velreren.android.corejar.log.CoreLog;

public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * The whole file as UTF-8 text; "" when it is missing or cannot be read.
     */
    public static String readString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length at open time. A file that grows meanwhile is
            // read only up to that length, and one that shrinks ends the loop at end of stream.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked for, so the loop continues from the
                // current offset until the buffer is full or -1 arrives.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank leaves no zero bytes
            // at the end.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            CoreLog.error(TAG, "read failed: ", path, e);
            return "";
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content with the text (UTF-8), creating missing parent folders.
     */
    public static boolean writeString(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders cannot be made, the FileOutputStream below throws and the method returns
        // false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Opening without append truncates an existing file, so shorter text leaves no tail of
            // the old content.
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            CoreLog.error(TAG, "write failed: ", path, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
