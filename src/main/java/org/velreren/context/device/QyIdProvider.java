/*
 * Resolves a persistent device id by checking, in order, a static in-memory cache, a newer
 * preferences key, an older preferences key and files on external storage. Only when all of those
 * are empty does it derive an id from the IMEI, then the MAC address MD5, then the open UDID. Each
 * of those three sources climbs the same memory, preferences, file, system-API ladder and writes
 * whatever it finds back into the earlier layers, so repeat calls stop at the static cache. File
 * reads try a plain file in a hidden Downloads folder first, then the AES-encrypted copy kept by
 * SecretIdStore; writes go only to the encrypted copy.
 */
package org.velreren.context.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.crypto.Md5Utils;
import org.velreren.basecore.io.FileHelper;
import org.velreren.basecore.storage.StorageHelper;
import org.velreren.basecore.utils.IdPreferences;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.basecore.utils.StringTool;
import org.velreren.context.ContextHelper;

public class QyIdProvider {
    private static final String TAG = "QyIdUtils";
    private static final String HIDEDIR = ".ids";
    /**
     * Sentinel for "no usable id": every lookup treats it like an empty string, and normalizeId
     * turns empty results into it.
     */
    private static final String DEFAULT_VALUE = "0";
    private static final String QYIDFILE = "qyid_v1.txt";
    private static final String IMEIFILE = "imei_v1.txt";
    private static final String MACFILE = "md5_mac_v1x.txt";
    private static final String OPENUDIDFILE = "openudid_v1.txt";

    /**
     * Process-wide caches where an empty string means not loaded yet; once set, a value
     * short-circuits every storage lookup until the process ends.
     */
    private static String qyIdCache = "";
    private static String imeiCache = "";
    private static String macMd5Cache = "";
    private static String openUdidCache = "";

    public static void saveQyId(Context mContext, String qyId) {
        // Empty or "0" ids are dropped so the sentinel never reaches storage; a real id goes to
        // memory, the new preferences key and the encrypted file, and any one of those later
        // satisfies getQyId.
        if (StringTool.isEmpty(qyId) || TextUtils.equals(DEFAULT_VALUE, qyId)) {
            return;
        }

        qyIdCache = qyId;
        IdPreferences.put(mContext, "qyid_v1", qyId);
        saveIdToFile(mContext, qyId, "qyid_v1.txt");
        CoreLog.debug(TAG, "saveQiyiId: ", qyId);
    }

    /**
     * Only the memory cache changes; persisted copies keep the old value, so after a process
     * restart getQyId returns the stored id again.
     */
    public static void updateQyId(String qyId) {
        if (TextUtils.isEmpty(qyId) || TextUtils.equals(DEFAULT_VALUE, qyId)) {
            return;
        }

        CoreLog.debug(TAG, "update qyid from " + qyIdCache + " to " + qyId);
        qyIdCache = qyId;
    }

    /*  优先读缓存里的
     *  取不到就读新的sp文件中的
     *  取不到就读旧的sp文件中的
     *  取不到就读SD卡文件中的
     *  都取不到就自己生成一个新的并保存
     */
    public static String getQyId(Context mContext) {
        // The generated fallback is saved inside generateQyIdBySelf, not here; when no source
        // yields anything this returns an empty string.
        String qyId = "";
        qyId = qyIdCache;
        if (!TextUtils.isEmpty(qyId)) {
            //from cache
            CoreLog.debug(TAG, "getQiyiId:from memory: ", qyId);
            return qyId;
        }

        qyId = IdPreferences.get(mContext, "qyid_v1");
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            //from file
            CoreLog.debug(TAG, "getQiyiId:from new sp file: ", qyId);
            qyIdCache = qyId;
            return qyId;
        }

        // A hit on the legacy key is cached in memory only, so the new preferences key stays empty
        // until saveQyId runs.
        qyId = PreferenceUtils.getString(mContext, "QIYI_QIYIID", "");
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            //from sp
            CoreLog.debug(TAG, "getQiyiId:from old sp file: ", qyId);
            qyIdCache = qyId;
            return qyId;
        }

        qyId = readIdFromFile(mContext, "qyid_v1.txt");
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            //get from sd file
            CoreLog.debug(TAG, "getQiyiId:from sdcard file: ", qyId);
            // Copying a file hit into the new preferences key lets the next cold start stop there
            // without touching external storage.
            IdPreferences.put(mContext, "qyid_v1", qyId);
            qyIdCache = qyId;
            return qyId;
        }

        qyId = generateQyIdBySelf(mContext);
        CoreLog.debug(TAG, "getQiyiId: generateQyIdBySelf: ", qyId);
        return qyId;
    }

    /**
     * Maps an empty id to "0", so the private getters report a missing value as "0" rather than
     * "".
     */
    private static String normalizeId(String id) {
        if (StringTool.isEmpty(id) || DEFAULT_VALUE.equals(id)) {
            id = DEFAULT_VALUE;
        }
        return id;
    }

    /* 依次从内存、sp、SD卡读取imei，都取不到时调用系统api获取并保存
     * */
    private static String getImei(Context mContext, boolean readCache, boolean withDefaultValue) {
        String imei = "";

        if (readCache) {
            if (!TextUtils.isEmpty(imeiCache)) {
                //from memory
                CoreLog.debug(TAG, "getImeiV1 from memory:", imeiCache);
                imei = imeiCache;
                return normalizeId(imei);
            }

            //maybe not in memory yet.
            imei = IdPreferences.get(mContext, "imei_v1");
            if (!TextUtils.isEmpty(imei)) {
                //from sp
                imeiCache = imei;
                CoreLog.debug(TAG, "getImeiV1 from sp:", imei);
                return normalizeId(imeiCache);
            }

            imei = readIdFromFile(mContext, "imei_v1.txt");
            if (!TextUtils.isEmpty(imei)) {
                //from file
                IdPreferences.put(mContext, "imei_v1", imei);
                imeiCache = imei;
                CoreLog.debug(TAG, "getImeiV1 from sdcard: ", imei);
                return normalizeId(imeiCache);
            }
        }

        // Reached when readCache is false or every stored layer is empty; any non-empty result
        // refreshes all three stored layers.
        imei = ContextHelper.getImei(mContext);
        CoreLog.debug(TAG, "getImeiV1 from system api: ", imei);
        if (TextUtils.isEmpty(imei) && withDefaultValue) {
            imei = "0";
        }

        if (!TextUtils.isEmpty(imei)) {
            imeiCache = imei;
            IdPreferences.put(mContext, "imei_v1", imei);
            saveIdToFile(mContext, imei, "imei_v1.txt");
        }

        return normalizeId(imei);
    }

    /* 依次从内存、sp、SD卡读取mac地址的md5值，都取不到时从api获取mac地址计算md5并保存
     * */
    private static String getMacAddrMd5(Context mContext, boolean readCache, boolean withDefaultValue) {
        String md5 = "";
        if (readCache) {
            if (!TextUtils.isEmpty(macMd5Cache)) {
                //from memory
                CoreLog.debug(TAG, "getMacAddrMd5V1 from memory:", macMd5Cache);
                md5 = macMd5Cache;
                return normalizeId(md5);
            }

            md5 = IdPreferences.get(mContext, "md5_mac_v1x");
            if (!TextUtils.isEmpty(md5)) {
                //from sp
                macMd5Cache = md5;
                CoreLog.debug(TAG, "getMacAddrMd5V1 from sp:", md5);
                return normalizeId(macMd5Cache);
            }

            md5 = readIdFromFile(mContext, "md5_mac_v1x.txt");
            if (!TextUtils.isEmpty(md5)) {
                //from file
                IdPreferences.put(mContext, "md5_mac_v1x", md5);
                macMd5Cache = md5;
                CoreLog.debug(TAG, "getMacAddrMd5V1 from sdcard: ", md5);
                return normalizeId(macMd5Cache);
            }
        }

        // The helper must return non-null here, because string methods are called on the result
        // directly.
        String macAddr = ContextHelper.getMacAddress(mContext);
        // Separators and spaces are removed and letters upper-cased before hashing. For example
        // "aa:bb:cc:dd:ee:ff" and "AA-BB-CC-DD-EE-FF" both hash "AABBCCDDEEFF", so they give the
        // same MD5.
        String macAddrUpper = macAddr.replaceAll("-", "")
                .replaceAll(":", "")
                .replaceAll(" ", "")
                .toUpperCase();

        if (!TextUtils.isEmpty(macAddrUpper)) {
            md5 = Md5Utils.md5(macAddrUpper);
        }

        CoreLog.debug(TAG, "getMacAddrMd5V1 from api: macAddr=", macAddr, ", md5 value=", md5);
        // If the cleaned address is empty, md5 stays empty; with withDefaultValue false nothing is
        // stored and normalizeId returns "0".
        if (TextUtils.isEmpty(md5) && withDefaultValue) {
            md5 = DEFAULT_VALUE;
        }

        if (!TextUtils.isEmpty(md5)) {
            macMd5Cache = md5;
            IdPreferences.put(mContext, "md5_mac_v1x", md5);
            saveIdToFile(mContext, md5, "md5_mac_v1x.txt");
        }

        return normalizeId(md5);
    }

    /* 依次从内存、sp、SD卡读取openudid，都取不到时从api获取并保存
     * */
    private static String getOpenUdid(Context mContext, boolean readCache) {
        String openUdid = "";

        if (readCache) {
            if (!TextUtils.isEmpty(openUdidCache)) {
                //from memory
                CoreLog.debug(TAG, "getOpenUDIDV1 from memory:", openUdidCache);
                openUdid = openUdidCache;
                return normalizeId(openUdid);
            }

            openUdid = IdPreferences.get(mContext, "openudid_v1");
            if (!TextUtils.isEmpty(openUdid)) {
                //from sp
                openUdidCache = openUdid;
                CoreLog.debug(TAG, "getOpenUDIDV1 from sp:", openUdid);
                return normalizeId(openUdidCache);
            }

            openUdid = readIdFromFile(mContext, "openudid_v1.txt");
            if (!TextUtils.isEmpty(openUdid)) {
                //from file
                IdPreferences.put(mContext, "openudid_v1", openUdid);
                openUdidCache = openUdid;
                CoreLog.debug(TAG, "getOpenUDIDV1 from sdcard: ", openUdid);
                return normalizeId(openUdidCache);
            }
        }

        openUdid = ContextHelper.getOpenUdid(mContext);
        CoreLog.debug(TAG, "getOpenUDIDV1 from api: ", openUdid);

        if (!TextUtils.isEmpty(openUdid)) {
            openUdidCache = openUdid;
            IdPreferences.put(mContext, "openudid_v1", openUdidCache);
            saveIdToFile(mContext, openUdidCache, "openudid_v1.txt");
        } else {
            openUdid = "";
        }
        return openUdid;
    }

    /*
     * 先用缓存的imei、mac、openudid生成，取不到时，再从系统api取值，并保存。
     * */
    private static String generateQyIdBySelf(Context mContext) {
        // Precedence in each pass is IMEI, then MAC MD5, then open UDID. The first pass goes
        // through the cached ladders, so a stored IMEI beats a live MAC. For example, with the
        // IMEI giving "0" and the MAC "aa:bb:cc:dd:ee:ff", the id becomes the MD5 of
        // "AABBCCDDEEFF".
        String qyId = "";
        String imei = getImei(mContext, true, false);
        if (TextUtils.isEmpty(imei) || TextUtils.equals(DEFAULT_VALUE, imei)) {
            //获取不到mac地址的md5值，就获取openudid
            String macAddrMd5 = getMacAddrMd5(mContext, true, false);
            if (TextUtils.isEmpty(macAddrMd5) || TextUtils.equals(DEFAULT_VALUE, macAddrMd5)) {
                //openudid
                qyId = getOpenUdid(mContext, true);
                CoreLog.debug(TAG, "genearateQyIdBySelf: openudid=", qyId);
            } else {
                qyId = macAddrMd5;
                CoreLog.debug(TAG, "genearateQyIdBySelf: mac address=", macAddrMd5);
            }
        } else {
            qyId = StringTool.nullToEmpty(imei);
            CoreLog.debug(TAG, "generateQyIdBySelf: imei=", imei);
        }

        // saveQyId fills the qy id caches here; getQyId does not store the result itself.
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            saveQyId(mContext, qyId);
        } else {
            // Second pass, reached only when the first yields nothing usable: each getter is
            // called with readCache false, so the system APIs are queried again directly.
            imei = getImei(mContext, false, false);
            if (TextUtils.isEmpty(imei) || TextUtils.equals(DEFAULT_VALUE, imei)) {
                //获取不到mac地址的md5值，就获取openudid
                String macAddrMd5 = getMacAddrMd5(mContext, false, false);
                if (TextUtils.isEmpty(macAddrMd5) || TextUtils.equals(DEFAULT_VALUE, macAddrMd5)) {
                    //openudid
                    qyId = getOpenUdid(mContext, false);
                    CoreLog.debug(TAG, "genearateQyIdBySelf from api: openudid=", qyId);
                } else {
                    qyId = macAddrMd5;
                    CoreLog.debug(TAG, "genearateQyIdBySelf from api: mac address=", macAddrMd5);
                }
            } else {
                qyId = StringTool.nullToEmpty(imei);
                CoreLog.debug(TAG, "generateQyIdBySelf from api: imei=", imei);
            }

            if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
                saveQyId(mContext, qyId);
            }
        }

        return qyId;
    }

    /**
     * Writes only the encrypted copy, keyed by the file name; the plain hidden-folder file that
     * readIdFromSdcard reads is never written in this class.
     */
    private static void saveIdToFile(Context context, String id, String file) {
        SecretIdStore.saveSecretValue(context, file, id);
    }

    private static String readIdFromFile(Context context, String file) {
        // The plain file takes priority, the encrypted copy is the fallback, and a null from
        // either becomes "".
        String id = readIdFromSdcard(context, file);
        if (TextUtils.isEmpty(id)) {
            id = SecretIdStore.loadSecretValue(context, file);
        }

        if (TextUtils.isEmpty(id)) {
            id = "";
        }

        return id;
    }

    private static String readIdFromSdcard(Context context, String file) {
        boolean havePermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (havePermission) {
            File downloadDir = null;
            try {
                downloadDir = StorageHelper.getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
                if (downloadDir == null) return "";
            } catch (Exception e) {
                return "";
            }
            File hideDir = new File(downloadDir, HIDEDIR);

            if (hideDir.exists()) {
                File targetFile = new File(hideDir, file);
                if (targetFile.exists()) {
                    String data = FileHelper.readString(targetFile.getAbsolutePath());
                    if (!TextUtils.isEmpty(data)) {
                        return data;
                    }
                }
            }
        }

        return "";
    }


}
