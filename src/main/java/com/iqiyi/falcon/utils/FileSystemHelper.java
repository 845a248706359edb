package com.iqiyi.falcon.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FileSystemHelper {

    private static boolean soLoaded = false;

    static {
        try {
            System.loadLibrary("fshelper");
            soLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static native boolean extra7z(String sevenzipFile, String targetPath);

    public static native boolean symlink(String from, String to);

    public static native boolean chmod(String path, String mode);

    public static boolean chmodFolder(File f, String mode, boolean recusive) {
        boolean result = false;
        if (!soLoaded) {
            return false;
        }
        result = chmod(f.getAbsolutePath(), mode);
        if (f.isDirectory() && recusive) {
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

    public static int extra7Zip(String zip, String dest) {
        if (!soLoaded) {
            return -1;
        }
        return extra7z(zip, dest) ? 1 : 0;
    }

    public static boolean checkSha256(File source, String match) {
        boolean result = true;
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
                    hexString.append(Integer.toString((hash[i] & 0xff)
                            + 0x100, 16).substring(1));
                }
                String realSha256 = hexString.toString();
                Log.e("SHA256", realSha256);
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
