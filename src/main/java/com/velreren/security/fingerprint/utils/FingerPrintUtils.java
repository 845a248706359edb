/*
 * Static helpers shared by the fingerprint code, with state in two places: SharedPreferences hold
 * the cloud IP count and one entry per IP under a numbered key, and the FP_FILE_DIR folder under
 * the app's files directory holds the fingerprint cache and the error log. Failures in calcHmac
 * and savaToFile flow into saveErrDateToFile, which appends JSON lines.
 * checkFingerPrinterErrorDate later reads that log, keeps the recent lines, posts them, and
 * deletes the file once the server answers. Network calls go through Request.sendRequest and
 * report back through callbacks rather than return values.
 */
package com.velreren.security.fingerprint.utils;

import android.content.Context;
import android.os.Build;

import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.action.DFPIPParser;
import com.velreren.security.fingerprint.action.ErrorPingbackEntry;
import com.velreren.security.fingerprint.action.ErrorRequestParser;
import com.velreren.security.fingerprint.constants.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.context.ContextHelper;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

/**
 * Signing of fingerprint requests, the cloud IP list of the last-resort retry, the files of the
 * fingerprint cache and the error log that action 106 uploads.
 */
public class FingerPrintUtils {
    private static final String TAG = "FingerPrintUtils";

    /** HMAC-SHA256 key of the request signature; the fingerprint server holds the same key. */
    private static final String HMAC_KEY = "dfp-sign-key-6.0";

    /**
     * No instances; every member is static.
     */
    private FingerPrintUtils() {
    }

    /**
     * Lower-case hex HMAC-SHA256 of the data; "" when it can't be computed.
     */
    public static String calcHmac(String data) {
        // data passes through String.valueOf, so null is signed as the text "null" instead of
        // throwing; each call builds its own Mac, so concurrent callers share no state.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0..255 and printed as two hex digits, so byte -1 becomes
                // "ff" and the 32-byte digest gives a 64-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            CoreLog.error(TAG, "calcHmac exception : ", e.getMessage());
            // The failure is also logged to the error file with no dfp, using
            // ContextHelper.appContext; if that is null, saveErrDateToFile does nothing and the
            // caller still gets "".
            saveErrDateToFile(ContextHelper.appContext, null, Constants.GET_DFP_ERROR,
                    Constants.SIGN_FAILED + ":" + e.getMessage());
            return "";
        }
    }

    public static int getCloudIpNum() {
        // 0 when no count has been stored yet.
        return PreferenceUtils.getInt(ContextHelper.appContext, Constants.SP_KEY_DNS_IP_COUNT_NUM, 0);
    }

    public static void setCloudIpNum(int num) {
        PreferenceUtils.putInt(ContextHelper.appContext, Constants.SP_KEY_DNS_IP_COUNT_NUM, num);
    }

    /**
     * One preference per index 0..size-1; indexes beyond a shorter new list keep their old values
     * and the count is not stored here, so setCloudIpNum must be called separately and it is that
     * count that bounds valid reads.
     */
    public static void setCloudIp(List<String> ipList) {
        for (int i = 0; i < ipList.size(); i++) {
            PreferenceUtils.putString(ContextHelper.appContext, Constants.SP_KEY_DNS_IPLIST_NAME + i, ipList.get(i));
        }
    }

    public static String getCloudIp(int index) {
        // null for an index that was never written.
        return PreferenceUtils.getString(ContextHelper.appContext, Constants.SP_KEY_DNS_IPLIST_NAME + index, null);
    }

    /**
     * Fetches the backup IPs of the fingerprint server from the config service. The answer is a
     * JSON array of IP strings; anything else, or a failed request, is onFailed.
     */
    public static void getCloudIpList(final Callback<List<String>> callback) {
        Request<String> request = new Request.Builder<String>()
                .url(Constants.CLOUD_IP_URL)
                .parser(new DFPIPParser())
                .method(Request.Method.GET)
                .disableCache()
                .build(String.class);
        request.sendRequest(new IHttpCallback<String>() {
            @Override
            public void onResponse(String response) {
                List<String> ips = new ArrayList<>();
                try {
                    // String.valueOf turns a null response into "null", which is not a JSON array
                    // and so ends in onFailed.
                    JSONArray array = new JSONArray(String.valueOf(response));
                    for (int i = 0; i < array.length(); i++) {
                        String ip = array.optString(i);
                        if (!ip.isEmpty()) {
                            ips.add(ip);
                        }
                    }
                } catch (JSONException e) {
                    CoreLog.debug(TAG, e);
                    callback.onFailed();
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown by the callback is
                // not taken for a parse failure.
                callback.onSuccess(ips);
            }

            @Override
            public void onErrorResponse(HttpException e) {
                CoreLog.debug(TAG, "getCloudIpList failed : ", e.getMessage());
                callback.onFailed();
            }
        });
    }

    /**
     * Writes the content to dirPath/fileName (appending or replacing). When writing fails and
     * recordError is set, the failure is logged to the error file with the dfp being saved.
     */
    public static void savaToFile(Context context, String dirPath, String fileName, String content,
                                  boolean append, boolean recordError, String dfp) {
        FileWriter writer = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // append true adds to the end of the file, false truncates it first; FileWriter writes
            // in the platform's default charset.
            writer = new FileWriter(new File(dir, fileName), append);
            writer.write(content);
        } catch (IOException e) {
            CoreLog.error(TAG, "savaToFile exception : ", e.getMessage());
            // saveErrDateToFile passes recordError false, so a failure to write the error log
            // never recurses into logging itself.
            if (recordError) {
                saveErrDateToFile(context, dfp, Constants.SAVE_DFP_ERROR, Constants.SAVE_DFP_FAILED + ":" + e.getMessage());
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    CoreLog.debug(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Appends one error, a JSON line {dfp, s_e (code), msg, time}, to files/finger/dfp_error.log.
     * A log that has reached DFP_ERROR_MAX_SIZE is started over.
     */
    public static void saveErrDateToFile(Context context, String dfp, int code, String msg) {
        // With no context nothing is logged, e.g. when calcHmac fails before
        // ContextHelper.appContext is set.
        if (context == null) {
            return;
        }
        JSONObject entry = new JSONObject();
        try {
            // A null dfp is stored as "" so every line has the key.
            entry.put(Constants.DFP, dfp == null ? "" : dfp);
            entry.put(Constants.S_E, code);
            entry.put(Constants.KEY_MSG, msg);
            entry.put(Constants.KEY_TIME, System.currentTimeMillis());
        } catch (JSONException e) {
            CoreLog.debug(TAG, e);
            return;
        }
        // The size is checked before this write, so the log can exceed DFP_ERROR_MAX_SIZE by one
        // line; at or above it, append false replaces the whole file with this entry alone. A
        // missing file has length 0, so the first error creates it in append mode.
        boolean append = errorFile(context).length() < Constants.DFP_ERROR_MAX_SIZE;
        savaToFile(context, fingerDir(context), Constants.DFP_ERROR_FILE_NAME, entry + "\n", append, false, null);
    }

    /**
     * Uploads the logged errors of the last day to the error service and deletes the log once it
     * has taken them; older errors are dropped.
     */
    public static void checkFingerPrinterErrorDate(Context context) {
        if (context == null) {
            return;
        }
        final File file = errorFile(context);
        if (!file.exists()) {
            return;
        }
        JSONArray data = new JSONArray();
        long now = System.currentTimeMillis();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    JSONObject entry = new JSONObject(line);
                    // Kept when the age is at most ERROR_MSG_EXPIRE_TIME; a missing or non-numeric
                    // time reads as 0, making the age the whole epoch time, so such a line is
                    // dropped.
                    if (now - entry.optLong(Constants.KEY_TIME) <= Constants.ERROR_MSG_EXPIRE_TIME) {
                        data.put(entry);
                    }
                } catch (JSONException e) {
                    // A malformed line is skipped without stopping the rest.
                    CoreLog.debug(TAG, e.getMessage());
                }
            }
        } catch (IOException e) {
            CoreLog.debug(TAG, e.getMessage());
            // An unreadable file is left as it is for a later call.
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CoreLog.debug(TAG, e.getMessage());
                }
            }
        }
        // With no recent entries left the file is deleted and no request is sent.
        if (data.length() == 0) {
            file.delete();
            return;
        }
        // The params carry the cached fingerprint, SDK version, platform, OS release and device
        // model, and all kept entries as one JSON array string under KEY_DATA.
        Request<ErrorPingbackEntry> request = new Request.Builder<ErrorPingbackEntry>()
                .url(Constants.DFP_ERR_URL)
                .parser(new ErrorRequestParser())
                .method(Request.Method.POST)
                .disableCache()
                .addParam(Constants.DFP, FingerPrintManager.getInstance().getCachedFingerPrint(context))
                .addParam(Constants.SDK, Constants.SDK_VERSION)
                .addParam(Constants.SYS, Constants.PLATFORM)
                .addParam(Constants.S_SYS_V, Build.VERSION.RELEASE)
                .addParam(Constants.S_UA_MODEL, Build.MODEL)
                .addParam(Constants.KEY_DATA, data.toString())
                .build(ErrorPingbackEntry.class);
        request.sendRequest(new IHttpCallback<ErrorPingbackEntry>() {
            @Override
            public void onResponse(ErrorPingbackEntry response) {
                file.delete();
            }

            @Override
            public void onErrorResponse(HttpException e) {
                // On failure the file stays, so its entries, if still recent, are sent again on a
                // later call.
                CoreLog.debug(TAG, "error upload failed : ", e.getMessage());
            }
        });
    }

    private static String fingerDir(Context context) {
        // The app's files directory joined with FP_FILE_DIR; errorFile puts DFP_ERROR_FILE_NAME
        // inside it, and saveErrDateToFile writes to the same place.
        return context.getFilesDir() + File.separator + Constants.FP_FILE_DIR;
    }

    private static File errorFile(Context context) {
        return new File(fingerDir(context), Constants.DFP_ERROR_FILE_NAME);
    }
}
