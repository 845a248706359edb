package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.api.http.ResponseParser;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.callback.SdkCallback;
import com.iqiyi.passportsdk.internal.EncryptUtils;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.parser.CheckEnvParser;
import com.iqiyi.passportsdk.parser.UserBindInfoParser;
import com.iqiyi.passportsdk.parser.VerifyCenterInitParser;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.json.JSONObject;

/**
 * The account screens' calls into the passport server: each sends one endpoint of
 * api2.PassportApi with the session's authcookie and the device's parameters and answers in the
 * form the screens take. A server refusal reaches the callback with the server's code (and
 * message), a transport failure as onError / onCancel / onFinish.
 */
public class PassportApi {

    /** The type of send_verify_email that mails a link to reset the password. */
    private static final int EMAIL_RESET_PASSWORD = 1;
    /** The P-code of the verify center when the phone has had too many codes. */
    private static final String SMS_OVER_LIMIT = "P00174";

    /** When a user is signed in, renews the session's authcookie with the server. */
    public static void init() {
        // Without a session there is no authcookie to renew, so nothing is sent.
        if (!PassportManager.isLogin()) {
            return;
        }
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi()
                .renewAuthCookie(PassportSession.getAuthCookie(), PassportManager.getClientParams().getEnvInfo());
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Only an A00000 answer carrying data replaces the authcookie; any other answer
                // keeps the current one.
                if (isOk(json) && data != null) {
                    LoginManager.getInstance().updateAuthcookie(data.optString("authcookie"));
                }
            }

            // Transport failures are ignored; the session keeps its authcookie.
            @Override
            public void onError(Object error) {
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /** When a user is signed in, loads the account's primary-device state into MdeviceSession. */
    public static void initDevice() {
        if (!PassportManager.isLogin()) {
            return;
        }
        MdeviceRequests.requestMdeviceInfo(new HttpCallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo info) {
                // A null answer leaves MdeviceSession as it was.
                if (info != null) {
                    MdeviceSession.getInstance().setMdeviceInfo(info);
                }
            }

            @Override
            public void onError(Object error) {
            }
        });
    }

    /**
     * Saves the profile fields; "" leaves a field as it is. The callback gets "success", or
     * "code#msg" when the server refuses.
     */
    public static void updatePersonalInfo(String nickname, String realName, String gender, String birthday,
                                          String province, String city, String work, String edu, String industry,
                                          String selfIntro, String email, final HttpCallback<String> callback) {
        HttpRequest2<String> request = PassportManager.getPassportApi().updateUserInfo(PassportSession.getAuthCookie(),
                nickname, realName, gender, birthday, province, city, work, edu, industry, selfIntro, email);
        request.setParser(new ResponseParser<String>() {
            @Override
            public String parse(JSONObject json) {
                // Example: code "X" and msg "m" give "X#m"; an answer with neither gives "#".
                return isOk(json) ? "success" : json.optString("code") + "#" + json.optString("msg");
            }
        }).setCallback(callback);
        PassportManager.getHttpProxy().send(request);
    }

    /** Sets the uploaded avatar; a refusal reaches onError as "code#msg". */
    public static void updateIcon(final String icon, final HttpCallback<Void> callback) {
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().modifyIcon(PassportSession.getAuthCookie(), icon);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (isOk(json)) {
                    // Void callback, so success carries null.
                    callback.onSuccess(null);
                } else {
                    callback.onError(json.optString("code") + "#" + json.optString("msg"));
                }
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /** Mails a reset-password link; a refusal reaches onError as the server's message. */
    public static void sendResetPasswordEmail(String email, final HttpCallback<Void> callback) {
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().sendVerifyEmail(EMAIL_RESET_PASSWORD,
                PassportSession.getAuthCookie(), email);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (isOk(json)) {
                    callback.onSuccess(null);
                } else {
                    // Unlike updateIcon, only the message goes out, without the code.
                    callback.onError(json.optString("msg"));
                }
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Checks the environment of an operation (requestType) on a phone; the result is also kept as
     * LoginFlow's check-env result for the verification pages.
     */
    public static void checkEnvironment(String phone, String areaCode, int requestType, final HttpCallback callback) {
        // The phone goes out encrypted, with the current time in milliseconds; "1.0" and 1 are
        // sent as they stand.
        HttpRequest2<EnvCheckResult> request = PassportManager.getPassportApi().checkEnv(PassportSession.getAuthCookie(),
                "1.0", EncryptUtils.encrypt(phone), 1, areaCode, System.currentTimeMillis(), requestType,
                PassportManager.getClientParams().getAgentType(), PassportManager.getClientParams().getDeviceId());
        request.setParser(new CheckEnvParser()).setCallback(new HttpCallback<EnvCheckResult>() {
            @Override
            public void onSuccess(EnvCheckResult result) {
                // Kept before the callback runs, so the callback already finds it in LoginFlow.
                LoginFlow.getInstance().setCheckEnvResult(result);
                callback.onSuccess(result);
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /** Opens the verify center for the environment check's token (RegisterManager's inspect token). */
    public static void initVerifyCenter(String phone, String areaCode, HttpCallback callback) {
        HttpRequest2<VerifyCenterInfo> request = PassportManager.getPassportApi().initVerifyPage(System.currentTimeMillis(),
                null, PassportManager.getClientParams().getDeviceId(), PassportManager.getClientParams().getAgentType(),
                PassportManager.getClientParams().getPlatformCode(), RegisterManager.getInstance().getInspectToken1(),
                clientVersion());
        request.setParser(new VerifyCenterInitParser()).setCallback(callback);
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Has the verify center send its SMS code: onStart when sent, onResult(code, msg) when refused,
     * onCancel when the phone has had too many codes, onFinish when the request failed.
     */
    public static void sendSmsCode(String phone, String token, String secondToken, String areaCode,
                                   final SdkCallback callback) {
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().sendVerifySms(System.currentTimeMillis(),
                PassportManager.getClientParams().getDeviceId(), PassportManager.getClientParams().getAgentType(),
                token, secondToken, clientVersion(), PassportManager.getClientParams().getPlatformCode(), null);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (isOk(json)) {
                    callback.onStart();
                } else if (SMS_OVER_LIMIT.equals(json.optString("code"))) {
                    callback.onCancel();
                } else {
                    callback.onResult(json.optString("code"), json.optString("msg"));
                }
            }

            @Override
            public void onError(Object error) {
                // The error itself is not passed on.
                callback.onFinish();
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /** Has the verify center mail its code to the account's email. */
    public static void sendEmailCode(String token, String secondToken, AuthCallback callback) {
        send(PassportManager.getPassportApi().sendVerifyMail(System.currentTimeMillis(),
                PassportManager.getClientParams().getDeviceId(), PassportManager.getClientParams().getAgentType(),
                token, secondToken, clientVersion(), PassportManager.getClientParams().getPlatformCode()), callback);
    }

    /** Checks a code the verify center sent (by SMS or email) against the inspect tokens. */
    public static void verifyInspectCode(String code, AuthCallback callback) {
        send(PassportManager.getPassportApi().verifyCaptchaCode(System.currentTimeMillis(),
                PassportManager.getClientParams().getDeviceId(), PassportSession.getUserId(), code,
                PassportManager.getClientParams().getAgentType(), PassportManager.getClientParams().getPlatformCode(),
                RegisterManager.getInstance().getInspectToken1(), RegisterManager.getInstance().getInspectHelpToken(),
                clientVersion()), callback);
    }

    /** Whether the server has seen the up-SMS that verifies the (encrypted) phone. */
    public static void checkAuthStatus(String encryptedPhone, AuthCallback callback) {
        // The phone must come in encrypted already; this call does not encrypt it, unlike
        // getVerifyInfo.
        send(PassportManager.getPassportApi().getVerifyStatus(PassportSession.getAuthCookie(), encryptedPhone), callback);
    }

    /** The number and text of the up-SMS the user sends to verify the phone (data of the answer). */
    public static void getVerifyInfo(int requestType, String phone, String areaCode, HttpCallback<JSONObject> callback) {
        // The request type goes out as text and the phone encrypted; the secure token comes from
        // LoginFlow.
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().updateBizInfo(String.valueOf(requestType),
                EncryptUtils.encrypt(phone), areaCode, "1", LoginFlow.getInstance().getSecureToken());
        request.setCallback(callback);
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Whether the up-SMS has arrived: onSuccess with the auth code it stands for, onError with the
     * server's code while it has not.
     */
    public static void checkSmsStatus(String requestType, String encryptedPhone, String areaCode, String serviceId,
                                      String upToken, final HttpCallback callback) {
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().updateBizStatus(requestType, encryptedPhone,
                areaCode, serviceId, upToken);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // An A00000 answer without a data object still goes to onError, with "A00000" as
                // the code.
                if (isOk(json) && data != null) {
                    callback.onSuccess(data.optString("authCode"));
                } else {
                    callback.onError(json.optString("code"));
                }
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /** Whether the phone has an account: true when the server knows it (A00000). */
    public static void checkPhoneRegistered(String areaCode, String phone, final HttpCallback<Boolean> callback) {
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().checkAccount(areaCode, phone);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Any answer but A00000, a refusal included, gives false rather than onError; only
                // transport failures reach onError.
                callback.onSuccess(isOk(json));
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * A token for a QR sign-in: auth 1 asks to authorize a new device for pendingAccount. The
     * callback gets the token, or onError with the server's code.
     */
    public static void requestQrToken(int auth, String pendingAccount, final HttpCallback callback) {
        // auth goes out as text.
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().genLoginToken(String.valueOf(auth), pendingAccount);
        sendForData(request, "token", callback);
    }

    /**
     * Whether the QR code of token was confirmed: onSuccess with the new session's authcookie,
     * onError with the server's code while it was not (P01006: scanned, not yet confirmed).
     */
    public static void checkQrStatus(String token, HttpCallback callback) {
        sendForData(PassportManager.getPassportApi().isTokenLogin(token), "authcookie", callback);
    }

    /** The signed-in account's third-party bindings. */
    public static void requestBindInfo(HttpCallback<UserBindInfo> callback) {
        HttpRequest2<UserBindInfo> request = PassportManager.getPassportApi().getBindType(PassportSession.getAuthCookie());
        request.setParser(new UserBindInfoParser()).setCallback(callback);
        PassportManager.getHttpProxy().send(request);
    }

    private static void sendForData(HttpRequest2<JSONObject> request, final String key, final HttpCallback callback) {
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // A00000 without data still reaches onError as "A00000"; data without the key
                // gives "" to onSuccess.
                if (isOk(json) && data != null) {
                    callback.onSuccess(data.optString(key));
                } else {
                    callback.onError(json.optString("code"));
                }
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    private static void send(HttpRequest2<JSONObject> request, final AuthCallback callback) {
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (isOk(json)) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(json.optString("code"), json.optString("msg"));
                }
            }

            @Override
            public void onError(Object error) {
                // A transport failure becomes onCancel and the error is not passed on.
                callback.onCancel();
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    private static boolean isOk(JSONObject json) {
        // A null answer is never ok; the code must be exactly "A00000".
        return json != null && "A00000".equals(json.optString("code"));
    }

    private static String clientVersion() {
        // The app's versionName is sent as the client version.
        return StringUtils.getVersionName(PassportManager.getApplicationContext());
    }
}
