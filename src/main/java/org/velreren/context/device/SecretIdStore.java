/*
 * Stores short string values as AES-encrypted files in a hidden ".secIds" folder under the
 * external Downloads directory, one file per key. The file name is the MD5 of the key plus ".cfg",
 * so a save and a load with the same key meet at the same file. Without write-external-storage
 * permission, or when the directory cannot be resolved, saving does nothing and loading returns
 * "".
 */
package org.velreren.context.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.crypto.AesUtils;
import org.velreren.basecore.crypto.Md5Utils;
import org.velreren.basecore.io.FileHelper;
import org.velreren.basecore.storage.StorageHelper;

public class SecretIdStore {
    private static final String SEC_DIR = ".secIds";
    private static final String TAG = "SecretSaver";

    public static void saveSecretValue(Context context, String key, String value) {
        // An empty key or value is dropped before any storage access.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        boolean havePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (havePermission) {
            File downloadDir = null;
            try {
                downloadDir = StorageHelper.getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
                if (downloadDir == null) return;
            } catch (Exception e) {
                return;
            }
            File secDir = new File(downloadDir, SEC_DIR);
            // The folder is created on demand, so the first save works on a fresh device.
            if (!secDir.exists()) {
                secDir.mkdirs();
            }

            CoreLog.debug(TAG, "save data key: " + key + ", value: " + value + " to sdcard with AES encrypt");
            String secValue = AesUtils.encrypt(value);
            // An empty encryption result skips the write, leaving any earlier file for this key as
            // it was.
            if (!TextUtils.isEmpty(secValue)) {
                String secKey = Md5Utils.md5(key) + ".cfg";
                File targetFile = new File(secDir, secKey);
                FileHelper.writeString(secValue, targetFile.getAbsolutePath());
            }
        }
    }

    public static String loadSecretValue(Context context, String key) {
        // Returns "" on an empty key, missing permission, a missing folder, or content that is
        // empty or decrypts to empty; otherwise it returns the decrypted text.
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        boolean havePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (havePermission) {
            File downlodDir = null;
            try {
                downlodDir = StorageHelper.getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
                if (downlodDir == null) return "";
            } catch (Exception e) {
                return "";
            }

            CoreLog.debug(TAG, "get data key: " + key + " from sdcard with AES decrypt");
            File secDir = new File(downlodDir, SEC_DIR);

            if (secDir.exists()) {
                // Must match the name built in saveSecretValue: for key "qyid_v1.txt" the file is
                // md5("qyid_v1.txt") + ".cfg".
                String secKey = Md5Utils.md5(key) + ".cfg";
                File targetFile = new File(secDir, secKey);
                String secValue = FileHelper.readString(targetFile.getAbsolutePath());
                if (!TextUtils.isEmpty(secValue)) {
                    secValue = AesUtils.decrypt(secValue);
                }

                if (!TextUtils.isEmpty(secValue)) {
                    CoreLog.debug(TAG, "get data key: " + key + ", value: " + secValue + " from sdcard with AES decrypt");
                    return secValue;
                }
            }
        }

        return "";
    }


}
