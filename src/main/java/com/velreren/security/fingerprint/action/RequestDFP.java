/*
 * Obtains a device fingerprint from the server, caches it and reports it to a FingerPrintListener,
 * escalating through three stages on failure. Stage 1 sends a signed POST without a custom DNS
 * policy. Any failure there (an HTTP error, a null result or an error entity) leads to stage 2,
 * which repeats the request with a DNS policy. A failure in stage 2 leads to the final stage,
 * which takes the cloud IP list (from the stored count, or else by downloading it) and sends one
 * last request with the DNS policy and the backup-IP flag set. Only the final stage reports errors
 * to the listener; each success writes the fingerprint to both local stores before calling
 * onSuccess.
 */
package com.velreren.security.fingerprint.action;

import android.content.Context;

import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.dns.DFPDNSPolicyImpl;
import com.velreren.security.fingerprint.entity.DFPAbstractEntity;
import com.velreren.security.fingerprint.entity.DFPErrorData;
import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;
import org.velreren.video.module.fingerprint.exbean.FingerPrintListener;

/**
 * @Description 执行主要逻辑的类
 */
public class RequestDFP {
    private static final String TAG = "Finger:RequestDFP---->";
    /**
     * Form parameter names sent with every fingerprint request.
     */
    private static final String DFP = "dfp";
    private static final String DIM = "dim";
    private static final String VER = "ver";
    private static final String PLAT = "plat";
    private static final String SIG = "sig";

    public RequestDFP() {
    }

    /**
     * Entry point: starts stage 1 with no DNS policy and no backup IP; the outcome reaches
     * callBack through the stage methods.
     */
    public void requestFingerPrint(Context context, FingerPrintListener callBack) {
        boolean usedns = false;
        boolean useBackupIp = false;
        doFailedStuf(context, usedns, useBackupIp, callBack,1);
    }


    /**
     * Builds a fresh request each time, so the cached fingerprint and env info are read again for
     * every attempt, including retries.
     */
    private Request<DFPAbstractEntity> buildHttpRequest(Context context, boolean usednsPolicy, boolean useBackupIp) {
        String oldFinger = getCachedFingerPrint(context);
        String dim = FingerPrintManager.getInstance().getEnvInfo();
        // The HMAC input joins the cached fingerprint, dim, plat and ver in that order; for
        // example, cached "abc" and dim "d1" give "abcd1ANDROID6.0". Changing the PLAT or VER
        // values without changing this string leaves sig no longer covering the values sent.
        String str2sig = oldFinger + dim + "ANDROID6.0";
        String sig = FingerPrintUtils.calcHmac(str2sig);

        CoreLog.info(TAG, "dim is : ", dim);
        // Stored through a static setter before the request is built, so it holds the flag of the
        // most recently built request.
        FingerPintHelper.setIsUseBackUpIp(useBackupIp);
        // Each attempt uses the same URL, 10 s connect and read timeouts and no cache, with
        // library retry (maxRetry 1) on top of the stage retries below.
        Request.Builder<DFPAbstractEntity> builder = new Request.Builder<DFPAbstractEntity>()
                .url("https://fingerprint.example/security/dfp/sign")
                .parser(new DFPRequestParser())
                .method(Request.Method.POST)
                .retryOnFailure(true)
                .maxRetry(1)
                .connectTimeout(10000).disableCache()
                .readTimeout(10000)
                .addParam(DFP, oldFinger)
                .addParam(DIM, dim)
                .addParam(VER, "6.0")
                .addParam(PLAT, "ANDROID")
                .addParam(SIG, sig);

        // Set by stage 2, through doFailedStufReal passing true, and by the final stage, through
        // buildHttpRequestWithDns.
        if (usednsPolicy) {
            DFPDNSPolicyImpl dnsPolicy = new DFPDNSPolicyImpl(context);
            builder.dnsPolicy(dnsPolicy);
        }

        Request<DFPAbstractEntity> request = builder.build(DFPAbstractEntity.class);
        return request;
    }

    private Request<DFPAbstractEntity> buildHttpRequestWithDns(Context context, boolean useBackupIp) {
        boolean usednsPolicy = true;
        return buildHttpRequest(context, usednsPolicy, useBackupIp);
    }

    /**
     * Shared preferences are tried first and the file second. A null context, null from both
     * reads, or a FingerPrintExpiredException all give an empty string, which is still sent as the
     * dfp parameter.
     */
    private String getCachedFingerPrint(Context context) {

        String dfp = "";
        if (context == null) {
            return dfp;
        }
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        try {
            dfp = helper.readFingerPrintFromSP();
            if (dfp == null) {
                dfp = helper.readFingerPrintFromFile();
            }

            if (dfp == null) {
                dfp = "";
            }
        } catch (FingerPrintExpiredException e) {
            dfp = "";
        }

        return dfp;
    }

    /**
     * Both stores get the same timestamp so their entries match; a null context or null data
     * writes nothing.
     */
    private void saveFingerPrintToLocalCache(Context context, FingerPrintData data) {
        if (context == null || data == null) {
            return;
        }
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        long currentTime = System.currentTimeMillis();
        helper.writeFingerPrintToSP(data, currentTime);
        helper.writeFingerPrintToFile(data,currentTime);
    }

    /**
     * 请求指纹，失败时按次数重试
     */
    private void doFailedStuf(final Context context, final boolean usednsPolicy, final boolean useBackupIp, final FingerPrintListener callBack, final int currentProgress) {

        // Runs stage currentProgress (1 or 2). Every failure path below passes usedns true and
        // backup false onward, so stage 2 always uses the DNS policy.
        Request<DFPAbstractEntity> request = buildHttpRequest(context, usednsPolicy, useBackupIp);
        request.sendRequest(new IHttpCallback<DFPAbstractEntity>() {
            @Override
            public void onResponse(DFPAbstractEntity data) {
                CoreLog.debug(TAG, "doFailedStuf onResponse fingerPrintData : ", data);
                // A FingerPrintData is cached and then delivered; null and DFPErrorData go to
                // doFailedStufReal instead of the listener.
                if (data != null) {
                    if (data instanceof FingerPrintData) {
                        FingerPrintData dfpData = (FingerPrintData) data;
                        saveFingerPrintToLocalCache(context, dfpData);
                        if (callBack != null) {
                            callBack.onSuccess(dfpData.getFingerPrint());
                        }
                    } else if (data instanceof DFPErrorData) {
                        doFailedStufReal(context, true, false, callBack,currentProgress);
                    }
                } else {
                    doFailedStufReal(context, true, false, callBack,currentProgress);
                }
            }

            @Override
            public void onErrorResponse(HttpException e) {
                // An HTTP failure escalates the same way as an error entity, without telling the
                // listener.
                doFailedStufReal(context, true, false, callBack,currentProgress);
                CoreLog.error(TAG, "HttpException e : ",e,"; message : ",e.getMessage());
            }
        });
    }

    /**
     * 第一次失败再请求一次，第二次失败则下载IP后重试
     */
    private void doFailedStufReal(final Context context, final boolean usednsPolicy, final boolean useBackupIp, final FingerPrintListener callBack, final int currentProgress) {
        // Stage 1 retries once as stage 2, and stage 2 moves to the cloud-IP stage with the
        // backup-IP flag on. Any other value does nothing, so the chain cannot loop.
        if (currentProgress == 1) {//first failed,to doFailedStuff again
            doFailedStuf(context, usednsPolicy, useBackupIp, callBack,2);
        } else if (currentProgress == 2) {//second failed,to download ip
            doFailedStuf2(context, true,callBack);
        }
    }

    /**
     * 第二次失败后获取云端IP并重试
     */
    private void doFailedStuf2(final Context context, final boolean useBackupIp, final FingerPrintListener callBack) {
        // If an IP list is already cached, the retry goes to those IPs without downloading the
        // list again.
        int ipListCount = FingerPrintUtils.getCloudIpNum();
        // Used by both paths below: it stores a non-empty downloaded list, sends the final request
        // if an IP count is stored, and reports the outcome to callBack when one is given.
        Callback<List<String>> retryWithCloudIps = new Callback<List<String>>() {

            @Override
            public void onSuccess(List<String> respone) {
                // An empty list leaves the stored IPs as they are; the retry below needs at least one.
                if (!respone.isEmpty()) {
                    FingerPrintUtils.setCloudIpNum(respone.size());
                    FingerPrintUtils.setCloudIp(respone);
                }
                // On the cached path the empty list leaves the stored count in place, so this
                // check passes. A download returning no IPs while none are stored fails the check
                // and goes to the else branch.
                if (FingerPrintUtils.getCloudIpNum() > 0) {
                    // Final request: DNS policy on, and the backup-IP flag is true as passed from
                    // doFailedStufReal.
                    Request<DFPAbstractEntity> request = buildHttpRequestWithDns(context, useBackupIp);
                    request.sendRequest(new IHttpCallback<DFPAbstractEntity>() {
                        @Override
                        public void onResponse(DFPAbstractEntity data) {
                            CoreLog.debug(TAG, "doFailedStuf2 onResponse fingerPrintData : ", data);
                            if (data instanceof FingerPrintData) {
                                FingerPrintData dfpData = (FingerPrintData) data;
                                saveFingerPrintToLocalCache(context, dfpData);
                                if (callBack != null) {
                                    callBack.onSuccess(dfpData.getFingerPrint());
                                }
                            } else if (data instanceof DFPErrorData) {
                                if (callBack != null) {
                                    callBack.onError(((DFPErrorData) data).getErrorMsg());
                                }
                                // The server's message goes to the listener, and the entity is
                                // also written to the error file with code 0, like the other
                                // final-stage failures.
                                FingerPrintUtils.saveErrDateToFile(context, String.valueOf(data), 0, "dfp data responsed successfully but it was error");
                            } else {
                                // Reached for a null result.
                                if (callBack != null) {
                                    callBack.onError("Unknown error");
                                }
                                FingerPrintUtils.saveErrDateToFile(context, null, 0, "dfp data responsed successfully but it was null");
                            }

                        }

                        @Override
                        public void onErrorResponse(HttpException e) {
                            // A transport failure in the final stage ends the chain with the
                            // exception message.
                            if (callBack != null) {
                                callBack.onError(e.getMessage());
                            }
                            CoreLog.error(TAG, "HttpException e : ",e,"; message : ",e.getMessage());
                            FingerPrintUtils.saveErrDateToFile(context, null, 0, "dfp data responsed failed:" + e.getMessage());
                        }
                    });
                } else {
                    // With no IPs stored, the listener gets an error and, unlike the other
                    // failures here, nothing is written to the error file.
                    if (callBack != null) {
                        callBack.onError("download ip from net is null");
                    }
                }
            }

            @Override
            public void onFailed() {
                // A failed IP download ends the chain; no further request is sent.
                if (callBack != null) {
                    callBack.onError("get remote Ip failed");
                }

                FingerPrintUtils.saveErrDateToFile(context, null, 0, "get remote Ip failed");
            }
        };
        if (ipListCount > 0) {
            // Calls the callback directly with an empty list, so the stored IPs are reused
            // unchanged and the download is skipped.
            retryWithCloudIps.onSuccess(new ArrayList<String>());
            return;
        }

        // Otherwise the list is fetched, and the same callback handles the downloaded result.
        FingerPrintUtils.getCloudIpList(retryWithCloudIps);
    }
}
