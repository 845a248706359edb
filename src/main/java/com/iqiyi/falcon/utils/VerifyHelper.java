package com.iqiyi.falcon.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Checks a runtime package before it is installed: its jar signature must cover every file, all
 * files must carry the same signers, and those signers must be the host app's.
 * Error codes as in StatUpload: -203 no manifest, -205 the signature could not be checked, -206
 * signers not the host app's, -207 unsigned files, -208 files signed by different signers.
 */
class VerifyHelper {

    static RuntimeManager.Result verifyRuntime(String dir) {
        // The runtime package is expected as falcon.apk directly inside dir.
        return verifyInstallPackage(new File(dir, "falcon.apk").getAbsolutePath());
    }

    static RuntimeManager.Result verifyInstallPackage(String apk) {
        Set<Signature> signers = null;
        // Opened with verification on, so reading an entry checks it against the signed manifest.
        try (JarFile jar = new JarFile(apk, true)) {
            Manifest manifest = jar.getManifest();
            // A manifest without per-entry sections signs no file, which is treated like having no
            // manifest.
            if (manifest == null || manifest.getEntries().isEmpty()) {
                return new RuntimeManager.Result(-203, "no signed manifest");
            }
            byte[] buffer = new byte[64 * 1024];
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Entries under META-INF hold the signature itself and are never covered by it, so
                // they are skipped.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // the certificates are known only once the entry has been read to its end
                try (InputStream in = jar.getInputStream(entry)) {
                    // The bytes are discarded; reading only drives the digest check, which throws
                    // on a mismatch.
                    while (in.read(buffer) != -1) {
                    }
                }
                Certificate[] certs = entry.getCertificates();
                if (certs == null || certs.length == 0) {
                    return new RuntimeManager.Result(-207, entry.getName());
                }
                Set<Signature> entrySigners = new HashSet<>();
                for (Certificate cert : certs) {
                    // Signers are compared as a set of encoded certificates, so their order in the
                    // chain does not matter.
                    entrySigners.add(new Signature(cert.getEncoded()));
                }
                if (signers == null) {
                    signers = entrySigners;
                } else if (!signers.equals(entrySigners)) {
                    return new RuntimeManager.Result(-208, entry.getName());
                }
            }
            if (signers == null) {
                // Reached when every entry was a directory or lay under META-INF.
                return new RuntimeManager.Result(-203, "empty package");
            }
        } catch (Exception e) {
            // Covers open and read errors and digest mismatches; the message may be null.
            return new RuntimeManager.Result(-205, e.getMessage());
        }
        // signers is non-empty here, so an empty host set always fails this check.
        if (!signers.equals(hostSigners())) {
            return new RuntimeManager.Result(-206, "");
        }
        // All checks passed.
        return new RuntimeManager.Result();
    }

    /**
     * The host app's own signing certificates, or an empty set if its package info cannot be read.
     */
    private static Set<Signature> hostSigners() {
        Set<Signature> result = new HashSet<>();
        Context app = RuntimeManager.getApp();
        try {
            Signature[] signatures = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature s : signatures) {
                    result.add(s);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }
}
