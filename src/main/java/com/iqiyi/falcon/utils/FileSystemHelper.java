/*
 * Static file-system helpers: extracting a 7z archive into a folder, creating symlinks, mapping
 * octal mode strings onto Java's read, write and execute flags (optionally down a directory tree),
 * and checking a file against an expected SHA-256 hex digest. The helpers report failure through
 * their return value instead of throwing, except chmod when the mode string is not octal.
 */
package com.iqiyi.falcon.utils;

import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FileSystemHelper {

    /**
     * Extracts the 7z archive into targetPath (Apache Commons Compress, in place of the native
     * helper); false when it can't be read or an entry would land outside targetPath.
     */
    public static boolean extra7z(String sevenzipFile, String targetPath) {
        File target = new File(targetPath);
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(sevenzipFile)).get()) {
            // The trailing separator makes the prefix test exact, so neither a sibling such as
            // "target2" nor a "../" path passes; the first entry that escapes aborts with false
            // and leaves the entries already written in place.
            String targetDir = target.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[128 * 1024];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(targetDir)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry may come without a
                // directory entry before it.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // archive.read returns only the current entry's data and -1 at its end, so an
                    // empty entry yields an empty file.
                    while ((n = archive.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean symlink(String from, String to) {
        try {
            // The link is created at path "to" and points at "from".
            Os.symlink(from, to);
            return true;
        } catch (ErrnoException e) {
            return false;
        }
    }

    /** Sets the read, write and execute bits of an octal mode such as "0644" (owner, or all). */
    public static boolean chmod(String path, String mode) {
        // Throws NumberFormatException for a non-octal string. Example "0644": read bits for group
        // or others are set, so readable by all; write is owner only, so owner-only writable;
        // there are no execute bits, so owner execute is cleared.
        int bits = Integer.parseInt(mode, 8);
        File f = new File(path);
        boolean result = f.setReadable((bits & 0444) != 0, (bits & 0044) == 0);
        result &= f.setWritable((bits & 0222) != 0, (bits & 0022) == 0);
        result &= f.setExecutable((bits & 0111) != 0, (bits & 0011) == 0);
        return result;
    }

    public static boolean chmodFolder(File f, String mode, boolean recusive) {
        boolean result = false;
        result = chmod(f.getAbsolutePath(), mode);
        if (f.isDirectory() && recusive) {
            // A directory is set to 0755 after the requested mode so that it stays listable and
            // traversable; the result of this second call is not counted.
            chmod(f.getAbsolutePath(), "0755");
            File[] ls = f.listFiles();
            if (ls != null) {
                for (File lf : ls) {
                    result &= chmodFolder(lf, mode, recusive);
                }
            }
        }
        return result;
    }

    /**
     * Same as extra7z, with 1 for success and 0 for failure.
     */
    public static int extra7Zip(String zip, String dest) {
        return extra7z(zip, dest) ? 1 : 0;
    }

    public static boolean checkSha256(File source, String match) {
        boolean result = true;
        // A null or empty expected hash skips the check and returns true.
        if (!TextUtils.isEmpty(match)) {
            byte[] buffer = new byte[1024 * 256];
            FileInputStream fis = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                fis = new FileInputStream(source);

                int n = 0;
                while ((n = fis.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
                byte[] hash = digest.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < hash.length; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                    // byte 0x0a becomes "10a" and then "0a", which keeps the leading zero.
                    hexString.append(Integer.toString((hash[i] & 0xff)
                            + 0x100, 16).substring(1));
                }
                String realSha256 = hexString.toString();
                Log.e("SHA256", realSha256);
                // The comparison ignores case, so expected digests in upper or lower case both
                // match.
                result = match.equalsIgnoreCase(realSha256);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                result = false;
            } catch (NoSuchAlgorithmException nse) {
                nse.printStackTrace();
                result = false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

}
