/*
 * Remembers where a finished update download lives so a later check can reuse it. saveDownloadPath
 * writes the file's absolute path into a small record file in a hidden folder under public
 * Downloads. The record is named by package, version and patch base. loadDownloadedFile reads that
 * path back and returns the file only if it still passes the size and checksum checks.
 */
package com.iqiyi.chipmunk_sdk;

import android.content.Context;
import android.os.Environment;

import com.iqiyi.falcon_download.DownloadInfo;
import com.iqiyi.falcon_download.FileHasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DownloadCache {

    private static volatile DownloadCache instance = null;
    private Context context;
    private static File backupDir =  new File(
            (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)),
            ".chipmunk_backup");

    /**
     * Only the first call's context is kept; later calls return that instance whatever context
     * they pass.
     */
    public static DownloadCache getInstance(Context context) {
        if (instance == null) {
            synchronized(DownloadCache.class) {
                if (instance == null) {
                    instance = new DownloadCache(context);
                }
            }
        }
        return instance;
    }

    private DownloadCache(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when info is null or when the folder cannot be created because of a
     * SecurityException.
     */
    private File getInfoFile(UpdateInfo info) {
        if (info != null) {
            // Example: package com.example at version 12 gives com.example_12, and a patch from
            // base 10 gives com.example_12_10, so full and patch downloads keep separate records.
            String name = info.getPackageName() + "_" + info.getVersionCode();
            if (info.getPatch() != null) {
                UpdateInfo.PatchInfo patchInfo = info.getPatch();
                name = name + "_" + patchInfo.baseVersionCode;
            }
            try {
                backupDir.mkdirs();
            } catch (SecurityException se) {
                return null;
            }
            File infoFile = new File(backupDir, name);
            return infoFile;
        }
        return null;
    }

    /**
     * Returns null for a null downloadInfo, a missing or non-regular file, or a size or checksum
     * mismatch.
     */
    private File validateDownloadedFile(String path, DownloadInfo downloadInfo) {
        File file = null;
        if (downloadInfo != null) {
            file = new File(path);
            if (!file.exists() || !file.isFile())
                return null;

            // An expected size of zero or less skips the length check.
            if (downloadInfo.expectedSize > 0 && file.length() != downloadInfo.expectedSize) {
                return null;
            }

            if (!FileHasher.matchesSha256(file, downloadInfo.checksum)) {
                return null;
            }
        }
        return file;
    }

    public void saveDownloadPath(UpdateInfo updateInfo, File downloadedFile) {
        if (downloadedFile == null)
            return;

        File infoFile = getInfoFile(updateInfo);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(infoFile);
            // The record holds only the absolute path and replaces any earlier record.
            fos.write(downloadedFile.getAbsolutePath().getBytes());
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e){
                }
            }
        }
    }

    public File loadDownloadedFile(UpdateInfo updateInfo, DownloadInfo downloadInfo) {
        File infoFile = getInfoFile(updateInfo);
        if (infoFile != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(infoFile);
                // A single read fills a buffer 100 bytes larger than the record, and only the
                // count bytes read become the path; an empty record yields null.
                byte[] buffer = new byte[(int)infoFile.length() + 100];
                int count = fis.read(buffer);
                if (count > 0) {
                    String path = new String(buffer, 0, count);
                    return validateDownloadedFile(path, downloadInfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }

        }

        return null;
    }
}
