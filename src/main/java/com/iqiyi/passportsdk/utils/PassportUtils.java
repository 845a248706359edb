/*
 * Makes the passport network calls that run outside the login flow and adds small device, string
 * and intent helpers. queryVipInfo fetches VIP details with the session cookie and writes them
 * into a copy of the current user. On one server code it calls itself again, and the static
 * retryCount bounds that chain. fetchVipTypes and uploadHeadPic pass their results to a caller's
 * callback, while sendErrorPingback fires a request whose reply is dropped. Each request is built
 * with HttpRequest2 and sent through PassportManager's HTTP proxy, and getAppKey supplies the
 * platform value that the VIP requests carry.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.parser.VipInfoParser;
import com.iqiyi.passportsdk.model.UserInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class PassportUtils {
    public static final String PPSYS = "tv.pps.mobile";
    /**
     * Built at run time by swapping the bars for dots, which gives the package name
     * com.qiyi.video.
     */
    public static final String QIYIYS = "com|qiyi|video".replace('|', '.');

    /**
     * Counts consecutive Q00302 replies across calls of queryVipInfo. It is reset to 0 on success,
     * on error, on any other code, and when the bound is reached.
     */
    private static int retryCount = 0;

    public static void queryVipInfo() {
        // Trace: the first call sends with the count at 0. A Q00302 raises it to 1 and sends
        // again. A second Q00302 raises it to 2, and that third call returns here and resets the
        // count, so at most one re-query follows a call.
        if (retryCount > 1) {
            retryCount = 0;
            return;
        }
        // Overseas clients send nothing and leave retryCount as it is.
        if(PassportManager.getClient().isOverseas()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("app_version", StringUtils.getVersionName(PassportManager.getApplicationContext()));
        params.put("platform", getAppKey(PassportManager.getApplicationContext()));
        params.put("device_id", PassportManager.getClientParams().getDeviceId());
        HashMap<String, String> headers = new HashMap<>();
        // The cookie comes from the current session, unlike fetchVipTypes, which takes it from the
        // login response it is given.
        headers.put("Cookie", "P00001=" + PassportSession.getAuthCookie());

        HttpRequest2<JSONObject> request =
                HttpRequest2.create(JSONObject.class)
                        .setMethod(1).setUrl("https://serv.vip.video.example/api/query-vip-info/query.action")
                        .setParams(params)
                        .setHeaders(headers)
                        .setMaxRetry(1)
                        .setCallback(new HttpCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                parseResponse((JSONObject) o);
                            }

                            @Override
                            public void onError(Object o) {
                                retryCount = 0;
                            }

                            public void parseResponse(JSONObject object) {
                                String codeStr = object.optString("code");
                                JSONObject data = object.optJSONObject("data");
                                // Q00302 starts a whole new query through queryVipInfo, and the
                                // raised count is what ends the chain.
                                if ("Q00302".equals(codeStr)) {
                                    retryCount++;
                                    queryVipInfo();
                                    return;
                                } else if ("A00000".equals(codeStr) && data != null) {
                                    retryCount = 0;
                                    String level_id = data.optString("level_id");
                                    String deadline = data.optString("deadline");
                                    String status = data.optString("status");
                                    // Edits go to a copy, and only setCurrentUser below makes them
                                    // visible. With no vip object, nothing is saved.
                                    UserInfo userInfo = PassportManager.getCurrentUserCopy();
                                    if (userInfo.getLoginResponse().vip != null) {
                                        // Empty level or status fields keep the stored values,
                                        // while payFlag is set to 1 on every successful update.
                                        if (!StringUtils.isEmpty(level_id)) {
                                            userInfo.getLoginResponse().vip.level = level_id;
                                        }
                                        if (!StringUtils.isEmpty(status)) {
                                            userInfo.getLoginResponse().vip.status = status;
                                        }
                                        userInfo.getLoginResponse().vip.payFlag = "1";
                                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SimpleDateFormat nf = new SimpleDateFormat("yyyy年MM月dd日");
                                        try {
                                            // Rewrites a yyyy-MM-dd HH:mm:ss deadline into the
                                            // year-month-day pattern of nf. An empty or
                                            // differently shaped value throws, keeps the old
                                            // deadline and is only logged, yet the level and
                                            // status changes are still saved below.
                                            deadline = nf.format(f.parse(deadline));
                                            userInfo.getLoginResponse().vip.deadline = deadline;
                                        } catch (ParseException e) {
                                            LogBuffer.logFormat("PayUserHelper", "updateUserInfoAfterPay:%s", e.getMessage());
                                        }
                                        PassportManager.setCurrentUser(userInfo);
                                    }
                                } else {
                                    retryCount = 0;
                                }
                            }
                        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Four possible keys, chosen by the overseas flag and by whether the package channel is the
     * PPS one.
     */
    public static String getAppKey(Context pContext) {
        if(PassportManager.getClient().isOverseas()) {
            return (getPackageChannel(pContext).equals(PPSYS) ? "YOUR_PPS_OVERSEAS_PLATFORM_KEY" : "YOUR_OVERSEAS_PLATFORM_KEY");
        } else {
            return (getPackageChannel(pContext).equals(PPSYS) ? "YOUR_PPS_PLATFORM_KEY" : "YOUR_PLATFORM_KEY");
        }
    }

    public static String getPackageChannel(Context mContext) {
        String pkgName = mContext.getPackageName();
        // Any package other than PPSYS, known or not, maps to QIYIYS, so the result is always one
        // of the two constants.
        if (pkgName.equals(PPSYS)) {
            return PPSYS;
        } else if (pkgName.equals(QIYIYS)) {
            return QIYIYS;
        } else {
            return QIYIYS;
        }
    }

    public static void fetchVipTypes(final UserInfo.LoginResponse mLoginResponse, final HttpCallback callback) {
        // A random UUID without its dashes is 32 hex characters, so each request gets a fresh
        // messageId.
        String send_uniqueId = UUID.randomUUID().toString().replaceAll("-", "");
        String messageId = "GphoneBaseline_" + send_uniqueId;

        HashMap<String, String> params = new HashMap<>();
        params.put("platform", getAppKey(PassportManager.getApplicationContext()));
        params.put("appVersion", StringUtils.getVersionName(PassportManager.getApplicationContext()));
        params.put("deviceId", PassportManager.getClientParams().getDeviceId());
        params.put("bizSource", "GphoneBaseline");
        params.put("messageId", messageId);
        params.put("version", "1.0");
        params.put("vipTypes", "1,3,4,7,13,14");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", "P00001=" + mLoginResponse.authcookie);

        HttpRequest2<UserInfo.LoginResponse> request =
                HttpRequest2.create(UserInfo.LoginResponse.class)
                        .setMethod(1).setUrl("https://vinfo.vip.video.example/external/vip_users")
                        .setParams(params)
                        .setParser(new VipInfoParser())
                        .setHeaders(headers)
                        .setCallback(new HttpCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResponse((UserInfo.LoginResponse) o);
                            }

                            @Override
                            public void onError(Object o) {
                                callback.onError(null);
                            }

                            // A null parse result is reported like a network failure, so the
                            // caller's onError always receives null rather than a cause.
                            public void handleResponse(UserInfo.LoginResponse loginResponse) {
                                if (loginResponse != null) {
                                    callback.onSuccess(loginResponse);
                                } else {
                                    onError(null);
                                }
                            }
                        });
        PassportManager.getHttpProxy().send(request);
    }

    public static void sendErrorPingback(String uri, String fc, String sc, String ec, String emsg) {
        LogBuffer.log("abnormalPingback", "called");
        // Builds a GET query in a fixed field order, and every value except sys goes through
        // StringUtils.encoding.
        StringBuffer url = new StringBuffer("http://msg.pingback.example/v5/yhy/stderr?");
        // pu is empty when nobody is logged in. md is false only for a mainland client that is not
        // overseas, and true otherwise.
        url.append("p1=").append(StringUtils.encoding(PassportManager.getClientParams().getPlatformCode())).append("&")
                .append("u=").append(StringUtils.encoding(PassportManager.getClientParams().getQyidV2())).append("&")
                .append("pu=").append(StringUtils.encoding(PassportManager.isLogin() ? PassportSession.getUserId() : "")).append("&")
                .append("os=").append(StringUtils.encoding(StringUtils.getOsVersion())).append("&")
                .append("v=").append(StringUtils.encoding(StringUtils.getVersionName(PassportManager.getApplicationContext()))).append("&")
                .append("net_work=").append(StringUtils.encoding("" + StringUtils.getNetworkType(PassportManager.getApplicationContext()))).append("&")
                .append("ua_model=").append(StringUtils.encoding(StringUtils.getMobileModel())).append("&")
                .append("ptid=").append(StringUtils.encoding(PassportManager.getClientParams().getPtid())).append("&")
                .append("agenttype=").append(StringUtils.encoding(PassportManager.getClientParams().getAgentType())).append("&")
                .append("md=").append(PassportManager.getClient().isMainland() && !PassportManager.getClient().isOverseas() ? StringUtils.encoding(String.valueOf(false))
                : StringUtils.encoding(String.valueOf(true)))
                .append("&")
                .append("uri=").append(StringUtils.encoding(uri)).append("&")
                .append("fc=").append(StringUtils.encoding(fc)).append("&")
                .append("sc=").append(StringUtils.encoding(sc)).append("&")
                .append("ec=").append(StringUtils.encoding(ec)).append("&")
                .append("emsg=").append(StringUtils.encoding(emsg)).append("&")
                .append("sys=").append("1");

        // Both callbacks ignore the result, so the caller learns nothing about delivery.
        HttpRequest2<JSONObject> request = HttpRequest2.create(JSONObject.class)
                .setMethod(0)
                .setUrl(url.toString())
                .setCallback(new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    @Override
                    public void onError(Object o) {

                    }

                    public void handleResponse(JSONObject object) {

                    }
                });

        PassportManager.getHttpProxy().send(request);
    }

    /**
     * 更换头像上传照片
     */
    public static void uploadHeadPic(String filePath, String authcookie, HttpCallback<JSONObject> callback) {
        // Sent as file parameters, with the icon as a File built from the path. authcookie goes in
        // as given, while agenttype and ptid are encoded first.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("icon", new File(filePath));
        hashMap.put("authcookie", authcookie);
        hashMap.put("agenttype", StringUtils.encoding(PassportManager.getClientParams().getAgentType()));
        hashMap.put("ptid", StringUtils.encoding(PassportManager.getClientParams().getPtid()));
        hashMap.put("resultType", "json");

        HttpRequest2<JSONObject> headPicUploadRequest = HttpRequest2.create(JSONObject.class)
                .setMethod(1)
                .setUrl("https://upload.video.example/passport_headpic_upload")
                .setFileParams(hashMap)
                .setCallback(callback);

        PassportManager.getHttpProxy().send(headPicUploadRequest);
    }

    /** str as an int, or def when it is not a number. */
    public static int parseInt(String str, int def) {
        // A null, empty or out-of-range string also throws NumberFormatException and so gives def.
        // For example, "42" gives 42 and "4x" gives def.
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Whether an su binary is on one of the usual system paths. */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su"};
        // Returns at the first path that exists, and no file on any path gives false.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The active network, or null when the device is offline. */
    @SuppressWarnings("deprecation")
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected is reported as null too.
        return info != null && info.isConnected() ? info : null;
    }

    /** Whether the SIM card is ready, that is whether the phone can send an SMS. */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service, or any SIM state other than ready, gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isXiaomiDevice() {
        // The manufacturer is compared ignoring case, so xiaomi and XIAOMI also match.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether str is a non-empty run of digits. */
    public static boolean isNumeric(String str) {
        // matches requires the whole string to be ASCII digits: "0123" is true, while "" and "12
        // 3" are false.
        return str != null && str.matches("\\d+");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * Shows text in view with each part in book-title marks (the names of the agreements) drawn in
     * color.
     */
    public static void setColoredText(TextView view, String text, int color) {
        SpannableString spannable = new SpannableString(text);
        // Each span runs from an opening mark through the next closing mark, with both marks
        // included by end + 1. The search for the next opening mark starts at that closing mark.
        // In text such as x, pair A, y, then an opening mark before B with no closing mark, pair A
        // is colored, and the unmatched mark ends the loop and leaves the rest plain.
        int start = text.indexOf('\u300a');
        while (start >= 0) {
            int end = text.indexOf('\u300b', start);
            if (end < 0) {
                break;
            }
            spannable.setSpan(new ForegroundColorSpan(color), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf('\u300a', end);
        }
        view.setText(spannable);
    }

    /*
     * The extras of an intent another app may have built: a malformed one (a class this process
     * cannot unparcel) gives the default instead of an exception.
     */

    public static int getIntExtra(Intent intent, String name, int def) {
        try {
            // A null intent, a missing key or a value of another type all give def.
            return intent == null ? def : intent.getIntExtra(name, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String getStringExtra(Intent intent, String name) {
        try {
            // A null intent and a missing key both give null.
            return intent == null ? null : intent.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean def) {
        try {
            return intent == null ? def : intent.getBooleanExtra(name, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static Bundle getBundleExtra(Intent intent, String name) {
        try {
            return intent == null ? null : intent.getBundleExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
