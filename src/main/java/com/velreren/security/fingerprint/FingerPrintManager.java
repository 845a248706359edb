/*
 * Supplies a device fingerprint and device environment info, reading local caches first and
 * falling back to background work. Fingerprint reads try shared preferences, then a file, each
 * through a LocalFingerPrintCacheHelper built fresh on every call. A cache miss can start a
 * RequestDFP call on its own thread. Environment info is gathered by DataCollector,
 * Base64-encoded, and written to both the BIG_SP store and a file, either synchronously or on a
 * new thread when the cache is empty. getAllFingerPrintInfo joins both values into a signed JSON
 * payload.
 */
package com.velreren.security.fingerprint;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.action.DataCollector;
import com.velreren.security.fingerprint.action.RequestDFP;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.codec.Base64Utils;
import org.velreren.context.ContextHelper;
import org.velreren.video.module.fingerprint.exbean.FingerPrintListener;

public class FingerPrintManager {

    public static final String TAG = "FingerPrintManager : ";

    /**
     * 单例获取 FingerPrintManager，延迟初始化
     * @return FingerPrintManager
     */
    public static FingerPrintManager getInstance() {
        // The holder class is initialized only on the first call here, and JVM class
        // initialization makes that single construction thread-safe.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static FingerPrintManager instance = new FingerPrintManager();
    }

    private FingerPrintManager() {
    }

    /**
     * 先从SP中拿，如果为空则从文件中拿
     * 对外提供接口
     * 
     * @return 本地缓存的指纹
     */
    public String getCachedFingerPrint(Context context) {
        // If the SP read throws the expiry exception, the file is not read at all and "" is
        // returned. If SP yields an empty value, the file read decides the result, and an expiry
        // there leaves the empty SP value, which then becomes "".
        String ret = null;
        try {
            ret = getSPCachedFingerPrint(context);
            if (TextUtils.isEmpty(ret)) {
                ret = getFileCachedFingerPrint(context);
            }
        } catch (FingerPrintExpiredException e) {
            CoreLog.debug(TAG, e);
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    private String getSPCachedFingerPrint(Context context) throws FingerPrintExpiredException {
        LocalFingerPrintCacheHelper localFingerPrintCacheHelper = new LocalFingerPrintCacheHelper(context);
        return localFingerPrintCacheHelper.readFingerPrintFromSP();
    }


    /**
     * 先从SP中拿，如果为空则返回空
     * 对外提供接口
     *
     * @return 本地缓存的指纹
     */
    public String getOnlySPCachedFingerPrint(Context context) {
        // Unlike getCachedFingerPrint, this never falls back to the file, so it returns ""
        // whenever the preferences hold nothing.
        String ret = "";

        LocalFingerPrintCacheHelper localFingerPrintCacheHelper = new LocalFingerPrintCacheHelper(context);

        try {
            ret = localFingerPrintCacheHelper.readFingerPrintFromSP();
        } catch (FingerPrintExpiredException e) {
            CoreLog.debug(TAG, e);
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * 从文件中拿cache数据
     * 同步方式
     *
     * @return 本地缓存的指纹
     */
    private String getFileCachedFingerPrint(Context context) throws FingerPrintExpiredException {
        LocalFingerPrintCacheHelper localFingerPrintCacheHelper = new LocalFingerPrintCacheHelper(context);
        return localFingerPrintCacheHelper.readFingerPrintFromFile();
    }

    /**
     * 同步获取本地缓存的方式，如果本地缓存的指纹为空，则请求服务端
     * 对外提供接口
     * 
     * @param context ctx
     * @param callBack callBack
     * @return 本地缓存的指纹
     */
    public String getCachedFingerPrintOrDoRequest(Context context, FingerPrintListener callBack) {
        // Returns "" whenever a server request is started, so in that case the real value reaches
        // the caller only through callBack. A local hit calls onSuccess synchronously on the
        // calling thread before this method returns.
        String returnStr = "";
        try {
            returnStr = getSPCachedFingerPrint(context);
            if (TextUtils.isEmpty(returnStr)) {
                returnStr = getFileCachedFingerPrint(context);
            }
            if (TextUtils.isEmpty(returnStr)) {
                doRequestToServer(context, callBack);
                returnStr = "";
            } else {
                if (callBack != null) {
                    callBack.onSuccess(returnStr);
                }
            }
        } catch (Exception e) {
            // Any exception lands here, including one thrown from callBack.onSuccess. The request
            // thread is started before onError runs, and the same callback is handed to that
            // thread. With a null callBack the request still starts, but nothing is logged.
            doRequestToServer(context, callBack);
            if (callBack != null) {
                callBack.onError("local dfp get exception : " + e.getMessage());
                CoreLog.debug(TAG, e);
            }
            returnStr = "";
        }
        return returnStr;
    }

    /**
     * 一个线程去请求服务端接口
     */
    private void doRequestToServer(Context context, FingerPrintListener callBack) {
        // Each call starts a new thread, so several concurrent cache misses start several
        // concurrent requests.
        RequestDfpThread requestDFPThread = new RequestDfpThread(context, callBack);
        requestDFPThread.start();
    }

    /**
     * 获取环境信息
     * @return 环境信息
     */
    public String getEnvInfo() {
        // Runs the full collection and both cache writes on the calling thread.
        return collectEnvInfo();
    }

    /**
     * 同步的方式采集并保存设备信息
     * @return 环境信息
     */
    private static String collectEnvInfo() {
        //搜集环境指纹信息
        DataCollector dataCollector = new DataCollector(ContextHelper.appContext);
        // Always uses ContextHelper.appContext, never a caller's context. The JSON is
        // Base64-encoded with NO_WRAP, so the result contains no line breaks.
        dataCollector.collectDeviceInfo();
        //base64编码返回结果
        String ret = new String(Base64Utils.encode(dataCollector.getJsonString().getBytes(), Base64.NO_WRAP));
        LocalFingerPrintCacheHelper localFingerPrintCacheHelper = new LocalFingerPrintCacheHelper(ContextHelper.appContext);
        //数据缓存到SP(BIG_SP)中
        localFingerPrintCacheHelper.writeDevInfoDataToBigSP(ret);
        //把DEV_INFO信息写入到file
        localFingerPrintCacheHelper.writeDevInfoDataToFile(ret);
        return ret;
    }

    /**
     * 异步方式采集设备信息
     */
    private void collectDevInfoAsync() {
        // Fire-and-forget: the caller is not told when collection ends.
        new Thread(new CollectEnvInfoTask()).start();
    }

    /**
     * Falls back to the file only when SP returns null, not when it returns "". On a first run
     * both are empty, so collection starts in the background and this call returns ""; calls made
     * after the task's writes see the stored value.
     */
    public String getCachedEnvInfo(Context context) {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        String cache = helper.readDevInfoDataFromBigSP();
        if(cache == null){
            cache = helper.readDevInfoDataFromFile();
        }
        //如果第一次进来, 开启线程搜集device info 以供使用
        if(TextUtils.isEmpty(cache)){
            collectDevInfoAsync();
        }

        return cache != null ? cache:"";
    }

    /**
     * 获取环境指纹信息
     * @param context context
     * @return 环境指纹信息
     */
    public JSONObject getAllFingerPrintInfo(Context context) {
        //组装指纹请求的数据
        JSONObject fpRequestData = new JSONObject();
        // The signed string is dfp + dim + plat + ver in that order, so with both caches empty it
        // is "ANDROID6.0". A JSONException stops the puts and leaves an object holding only the
        // keys added before it.
        try {
            //本地缓存指纹信息
            String dfp = getCachedFingerPrint(context);
            //设备信息
            String dim = getCachedEnvInfo(context);
            //ver为写死数据
            String ver = "6.0";
            //platform
            String plat = "ANDROID";
            //签名
            String toSign = dfp + dim + plat + ver;
            String sig = FingerPrintUtils.calcHmac(toSign);
            fpRequestData.put("dfp", dfp);
            fpRequestData.put("dim", dim);
            fpRequestData.put("ver", ver);
            fpRequestData.put("plat", plat);
            fpRequestData.put("sig", sig);
        } catch (JSONException e) {
            CoreLog.debug(TAG, e);
        }
        return fpRequestData;
    }

    /**
     * 请求服务端获取指纹的线程
     */
    private class RequestDfpThread extends Thread {

        private Context context;
        private FingerPrintListener callBack;

        public RequestDfpThread(Context context, FingerPrintListener callBack) {
            super("RequestDFPThread");
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            RequestDFP requestDFP = new RequestDFP();
            requestDFP.requestFingerPrint(context, callBack);
        }
    }

    /**
     * 采集设备信息线程
     */
    private static class CollectEnvInfoTask implements Runnable {

        @Override
        public void run() {
            // A static nested task that holds no manager reference and only calls the static
            // collector.
            FingerPrintManager.collectEnvInfo();
        }
    }
}
