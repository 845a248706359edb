/*
 * Caches a device fingerprint received from a server, with its expiry data, in two stores: shared
 * preferences (one key per field) and a Base64-encoded JSON file under the app's files directory.
 * Device environment data gets its own BigPreferences entry and a plain file. The fingerprint
 * readers return the cached value only when it is present and not expired; an expired value raises
 * FingerPrintExpiredException. Both stores decide expiry through isDfpExpired: a TTL counted from
 * the fetch time wins, then an absolute expiry time, and with neither the value counts as expired.
 * Each public method does nothing, or returns null, when the context is null.
 */
package com.velreren.security.fingerprint.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.io.prefs.BigPreferences;
import org.velreren.basecore.utils.PreferenceUtils;

public class LocalFingerPrintCacheHelper {
    private static final String LOG_TAG = LocalFingerPrintCacheHelper.class.getSimpleName();
    /**
     * Every public method checks this for null before touching any store.
     */
    private Context context;

    public LocalFingerPrintCacheHelper(Context mContext) {
        context = mContext;
    }

    /**
     * Returns null when no fingerprint is stored and throws when one is stored but expired, so
     * callers can tell "absent" apart from "stale".
     */
    public String readFingerPrintFromSP() throws FingerPrintExpiredException {
        String dfp = null;
        if (context == null) {
            return dfp;
        }

        dfp = PreferenceUtils.getString(context, "DFP_DEV_FP", null);
        String expTime = PreferenceUtils.getString(context, "DFP_FP_EXP_TIME", null);

        String ttl = PreferenceUtils.getString(context, "DFP_TTL", null);
        // Missing keys fall back to null or 0; these only matter once a fingerprint exists, and
        // then a missing TTL and expiry time make isDfpExpired report expired.
        long moment = PreferenceUtils.getLong(context, "DFP_LAST_GET_TIME", 0L);

        if (!TextUtils.isEmpty(dfp)) {
            if (isDfpExpired(ttl, expTime, moment)) {
                throw new FingerPrintExpiredException("FingerPrint is expired");
            }
        } else {
            // An empty stored string is turned into null, so callers see a single "absent" value.
            dfp = null;
        }
        return dfp;
    }

    /**
     * 写入SharedPreference
     *
     * @param fingerPrintData
     * @param moment          : 拉取时间
     */
    public void writeFingerPrintToSP(FingerPrintData fingerPrintData, long moment) {
        if (context == null || fingerPrintData == null) {
            return;
        }

        PreferenceUtils.putString(context, "DFP_DEV_FP", fingerPrintData.getFingerPrint());
        PreferenceUtils.putString(context, "DFP_FP_EXP_TIME", fingerPrintData.getExpireTime());
        PreferenceUtils.putString(context, "DFP_TTL", fingerPrintData.getTtl());

        // The fetch time must be in milliseconds on the System.currentTimeMillis clock, because
        // isExpiredNew compares it against that clock.
        PreferenceUtils.putLong(context, "DFP_LAST_GET_TIME", moment);

        // The fingerprint is also copied into BigPreferences under its own key, and that copy has no
        // expiry data with it.
        BigPreferences biHelper = BigPreferences.getInstance(context);
        biHelper.put("BI_FINGER_PRINT", fingerPrintData.getFingerPrint());
    }

    /**
     * 从文件中读取指纹号
     *
     * @throws FingerPrintExpiredException
     */
    public String readFingerPrintFromFile() throws FingerPrintExpiredException {
        String fingerPrintId = null;
        if (context == null) {
            return fingerPrintId;
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String jsonStr;
        try {
            // The files directory is checked first, then the "finger" subdirectory, which is where
            // writeFingerPrintToFile saves the file.
            File file = new File(context.getFilesDir(), "fingerprint");
            if (!file.exists()) {
                file = new File(context.getFilesDir() + File.separator + "finger", "fingerprint");
                if (!file.exists()) {
                    return null;
                }
            }
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            // Only the first line is read, which matches the single NO_WRAP Base64 line the writer
            // produces.
            jsonStr = bufferedReader.readLine();
            jsonStr = new String(Base64.decode(jsonStr, Base64.NO_WRAP));
            fingerPrintId = parse(jsonStr);

        } catch (Exception e) {
            // Failures such as an empty file or bad Base64 are logged here, and the method returns
            // null.
            CoreLog.error(LOG_TAG, "Read FingerPrint from file exception e : ", e.getMessage());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    CoreLog.error(LOG_TAG, "Read fingerprint from file failed, IOException e : ", e.getMessage());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    CoreLog.debug(LOG_TAG, e.getMessage());
                }
            }
        }
        return fingerPrintId;
    }

    /**
     * 将从服务器获取到的指纹号数据写到文件
     *
     * @param moment : 获取指纹号的时间
     */
    public void writeFingerPrintToFile(FingerPrintData fingerPrintData, long moment) {
        if (context == null || fingerPrintData == null) {
            return;
        }
        String jsonStr;
        try {
            // These keys must match the ones parse reads back: dfp, exp_time, ttl and last_time.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dfp", fingerPrintData.getFingerPrint());
            jsonObject.put("exp_time", fingerPrintData.getExpireTime());
            jsonObject.put("ttl", fingerPrintData.getTtl());
            jsonObject.put("last_time", moment);

            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            CoreLog.debug(LOG_TAG, e.getMessage());
            // When the JSON cannot be built, the failure is recorded through saveErrDateToFile and
            // nothing is written.
            FingerPrintUtils.saveErrDateToFile(context, fingerPrintData.getFingerPrint(), 3, "convert date to Json exception" + e.getMessage());
            return;
        }
        // The JSON is encoded with the platform default charset and saved as one unwrapped Base64
        // line, and readFingerPrintFromFile decodes it with that same default.
        FingerPrintUtils.savaToFile(context, context.getFilesDir() + File.separator + "finger", "fingerprint", Base64.encodeToString(jsonStr.getBytes(), Base64.NO_WRAP),
                false, true, fingerPrintData.getFingerPrint());
    }

    /**
     * set the device env. data
     *
     * @param data
     */
    public void writeDevInfoDataToBigSP(String data) {
        // Empty data is ignored, so a blank value never replaces a stored one.
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }

        BigPreferences tool = BigPreferences.getInstance(context);

        String key = "DFP_DEV_ENV_INFO";
        tool.put(key, data);
    }

    public String readDevInfoDataFromBigSP() {
        String data = null;
        if (context != null) {
            BigPreferences tool = BigPreferences.getInstance(context);
            String key = "DFP_DEV_ENV_INFO";
            data = tool.get(key, null, "default_sharePreference");
        }
        return data;
    }

    /**
     * 将获取到的环境信息写入文件
     *
     * @param data
     */
    public void writeDevInfoDataToFile(String data) {
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }
        String filepath = context.getFilesDir() + File.separator + "finger";
        // Unlike the fingerprint, this data is saved as is, without Base64, in
        // finger/dev_env_data, the second location readDevInfoDataFromFile checks.
        FingerPrintUtils.savaToFile(context, filepath, "dev_env_data", data, false, false,
                null);
    }

    /**
     * 从文件中读取获取指纹号的环境信息
     */
    public String readDevInfoDataFromFile() {
        if (context == null) {
            return null;
        }
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder stringBuffer = new StringBuilder();
        try {
            // Same lookup order as the fingerprint file: the files directory first, then the
            // "finger" subdirectory.
            File file = new File(context.getFilesDir(), "dev_env_data");
            if (!file.exists()) {
                file = new File(context.getFilesDir() + File.separator + "finger", "dev_env_data");
                if (!file.exists()) {
                    return null;
                }
            }
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String str = "";
            // Lines are joined without separators, so any line breaks in the stored data are lost
            // on read.
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
            }

            String data = stringBuffer.toString();
            // An empty file gives null, the same as a missing one.
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        } catch (Exception e) {
            CoreLog.debug(LOG_TAG, e.getMessage());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    CoreLog.debug(LOG_TAG, e.getMessage());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    CoreLog.debug(LOG_TAG, e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * 解析获取到的指纹号文件json字符串得到指纹号
     *
     * @param jsonStr
     * @throws FingerPrintExpiredException
     */
    private String parse(String jsonStr) throws FingerPrintExpiredException {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String dfp = jsonObject.optString("dfp");
            String expTime = jsonObject.optString("exp_time");
            String ttl = jsonObject.optString("ttl");
            // optString returns "" for missing keys and optLong returns 0, so a file without "dfp"
            // yields null and its expiry fields are never checked.
            long moment = jsonObject.optLong("last_time");

            if (!TextUtils.isEmpty(dfp)) {
                if (isDfpExpired(ttl, expTime, moment)) {
                    throw new FingerPrintExpiredException("FingerPrint is expired");
                }
                return dfp;
            }
        } catch (JSONException e) {
            CoreLog.debug(LOG_TAG, e.getMessage());
        }
        return null;
    }

    /**
     * A non-empty ttl takes precedence over expTime. For example, ttl "60" with expTime "0" is
     * judged only by the TTL rule, and when both are empty the fingerprint is treated as expired.
     */
    private boolean isDfpExpired(String ttl, String expTime, long moment) {
        if (!TextUtils.isEmpty(ttl)) {
            return isExpiredNew(ttl, moment);
        } else if (!TextUtils.isEmpty(expTime)) {
            return isExpired(expTime);
        }
        return true;
    }

    /**
     * 根据TTL判断是否过期
     *
     * @param ttl
     * @param moment : 获取指纹号时的系统时间
     */
    private boolean isExpiredNew(String ttl, long moment) {
        long now = System.currentTimeMillis();

        boolean ret = false;

        // 当前时间早于获取时间，视为过期
        if (now < moment) {
            // A current time earlier than the fetch time, as after the clock is set back, is
            // treated as expired rather than trusted.
            return true;
        }

        try {
            // ttl is in seconds. With moment 1,000,000 ms and ttl "3600", the limit is 1,000,000 +
            // 3,600,000 = 4,600,000 ms, so a now of 4,600,001 is expired while exactly 4,600,000
            // is not.
            if (now > (moment + Long.valueOf(ttl) * 1000)) {
                ret = true;
            }
        } catch (Exception e) {
            // A ttl that is not a number throws NumberFormatException and counts as expired.
            ret = true;
            CoreLog.error(LOG_TAG, "[isExpiredNew exception] : ", e.getMessage());
        }
        return ret;
    }

    /**
     * 查看指纹号是否过期了：根据过期时间判断是否过期
     *
     * @param expTime
     */
    private boolean isExpired(String expTime) {
        long now = System.currentTimeMillis();
        boolean ret = false;
        try {
            // expTime is compared as epoch milliseconds, with no conversion; a non-numeric value
            // lands in the catch and counts as expired.
            if (now > Long.valueOf(expTime)) {
                ret = true;
            }
        } catch (Exception e) {
            ret = true;
            CoreLog.error(LOG_TAG, "[isExpiredNew exception] : ", e.getMessage());
        }

        return ret;
    }

    /**
     * Reads through the same PreferenceUtils store as the fingerprint methods, so a key such as
     * DFP_DEV_FP is visible here too.
     */
    public String readSharedPreference(String key) {
        String value = null;
        if(context != null){
            value = PreferenceUtils.getString(context, key, null);
        }
        return value;
    }

    /**
     * Writes to the same preference store and may overwrite the DFP_ keys that the fingerprint
     * methods rely on.
     */
    public void writeSharedPreference(String key , String value){
        if(context != null){
            PreferenceUtils.putString(context, key, value);
        }
    }
}
