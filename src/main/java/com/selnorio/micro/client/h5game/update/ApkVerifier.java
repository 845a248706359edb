/*
 * Reads a file in chunks through a MessageDigest to get its MD5, and hashes the first signing
 * certificate of this app or of an APK in the same way. All three methods return lower-case hex,
 * or null when anything fails, so a caller can compare the results with strings from the update
 * server. Each failure is logged rather than thrown.
 */
package com.selnorio.micro.client.h5game.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selnorio.micro.client.h5game.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 下载的安装包校验：文件MD5，本应用的签名和安装包的签名。
 * 签名都以签名证书的MD5（小写十六进制）表示，与更新服务器下发的签名同一形式。
 */
public class ApkVerifier {

    private static final String TAG = "ApkVerifier";

    /**
     * 文件的MD5，小写十六进制；读取失败时返回null
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so memory use does not grow with the size of the
            // APK.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // MD5 gives 16 bytes, which toHex turns into 32 hex characters.
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtils.error(TAG, "getFileMd5, e = " + e);
            return null;
        }
    }

    /**
     * 本应用的签名；取不到时返回null
     */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed; for an app with several signers, the rest are
            // not checked.
            return md5(info.signatures[0].toByteArray());
        } catch (Exception e) {
            LogUtils.error(TAG, "getAppSignature, e = " + e);
            return null;
        }
    }

    /**
     * 安装包的签名（AndroidManifest.xml的签名证书）；未签名或读取失败时返回null
     */
    public static String getApkSignature(String apkPath) {
        // Opening with verify set to true makes JarFile check the entries' signatures, which is
        // what makes certificates available at all.
        try (JarFile jar = new JarFile(apkPath, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            // 证书要把条目读完才能拿到
            try (InputStream in = jar.getInputStream(entry)) {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                }
            }
            // Only the certificates of AndroidManifest.xml are read, and only the first one's
            // encoded form is hashed, which matches the way getAppSignature treats the installed
            // app.
            Certificate[] certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                return null;
            }
            return md5(certs[0].getEncoded());
        } catch (Exception e) {
            LogUtils.error(TAG, "getApkSignature, e = " + e);
            return null;
        }
    }

    private static String md5(byte[] data) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(data));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes negative bytes print as two digits: byte -1 becomes 255,
            // which prints as "ff", and byte 10 prints as "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
