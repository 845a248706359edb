/*
 * Checks a file against an expected SHA-256 hex string by streaming it through a digest in 256 KiB
 * reads. A blank expected hash or an unavailable algorithm counts as a match, and an I/O error
 * counts as a mismatch.
 */
package com.iqiyi.falcon_download;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {

    public static boolean matchesSha256(File file, String targetSha256) {
        // Without an expected hash there is nothing to check against
        if (TextUtils.isEmpty(targetSha256)) {
            return true;
        }
        FileInputStream inputStream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            int len;
            byte[] buffer = new byte[256 * 1024];
            inputStream = new FileInputStream(file);

            while ((len = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }

            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits so that substring(1) keeps two with any
                // leading zero, e.g. byte 0x0a gives 0x10a, then "10a", then "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            String sha256 = sb.toString();
            Log.e("SHA256", sha256);

            // The comparison ignores case, so an uppercase expected hash still matches the
            // lowercase hex built above.
            return targetSha256.equalsIgnoreCase(sha256);

        } catch (IOException e) {
            e.printStackTrace();
            // A read failure reports a mismatch, and the finally block still closes the stream.
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An unavailable digest algorithm skips the check
        return true;
    }
}
