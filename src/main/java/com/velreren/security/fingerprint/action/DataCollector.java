/*
 * Gathers device, app and account values into a map under short keys, and can render that map as
 * JSON. collectDeviceInfo must run before getJsonString, because getJsonString only serializes
 * what the map holds at that moment. The map belongs to the instance, so repeated collection
 * overwrites the same keys. Each getter turns its own failure into a fallback value (an empty
 * string, -1 or an exception message), so one unreadable value does not stop collection.
 * getMessageID is the only getter here that writes anything: a generated id kept in shared
 * preferences.
 */
package com.velreren.security.fingerprint.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.utils.ApkUtil;
import org.velreren.context.DevicePropsHelper;
import org.velreren.context.ContextHelper;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * @Description 收集设备信息类
 */
public class DataCollector {
    private static final String TAG = "DataCollector---->";

    /**
     * Filled by collectDeviceInfo and read by getJsonString, so it stays empty until collection
     * has run.
     */
    private Map<String, String> dataMap = new HashMap<>();

    private Context mContext;

    public DataCollector(Context context) {
        mContext = context;
    }

    /**
     * Returns the map instance this object keeps, since truncateCollectedData passes it through
     * unchanged, so a caller's changes to it also show up in getJsonString.
     */
    public Map collectDeviceInfo(){
        dataMap.put("qf",getSDKVersion());
        dataMap.put("fu",getPackageName());
        dataMap.put("go",getApplicationVersion());
        // Stored as text; "-1" means the version code could not be read.
        dataMap.put("aa",String.valueOf(getAppVersionCode(mContext)));

        dataMap.put("ab",getKeyProps());

        dataMap.put("bb",getFingerPrint());
        dataMap.put("kl",getMessageID());
        dataMap.put("bg",getQyId());

        dataMap.put("ol",getUid());
        dataMap.put("ak",getAuthCookie());
        return truncateCollectedData();
    }

    private String getAuthCookie() {
        ModuleCommunication<PassportExBean> moduleCommunication = ModuleManager.getInstance().getPassportModule();
        PassportExBean passportExBean = PassportExBean.obtain(102);
        String cookie = moduleCommunication.getDataFromModule(passportExBean);
        // A null or empty answer becomes an empty string, so this key never holds null.
        if (TextUtils.isEmpty(cookie)) {
            cookie = "";
        }
        return cookie;
    }

    private String getUid() {
        ModuleCommunication<PassportExBean> moduleCommunication = ModuleManager.getInstance().getPassportModule();
        PassportExBean passportExBean = PassportExBean.obtain(103);
        String uid = moduleCommunication.getDataFromModule(passportExBean);
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        return uid;
    }

    /**
     * Returns -1 when the context is null, the package lookup throws, or versionName is null;
     * otherwise it returns the package's versionCode. The parameter shadows the field of the same
     * name.
     */
    private int getAppVersionCode(Context mContext) {
        int code = -1;
        try {
            if (mContext != null) {
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                String versionName = info.versionName;
                if (versionName != null) {
                    code = info.versionCode;
                }
            }
        } catch (Exception e) {
            CoreLog.debug(TAG,(Object) e);
        }

        return code;
    }

    private String getKeyProps() {
        String keyProps;
        try {
            keyProps = DevicePropsHelper.getCoreProps(mContext);
            CoreLog.debug(TAG,"coreProps is : ", keyProps);
        } catch (Throwable e) {
            // On any Throwable, the exception message, which may be null, is stored in place of
            // the properties.
            keyProps = e.getMessage();
            CoreLog.debug(TAG,"get coreProps exception : ", e);
        }

        return keyProps;
    }

    /**
     * Returns Build.FINGERPRINT, or the exception message if reading it throws.
     */
    private String getFingerPrint() {
        String systemProp = null;
        try {
            systemProp = Build.FINGERPRINT;
        } catch (Exception e) {
            CoreLog.debug(TAG,(Object) e);
            systemProp = e.getMessage();
        }
        return systemProp;
    }

    private  String getPackageName(){
        if(mContext == null){
            return "";
        }
        else{
            return mContext.getPackageName();
        }
    }

    private String getApplicationVersion(){
        return ApkUtil.getVersionName(mContext);
    }

    /**
     * The same "6.0" is sent as the ver parameter and ends the signed string built in RequestDFP.
     */
    private String getSDKVersion(){
        return "6.0";
    }

    /**
     * Builds a new JSONObject from the map on each call; key order follows HashMap iteration and
     * is not fixed.
     */
    public String getJsonString() {
        if (dataMap != null) {
            JSONObject jsonData = new JSONObject();
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                try {
                    jsonData.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // A failed put is written to the error file with code 5, and the whole result
                    // becomes an empty string rather than partial JSON.
                    FingerPrintUtils.saveErrDateToFile(mContext, null,
                        5, "collect devInfo exception: " + e.getMessage());
                    return "";
                }
            }
            return jsonData.toString();
        } else {
            return "";
        }
    }

    /**
     * Reads the id stored under DFP_DEV__MSG_ID; a random UUID is generated and written back only
     * when none is stored, so later calls read back the same id.
     */
    private String getMessageID() {
        LocalFingerPrintCacheHelper fingerprintHelper = new LocalFingerPrintCacheHelper(mContext);
        String msgID = fingerprintHelper.readSharedPreference("DFP_DEV__MSG_ID");
        if (msgID == null) {
            msgID = UUID.randomUUID().toString();
            fingerprintHelper.writeSharedPreference("DFP_DEV__MSG_ID", msgID);
        }
        return msgID;
    }

    private Map truncateCollectedData() {
        return dataMap;
    }

    private String getQyId(){
        String qyid = "";
        try {
            // Falls back to the empty string set above if this lookup throws.
            qyid = ContextHelper.getQiyiId();
        } catch (Exception e) {
            CoreLog.debug(TAG,(Object) e);
        }
        return qyid;
    }
}
