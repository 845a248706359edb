/*
 * Drives the account-closing flow against the server. Each static method builds a request from
 * CloseAccountApi with serviceID fixed to "1", attaches an anonymous callback, and sends it
 * through PassportManager's HTTP proxy, returning before any answer arrives. Every callback maps
 * the reply onto AuthCallback the same way: code "A00000" calls onSuccess, any other code calls
 * onFailed(code, msg), and a proxy error calls onCancel. Before reporting, the callbacks save
 * response data in the LoginFlow singleton, and token data also in RegisterManager, so code
 * reached from the callback can read it there.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; results go only to the LoginFlow and RegisterManager singletons and to the
 * caller's AuthCallback.
 */
public class CloseAccountRequests {

    //注销账号
    public static void applyCloseAccount(int requestType, String token, final AuthCallback callback) {
        // The cookie is read when this method runs, so the request carries whichever session is
        // current at that moment.
        String authcookie = PassportSession.getAuthCookie();
        // Service ID is always "1" here; requestType and token come from the caller and pass
        // through unchanged.
        HttpRequest2<JSONObject> httpRequest = PassportManager
                .createApi(CloseAccountApi.class)
                .applyCloseAccount(authcookie, "1", requestType, token);
        httpRequest.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                // optString gives "" for a missing field, so a reply without code does not throw;
                // it falls to onFailed with an empty code.
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // Clearing first means a reply without a data object leaves no stale environment
                // check from an earlier request. The non-null branch below sets it again, so this
                // line must stay before it.
                LoginFlow.getInstance().setCheckEnvResult((EnvCheckResult) null);
                if (dataJson != null) {
                    EnvCheckResult envCheckResult = new EnvCheckResult();
                    envCheckResult.token = dataJson.optString("token");
                    // optInt yields 0 when level or auth_type is absent, so a partial data object
                    // still produces a result, with zeros in those fields.
                    envCheckResult.setLevel(dataJson.optInt("level"));
                    envCheckResult.setAuthType(dataJson.optInt("auth_type"));
                    LoginFlow.getInstance().setCheckEnvResult(envCheckResult);
                    // After this, LoginFlow and RegisterManager both hold the same token from this
                    // reply.
                    RegisterManager.getInstance().setInspectToken1(envCheckResult.token);
                }
                // Data is stored before the code is checked, so a reply with any code other than
                // "A00000" that still carries data updates LoginFlow and then calls onFailed.
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onError(Object error) {
                // Errors reported by the proxy reach the caller only as onCancel; the error object
                // itself is dropped.
                callback.onCancel();
            }
        });
        // send returns without waiting; every outcome arrives later through the callback above.
        PassportManager.getHttpProxy().send(httpRequest);
    }

    //检测是否在注销期间
    public static void detectCloseAccountResult(final AuthCallback callback) {
        String authcookie = PassportSession.getAuthCookie();
        HttpRequest2<JSONObject> httpRequest = PassportManager
                .createApi(CloseAccountApi.class)
                .detectCloseAccountResult(authcookie);
        httpRequest.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // The data object is stored as is, null when the reply has none, before the code
                // decides which callback fires.
                LoginFlow.getInstance().setDetectResult(dataJson);
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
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

    //确认注销
    public static void confirmCloseAccount(final AuthCallback callback) {
        String authcookie = PassportSession.getAuthCookie();
        HttpRequest2<JSONObject> request = PassportManager
                .createApi(CloseAccountApi.class)
                .confirmCloseAccount(authcookie);
        request.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // Same pattern as detect: data, possibly null, goes to LoginFlow as the confirm
                // result before the code is checked.
                LoginFlow.getInstance().setConfirmResult(dataJson);
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onError(Object error) {
                callback.onCancel();
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    //取消注销
    public static void cancelCloseAccount(String apply_id, String username, int requestType, String token, final AuthCallback callback) {
        // Unlike the apply call, this one does not read the auth cookie; the application is named
        // by apply_id and username from the caller.
        HttpRequest2<JSONObject> httpRequest = PassportManager
                .createApi(CloseAccountApi.class)
                .cancelCloseAccount(apply_id, username, "1", requestType, token);
        httpRequest.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // Handles data exactly like applyCloseAccount: clear the stored check, then
                // rebuild it and the inspect token if data is present.
                LoginFlow.getInstance().setCheckEnvResult((EnvCheckResult) null);
                if (dataJson != null) {
                    EnvCheckResult envCheckResult = new EnvCheckResult();
                    envCheckResult.token = dataJson.optString("token");
                    envCheckResult.setLevel(dataJson.optInt("level"));
                    envCheckResult.setAuthType(dataJson.optInt("auth_type"));
                    LoginFlow.getInstance().setCheckEnvResult(envCheckResult);
                    RegisterManager.getInstance().setInspectToken1(envCheckResult.token);
                }
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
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

    //注销进度
    public static void fetchCloseAccountProgress(String apply_id, String username, int requestType, String token, final AuthCallback callback) {
        HttpRequest2<JSONObject> httpRequest = PassportManager
                .createApi(CloseAccountApi.class)
                .fetchCloseAccountProgress(apply_id, username, "1", requestType, token);

        httpRequest.setCallback(new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                parseResponse((JSONObject) response);
            }

            void parseResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // Code "G00000" selects the environment-check branch, which stores its result as
                // apply and cancel do. Because "G00000" is not "A00000", the caller then gets
                // onFailed("G00000", msg) and must read the stored result from LoginFlow.
                if ("G00000".equals(code)) {
                    LoginFlow.getInstance().setCheckEnvResult((EnvCheckResult) null);
                    if (dataJson != null) {
                        EnvCheckResult envCheckResult = new EnvCheckResult();
                        envCheckResult.token = dataJson.optString("token");
                        envCheckResult.setLevel(dataJson.optInt("level"));
                        envCheckResult.setAuthType(dataJson.optInt("auth_type"));
                        LoginFlow.getInstance().setCheckEnvResult(envCheckResult);
                        RegisterManager.getInstance().setInspectToken1(envCheckResult.token);
                    }
                } else if (dataJson != null) {
                    // For any other code with data, only the events array is saved; optJSONArray
                    // gives null when events is missing, and that null is stored. With no data at
                    // all, LoginFlow is left untouched.
                    JSONArray jsonArray = dataJson.optJSONArray("events");
                    LoginFlow.getInstance().setCloseAccountEvents(jsonArray);
                }
                // A reply with code "A00000" and data therefore stores its events and then calls
                // onSuccess.
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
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
}
