/*
 * Issues the device-management calls. Each static method builds a request from MdeviceApi with the
 * current auth cookie, and envinfo where the endpoint takes it. It then attaches a parser or
 * callback, sends the request through PassportManager's HTTP proxy, and returns at once. Typed
 * replies go through a parser straight to the caller's HttpCallback, and plain JSON replies go
 * through the VoidResponseCallback or JsonArrayCallback adapters. The kick, delete and
 * protect-status calls decode code and data inline. Methods returning a String give back the
 * request URL, read after send.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.api2.JsonArrayCallback;
import com.iqiyi.passportsdk.api2.VoidResponseCallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.mdevice.parser.AddTrustDeviceParser;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoParser;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceInfoParser;
import com.iqiyi.passportsdk.register.AuthCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; apart from the auth cookie and client params, the only shared value it reads is
 * MdeviceSession's mdevice type.
 */
public class MdeviceRequests {

    public static String requestMdeviceInfo(HttpCallback<MdeviceInfo> iCallback) {
        HttpRequest2<MdeviceInfo> request = PassportManager
                .createApi(MdeviceApi.class)
                .fetchMdeviceInfo(PassportSession.getAuthCookie());
        // The parser has to be set before send, because it converts the raw reply into the
        // MdeviceInfo that the callback receives.
        request.setParser(new MdeviceInfoParser()).setCallback(iCallback);
        PassportManager.getHttpProxy().send(request);
        // The reply itself is delivered only through the callback; the return value is just the
        // URL the request reports after being sent.
        return request.getUrl();
    }

    public static String requestSetMdevice(String authcode, String areaCode, String phone, HttpCallback<Void> iCallback) {
        // requestType is "25" only when the session's mdevice type is exactly "1". "0", any other
        // value, or null (equals on null is false) gives "24".
        HttpRequest2<JSONObject> request = PassportManager
                .createApi(MdeviceApi.class)
                .setMdevice(PassportSession.getAuthCookie(), "1".equals(MdeviceSession.getInstance().getMdeviceType()) ? "25" : "24", 1, authcode, areaCode, phone,PassportManager.getClientParams().getEnvInfo());
        // This is the only call here that sets setMaxRetry(1); the others keep the request's
        // default.
        request.setMaxRetry(1).setCallback(new VoidResponseCallback(iCallback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public static String requestUnbindMdevice(HttpCallback<Void> iCallback) {
        HttpRequest2<JSONObject> request = PassportManager
                .createApi(MdeviceApi.class)
                .unbindMdevice(PassportSession.getAuthCookie(),PassportManager.getClientParams().getEnvInfo());
        request.setCallback(new VoidResponseCallback(iCallback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public static String requestUndoModifyMdevice(HttpCallback<Void> iCallback) {
        HttpRequest2<JSONObject> request = PassportManager
                .createApi(MdeviceApi.class)
                .undoModifyMdevice(PassportSession.getAuthCookie(),PassportManager.getClientParams().getEnvInfo());
        request.setCallback(new VoidResponseCallback(iCallback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public static String requestOnlineDevices(HttpCallback<OnlineDeviceInfo> iCallback) {
        // Passes 1 for show_playing_device.
        HttpRequest2<OnlineDeviceInfo> request = PassportManager
                .createApi(MdeviceApi.class)
                .fetchOnlineDevices(PassportSession.getAuthCookie(), 1);
        request.setParser(new OnlineDeviceInfoParser()).setCallback(iCallback);
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public static String requestCloseDeviceProtect(HttpCallback<Void> iCallback) {
        HttpRequest2<JSONObject> request = PassportManager
                .createApi(MdeviceApi.class)
                .closeDeviceProtect(PassportSession.getAuthCookie(),PassportManager.getClientParams().getEnvInfo());
        request.setCallback(new VoidResponseCallback(iCallback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public static String requestDeviceProtectStatus(HttpCallback<String> iCallback) {
        HttpRequest2<JSONObject> request = PassportManager
                .createApi(MdeviceApi.class)
                .fetchDeviceProtectStatus(PassportSession.getAuthCookie());
        request.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                // Success needs both code "A00000" and a data object; status is passed on as is,
                // or "" when it is missing.
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        iCallback.onSuccess(data.optString("status"));
                        return;
                    }
                }
                // Every other case, including "A00000" without data, reports onError with msg. opt
                // returns null when msg is absent, so callers must accept a null error.
                iCallback.onError(jsonObject.opt("msg"));
            }

            @Override
            public void onError(Object error) {
                // Proxy errors are forwarded with the original error object, unlike the
                // AuthCallback methods, which drop it.
                iCallback.onError(error);
            }
        });
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public static void requestTrustDevices(final HttpCallback<OnlineDeviceInfo> callback) {
        HttpRequest2<OnlineDeviceInfo> httpRequest = PassportManager
                .createApi(MdeviceApi.class)
                .fetchTrustDevices(PassportSession.getAuthCookie());
        // Uses the same parser as requestOnlineDevices; this method and the other void ones do not
        // return the URL.
        httpRequest.setParser(new OnlineDeviceInfoParser()).setCallback(callback);
        PassportManager.getHttpProxy().send(httpRequest);
    }

    public static void requestKickDevice(final AuthCallback callback, OnlineDeviceInfo.Device device, String phone, String authcode, String serviceId, String requestType) {
        // device must not be null, since its deviceId and agentType are read while the request is
        // being built.
        HttpRequest2<JSONObject> httpRequest = PassportManager
                .createApi(MdeviceApi.class)
                .kickDevice(PassportSession.getAuthCookie(),PassportManager.getClientParams().getEnvInfo(), device.deviceId, device.agentType, phone, authcode, serviceId, requestType);
        httpRequest.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                // Only "A00000" counts as success; msg is read only on failure and is "" if
                // missing.
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = jsonObject.optString("msg");
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onError(Object error) {
                // Errors become onCancel with no details.
                callback.onCancel();
            }
        });
        PassportManager.getHttpProxy().send(httpRequest);
    }

    public static void requestDeleteTrustDevice(final AuthCallback callback, OnlineDeviceInfo.Device device, String phone, String authcode, String serviceId, String requestType) {
        // Same as the kick call, but only deviceId is taken from device; no agent type is sent.
        HttpRequest2<JSONObject> httpRequest = PassportManager
                .createApi(MdeviceApi.class)
                .deleteTrustDevice(PassportSession.getAuthCookie(), PassportManager.getClientParams().getEnvInfo(),device.deviceId, phone, authcode, serviceId, requestType);
        httpRequest.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = jsonObject.optString("msg");
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onError(Object error) {
                callback.onCancel();
            }
        });
        PassportManager.getHttpProxy().send(httpRequest);
    }

    public static String requestOpenDeviceProtect(HttpCallback<Void> iCallback) {
        HttpRequest2<JSONObject> request = PassportManager
                .createApi(MdeviceApi.class)
                .openDeviceProtect(PassportSession.getAuthCookie(), PassportManager.getClientParams().getEnvInfo());
        request.setCallback(new VoidResponseCallback(iCallback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public static void requestOnlineDevicesForTrust(HttpCallback<OnlineDeviceInfo> callback) {
        HttpRequest2<OnlineDeviceInfo> httpRequest = PassportManager
                .createApi(MdeviceApi.class)
                .fetchOnlineDevicesForTrust(PassportSession.getAuthCookie(), PassportManager.getClientParams().getEnvInfo());
        // AddTrustDeviceParser, not OnlineDeviceInfoParser, builds the OnlineDeviceInfo for this
        // list.
        httpRequest.setParser(new AddTrustDeviceParser()).setCallback(callback);
        PassportManager.getHttpProxy().send(httpRequest);
    }

    public static void requestAddTrustDevice(HttpCallback<JSONArray> callback, String add_device_id, String add_agenttype) {
        HttpRequest2<JSONObject> httpRequest = PassportManager
                .createApi(MdeviceApi.class)
                .addTrustDevice(PassportSession.getAuthCookie(), PassportManager.getClientParams().getEnvInfo(), add_device_id, add_agenttype);
        // JsonArrayCallback adapts the JSONObject reply to the caller's HttpCallback<JSONArray>.
        httpRequest.setCallback(new JsonArrayCallback(callback));
        PassportManager.getHttpProxy().send(httpRequest);
    }
}
