/*
 * Runs the passport account flows that need a server round trip: phone verification codes, phone
 * binding and replacement, password setting and changing, primary-device setting, and fingerprint
 * (FIDO/UAF) enrolment and verification. It is a process-wide singleton whose fields hold the
 * short-lived tokens that one step returns and a later step sends. Most request methods collect
 * the auth cookie and secure tokens from PassportSession and LoginFlow, build an HttpRequest2
 * through the passport API, attach a callback that branches on the JSON "code", and send it
 * through the HTTP proxy. Replies reach the caller's callback and may also update the current
 * user, the auth cookie, LoginFlow or this object's token fields. For example, verifyPhoneAuthCode
 * stores a token that replacePhone or changePasswordByToken sends later, so those calls must come
 * after a successful verification.
 */
package com.iqiyi.passportsdk.register;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.parser.RegionParser;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.internal.EncryptUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.model.UserInfo.LoginResponse;
import com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper;
import com.iqiyi.passportsdk.thirdparty.fingerprint.FingerPassportUtils;
import com.iqiyi.passportsdk.thirdparty.sns.MobileTokenLoginTask;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.LoginPrefs;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleCallback;

/**
 * Holds mutable flow state shared by every caller through getInstance. Only the instance reference
 * is volatile; the token fields are plain fields, so they are written in network callbacks and
 * read by later calls without any locking here.
 */
public final class RegisterManager
{
    /**
     * Tag passed to LogBuffer.log by the fingerprint methods.
     */
    public static final String TAG = "RegisterManager--->";
    /**
     * Request-type codes sent to the server as the requestType parameter. verifyPhoneAuthCode also
     * uses 2, 4 and 5 to decide which token field receives the server's token, and
     * setPrimaryDevice picks 24 or 25.
     */
    public static final int REQUESTTYPE_MODIFYPWD = 2;
    public static final int REQUESTTYPE_BINDPHONE = 3;
    public static final int REQUESTTYPE_CHANGEPHONE = 4;
    public static final int REQUESTTYPE_VERIFY_OLD_PHONE_NUM = 5;
    public static final int REQUESTTYPE_CHANGEPWD = 6;
    public static final int REQUESTTYPE_VERIFYDEVICE = 18;
    public static final int REQUESTTYPE_SMSLOGIN = 22;
    public static final int REQUESTTYPE_SET_PRIMARYDEVICE = 24;
    public static final int REQUESTTYPE_CHANGE_PRIMARYDEVICE = 25;
    public static final int REQUESTTYPE_VERIFICATIONPHONE = 26;
    public static final int REQUESTTYPE_OFFLINE_DEVICE = 28;
    public static final int REQUESTTYPE_DELETE_DEVICE = 29;
    public static final int REQUESTTYPE_SELECT_ACCOUNT = 30;
    public static final int REQUEST_TYPE_SET_LOGIN_FINGER = 32;//设置指纹登录
    public static final int REQUEST_TYPE_AUTH_FINGER = 33;//指纹校验
    public static final int REQUEST_TYPE_LOGOUT = 34;//登出接口
    public static final int REQUEST_TYPE_LOGOUT_UNFREEZE = 35;//登出解冻接口
    public static final int REQUEST_TYPE_LOGOUT_PROCESS_QUERY = 36;//登出进度查询接口
    public static final int REQUEST_TYPE_INSPECT_REGISTER = 37;//注册接口的requesttype为37；

    /**
     * Set by AuthResponseCallback from data.session_id when a reply carries code P00223.
     */
    private String sessionId;
    /**
     * Token that resetPassword sends when it is not called for a verification phone.
     */
    private String setPwdToken;
    /**
     * Filled by verifyPhoneAuthCode for request types 4 and 5. replacePhone sends it only when it
     * is non-empty and the call is not for a primary device.
     */
    private String replacePhoneToken;
    /**
     * Filled by verifyPhoneAuthCode for request type 2 and sent by changePasswordByToken.
     */
    private String modifyPwdToken;
    /**
     * Filled when replacePhone receives code P00913; sendReplacePhoneCaptcha sends it with the
     * captcha that the user enters.
     */
    private String replacePhoneByCaptchaToken;
    /**
     * Filled when changePasswordByToken receives code P00915; resetPasswordByCaptcha sends it with
     * the captcha.
     */
    private String modifyPwdByCaptchaToken;
    /**
     * volatile so that a thread seeing a non-null reference in getInstance also sees a fully
     * constructed object under the Java memory model.
     */
    private volatile static RegisterManager instance;
    /**
     * Filled by AuthResponseCallback from the nested env-check token on P00223, and sent by
     * setPrimaryDevice as its first argument.
     */
    private String inspectToken1;
    /**
     * Cleared and then possibly refilled by handleEnvCode on P00223 after confirmLoginToken fails.
     */
    private String inspectToken2;
    private String inspectHelpToken;
    private VerifyCenterInfo pendingResult;
    /**
     * Read by queryFidoLogin and passed to FingerPassportUtils.sendFingerCheck.
     */
    private boolean fidoEnable;
    /**
     * Filled by startFidoAuth and startFidoVerify from the uafRequest inside the server's "fido"
     * JSON string.
     */
    private String uafRequest;
    /**
     * Set by startFidoVerify: true only when data.needVerify equals 1. A missing field reads as 0
     * and gives false.
     */
    private boolean needVerify;
    private String loginFingerResult;

    /**
     * Double-checked locking. The unsynchronized first read avoids taking the lock once the
     * instance exists, and the second read inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static RegisterManager getInstance()
    {
        // Reads the volatile field into a local so the common path does one volatile read instead
        // of two.
        RegisterManager inst = instance;
        if(inst == null)
        {
            synchronized(RegisterManager.class)
            {
                inst = instance;
                if(inst == null)
                {
                    // Assigned to the field only after construction finishes, so other threads
                    // never see a partly built object.
                    inst = new RegisterManager();
                    instance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * Private so that getInstance is the only way to get an instance, and every flow shares one
     * set of tokens.
     */
    private RegisterManager()
    {
    }

    public String getSetPwdToken()
    {
        return setPwdToken;
    }

    public void setSetPwdToken(String setPwdToken)
    {
        this.setPwdToken = setPwdToken;
    }

    public String getReplacePhoneToken()
    {
        return replacePhoneToken;
    }

    public void setReplacePhoneToken(String replacePhoneToken)
    {
        this.replacePhoneToken = replacePhoneToken;
    }

    public String getModifyPwdToken()
    {
        return modifyPwdToken;
    }

    public void setModifyPwdToken(String modifyPwdToken)
    {
        this.modifyPwdToken = modifyPwdToken;
    }

    public void setReplacePhoneByCaptchaToken(String replacePhoneToken)
    {
        this.replacePhoneByCaptchaToken = replacePhoneToken;
    }

    public String getReplacePhoneByCaptchaToken()
    {
        return replacePhoneByCaptchaToken;
    }

    public void setModifyPwdByCaptchaToken(String modifyPwdToken)
    {
        this.modifyPwdByCaptchaToken = modifyPwdToken;
    }

    public String getModifyPwdByCaptchaToken()
    {
        return modifyPwdByCaptchaToken;
    }

    /**
     * Sends no image code and a null slide token, so the request goes out with secure_v and the
     * slide token both empty.
     */
    public void sendPhoneAuthCode(int requestType, String phone_num, String area_code, final RegisterView requestCallback)
    {
        sendPhoneAuthCodeFull(requestType, phone_num, area_code, "", null, requestCallback);
    }

    /**
     * Any non-null slide token, even an empty string, makes sendPhoneAuthCodeFull send secure_v
     * "1".
     */
    public void sendPhoneAuthCodeWithSlide(int requestType, String phone_num, String area_code, String slidetoken, final RegisterView requestCallback)
    {
        sendPhoneAuthCodeFull(requestType, phone_num, area_code, "", slidetoken, requestCallback);
    }

    /**
     * The callback gets exactly one outcome per reply: onNetworkError on transport failure,
     * onSuccess for A00000, onNeedSlideVerify or onNeedImageVerify for P00107, onSendLimited for
     * P00174, and onFailed for any other code. A null callback silently drops the result.
     */
    public void sendPhoneAuthCodeFull(int requestType, String phone_num, String area_code, String vcode, String slidetoken, final RegisterView requestCallback)
    {
        String authcookie = "";
        String secure_p = "";
        // A logged-out user sends an empty auth cookie rather than omitting the parameter.
        if(PassportManager.isLogin())
        {
            authcookie = PassportSession.getAuthCookie();
        }

        // Unlike loginByPhoneCode and verifyPhoneAuthCode, the secure token goes out here without
        // the StringUtils.encoding step.
        if(LoginFlow.getInstance().hasSecureToken())
        {
            secure_p = LoginFlow.getInstance().getSecureToken();
        }

        String secure_v = "";
        String slidetoken_ = "";
        // Only null counts as "no slide token". For example, slidetoken "" gives secure_v "1" and
        // an empty slide token, while null gives "" for both.
        if(slidetoken != null)
        {
            secure_v = "1";
            slidetoken_ = slidetoken;
        }
        // The request type is turned into a string by concatenation (22 becomes "22"). Only the
        // phone number is passed through EncryptUtils.encrypt; the area code and image code go as
        // given.
        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().sendCellphoneAuthCode("" + requestType,
                EncryptUtils.encrypt(phone_num), area_code, vcode, PassportManager.getClientParams().getDeviceId(),
                PassportManager.getClientParams().getPtid(),
                "1", authcookie, secure_v, slidetoken_, secure_p);
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (requestCallback != null) {
                    requestCallback.onNetworkError();
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                String code = obj.optString("code");
                if ("A00000".equals(code)) {
                    if (requestCallback != null) {
                        requestCallback.onSuccess();
                    }
                } else if ("P00107".equals(code)) {
                    JSONObject jsonObject = obj.optJSONObject("data");
                    if (jsonObject != null && 4 == jsonObject.optInt("imgtype")) {
                        if (requestCallback != null) {
                            // Stored only when a callback exists, because with no callback nobody
                            // would open the slide page.
                            LoginFlow.getInstance().setCaptchaPageUrl("/apis/phone/secure_send_cellphone_authcode" +
                                    ".action");
                            requestCallback.onNeedSlideVerify();
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onNeedImageVerify(obj.optString("msg"));
                        }
                    }
                } else if ("P00174".equals(code)) {
                    if (requestCallback != null) {
                        requestCallback.onSendLimited();
                    }
                } else {
                    if (requestCallback != null) {
                        // A reply with no "code" field arrives here with code "" because optString
                        // returns an empty string for a missing key.
                        requestCallback.onFailed(code, obj.optString("msg"));
                    }
                }
            }
        });
        // Sending is asynchronous: the method returns before any callback runs, and the callbacks
        // run when the proxy delivers the reply.
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    public void fetchRegions(final com.iqiyi.passportsdk.register.RegionListCallback requestCallback)
    {
        // RegionParser turns the raw reply into the List<Region> that the callback receives; 1 is
        // a fixed argument to the area-code endpoint.
        final HttpRequest2<List<Region>> httpRequest2 = PassportManager.getPassportApi().getSupportAreaCodes(1);
        httpRequest2.setParser(new RegionParser());
        httpRequest2.setCallback(new HttpCallback<List<Region>>() {
            @Override
            public void onError(Object obj) {
                if (requestCallback != null) {
                    requestCallback.onError();
                }
            }

            @Override
            public void onSuccess(List<Region> obj) {
                // A null list, including one the parser could not build, is reported as onError.
                // An empty but non-null list still goes to onRegionsLoaded.
                if (obj != null) {
                    if (requestCallback != null) {
                        requestCallback.onRegionsLoaded(obj);
                    }
                } else if (requestCallback != null) {
                    requestCallback.onError();
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    /**
     * Takes one of two paths. When LoginFlow is in mobile-login mode, the code goes to a URL built
     * by MobileTokenLoginTask, and loadUserAfterCode finishes the login. Otherwise loginByToken is
     * called and the reply is handed to LoginManager. On both paths a network error is reported as
     * onCancel, not onFailed.
     */
    public void loginByPhoneCode(final String area_code, final String phone_num, String auth_code, final AuthCallback requestCallback)
    {
        if(LoginFlow.getInstance().isMobileLogin())
        {
            // The task builds the URL and also serves as the parser, turning the reply into the
            // code string that onSuccess receives.
            final MobileTokenLoginTask task = new MobileTokenLoginTask();
            HttpRequest2<String> httpRequest2 = HttpRequest2.create(String.class).setUrl(task.buildMobileLoginUrl(area_code, phone_num, auth_code))
                    .setParser(task).enableAsync().setCallback(new HttpCallback<String>() {
                @Override
                public void onError(Object failReasonMsg) {
                    if (requestCallback != null) {
                        requestCallback.onCancel();
                    }
                }

                @Override
                public void onSuccess(String code) {
                    loadUserAfterCode(code, requestCallback);
                }
            });
            PassportManager.getHttpProxy().send(httpRequest2);
            // The early return keeps the regular token-login request below from also being sent.
            return;
        }

        String secure_p = "";
        if(LoginFlow.getInstance().hasSecureToken())
        {
            // Unlike sendPhoneAuthCodeFull, this path passes the secure token through
            // StringUtils.encoding before sending it.
            secure_p = StringUtils.encoding(LoginFlow.getInstance().getSecureToken());
        }
        // The app version name goes as device info; a null version name is sent as "" so the API
        // never gets null.
        String loginDeviceInfo = StringUtils.getVersionName(PassportManager.getApplicationContext());
        // Request type 18 is sent as the string "18". The comma-separated string lists the
        // user-info fields the server is asked to return with the login.
        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().loginByToken(REQUESTTYPE_VERIFYDEVICE + "",
                                                                                                      area_code,
                                                                                                      phone_num,
                                                                                                      auth_code,
                                                                                                      "1",
                                                                                                      "1",
                                                                                                      secure_p,
                                                                                                      "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip",
                                                                                                      loginDeviceInfo == null ? "" : loginDeviceInfo,
                                                                                                      "1");
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (requestCallback != null) {
                    requestCallback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                // Parser mode 1 reads the raw JSONObject; handleLoginRequest uses mode 2 for
                // replies already typed as LoginResponse.
                LoginResponseParser responseHandler = new LoginResponseParser(1);
                LoginResponse loginResponse = responseHandler.parseLoginResponse(obj);
                if (loginResponse != null) {
                    // For A00000, a message of A00301 is not treated as finished:
                    // processLoginResponse gets the caller's callback and decides the outcome. Any
                    // other message completes the login at once through onLoginSuccess and then
                    // onSuccess.
                    if (loginResponse.code.equals("A00000")) {
                        if (!"A00301".equals(loginResponse.msg)) {
                            LoginManager.getInstance().onLoginSuccess(loginResponse, area_code, phone_num, false);
                            if (requestCallback != null) {
                                requestCallback.onSuccess();
                            }
                        } else {
                            LoginManager.getInstance().processLoginResponse(loginResponse, area_code, phone_num, false, null, requestCallback);
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onFailed(loginResponse.code, loginResponse.msg);
                        }
                    }
                } else {
                    // A reply the parser could not turn into a LoginResponse is reported as
                    // onFailed with a null code and a null message.
                    if (requestCallback != null) {
                        requestCallback.onFailed(null, null);
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    /**
     * Only the code A00000 leads to a login: the auth cookie from LoginFlow's third-party response
     * is used to load the user. Any other code goes to onFailed with that code and a null message.
     */
    private void loadUserAfterCode(String code, final AuthCallback requestCallback)
    {
        if("A00000".equals(code))
        {
            PassportManager.loginByAuthCookie(LoginFlow.getInstance().getThirdpartyResponse().authcookie, new AuthCallback() {
                @Override
                public void onSuccess() {
                    // After the cookie login, four account flags are copied from the third-party
                    // response onto the current user's LoginResponse. This object is changed
                    // directly and setCurrentUser is not called.
                    LoginResponse loginResponse = PassportManager.getCurrentUser().getLoginResponse();
                    loginResponse.accountState = LoginFlow.getInstance().getThirdpartyResponse().accountState;
                    loginResponse.loginState = LoginFlow.getInstance().getThirdpartyResponse().loginState;
                    loginResponse.acceptNotice = LoginFlow.getInstance().getThirdpartyResponse().acceptNotice;
                    loginResponse.bindType = LoginFlow.getInstance().getThirdpartyResponse().bindType;
                    if (requestCallback != null) {
                        requestCallback.onSuccess();
                    }
                }

                @Override
                public void onFailed(String code, String failReasonMsg) {
                    if (requestCallback != null) {
                        requestCallback.onCancel();
                    }
                }

                @Override
                public void onCancel() {
                    if (requestCallback != null) {
                        requestCallback.onCancel();
                    }
                }
            });
        }else{
            if (requestCallback != null) {
                requestCallback.onFailed(code, null);
            }
        }
    }

    /**
     * Verifies an SMS code. On A00000 it may store data.token in one of the token fields, chosen
     * by requestType, and may store a VerifyPhoneResult in LoginFlow before calling onSuccess.
     */
    public void verifyPhoneAuthCode(final String area_code, final String authcode, final String phone_num,
                                    final int requestType, final AuthCallback requestCallback) {
        String authcookie = "";
        if (PassportManager.isLogin()) {
            // The auth cookie is sent only for request types 26 and 5, and only while logged in.
            // Every other case sends "".
            if (REQUESTTYPE_VERIFICATIONPHONE == requestType || REQUESTTYPE_VERIFY_OLD_PHONE_NUM == requestType) {
                authcookie = PassportSession.getAuthCookie();
            }
        }

        String secure_p = "";
        // A non-empty verify token wins over the secure token; if neither exists, secure_p stays
        // "".
        if (!TextUtils.isEmpty(LoginFlow.getInstance().getVerifyToken())) {
            secure_p = StringUtils.encoding(LoginFlow.getInstance().getVerifyToken());
        } else if (LoginFlow.getInstance().hasSecureToken()) {
            secure_p = StringUtils.encoding(LoginFlow.getInstance().getSecureToken());
        }

        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().verifyMobileAuthCode(area_code, StringUtils.encoding(authcode),
                phone_num, requestType + "", authcookie, "1",
                secure_p);
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (requestCallback != null) {
                    requestCallback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                String code = obj.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = obj.optJSONObject("data");
                    if (dataJson != null) {
                        String tempToken = dataJson.optString("token");
                        // Example: requestType 4 or 5 stores the token in replacePhoneToken for
                        // replacePhone, and 2 stores it in modifyPwdToken for
                        // changePasswordByToken. Other types discard it.
                        if (requestType == REQUESTTYPE_CHANGEPHONE || requestType == REQUESTTYPE_VERIFY_OLD_PHONE_NUM) {
                            RegisterManager.getInstance().setReplacePhoneToken(tempToken);
                        } else if (requestType == REQUESTTYPE_MODIFYPWD) {
                            RegisterManager.getInstance().setModifyPwdToken(tempToken);
                        }
                        // Numeric fields missing from verifyPhoneResult read as 0 through optInt,
                        // and missing strings read as "".
                        if (dataJson.has("verifyPhoneResult")) {
                            JSONObject resultJson = dataJson.optJSONObject("verifyPhoneResult");
                            if (resultJson != null) {
                                VerifyPhoneResult result = new VerifyPhoneResult();
                                result.newUser = resultJson.optInt("newUser");
                                result.toBind = resultJson.optInt("toBind");
                                result.flag = resultJson.optInt("flag");
                                result.bindType = resultJson.optInt("bind_type");
                                result.accountType = resultJson.optString("accountType");
                                result.name = resultJson.optString("name");
                                LoginFlow.getInstance().setVerifyPhoneResult(result);
                            }
                        }
                    }
                    // onSuccess fires on A00000 even when "data" is absent, in which case no token
                    // is stored.
                    if (requestCallback != null) {
                        requestCallback.onSuccess();
                    }
                } else {
                    if (requestCallback != null) {
                        requestCallback.onFailed(code, obj.optString("msg"));
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    /**
     * 1.绑定已登录的手机号   2.绑定未登录的手机号
     */
    public void bindPhoneNumber(final boolean isVerification, final String area_code, final String phone_num,
                                String auth_code, String pwd, final AuthCallback requestCallback)
    {
        // Binds a phone to the account. A logged-in user sends the auth cookie and the user's
        // acceptNotice. A logged-out user sends neither and supplies the LoginFlow verify token
        // instead.
        String authcookie = "";
        String acceptNotice = "";
        String verificationToken = "";
        int requestType = REQUESTTYPE_BINDPHONE;
        if(PassportManager.isLogin())
        {
            authcookie = PassportSession.getAuthCookie();
            acceptNotice = PassportManager.getCurrentUser().getLoginResponse().acceptNotice;
        }
        else
        {
            verificationToken = LoginFlow.getInstance().getVerifyToken();
        }

        // Setting isVerification changes the request type from 3 (bind) to 26.
        if(isVerification)
        {
            requestType = REQUESTTYPE_VERIFICATIONPHONE;
        }

        String secure_p = "";
        // The verify token is read only when logged out, so a logged-in caller always falls
        // through to the secure token, if one exists.
        if(!TextUtils.isEmpty(verificationToken))
        {
            secure_p = StringUtils.encoding(verificationToken);
        }
        else if(LoginFlow.getInstance().hasSecureToken())
        {
            secure_p = StringUtils.encoding(LoginFlow.getInstance().getSecureToken());
        }

        // The password goes through EncryptUtils.encrypt, while the SMS code and agent type go
        // through StringUtils.encoding; the request type goes as a string.
        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().directBindPhone(area_code, phone_num, authcookie, StringUtils
                .encoding(auth_code), "1", EncryptUtils.encrypt(pwd), StringUtils.encoding(PassportManager.getClientParams().getAgentType()), acceptNotice, requestType+"", secure_p);
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (requestCallback != null) {
                    requestCallback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                String code = obj.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = obj.optJSONObject("data");
                    // Stays null when the reply has no "data", and that null is what the
                    // logged-out branch passes to loginByAuthCookie.
                    String authcookie = null;
                    if (dataJson != null) {
                        authcookie = dataJson.optString("authcookie");
                    }

                    // A logged-in user is updated locally: phone set, bindType set to "3", auth
                    // cookie replaced only when the server sent a non-empty one, then saved
                    // through setCurrentUser. A logged-out user is logged in with the returned
                    // cookie, and the caller's callback gets the result of that login.
                    if (PassportManager.isLogin()) {
                        UserInfo userInfo = PassportManager.getCurrentUserCopy();
                        userInfo.getLoginResponse().phone = phone_num;
                        userInfo.getLoginResponse().bindType = "3";
                        if (!StringUtils.isEmpty(authcookie)) {
                            userInfo.getLoginResponse().authcookie = authcookie;
                        }
                        PassportManager.setCurrentUser(userInfo);
                        if (requestCallback != null) {
                            requestCallback.onSuccess();
                        }
                    } else {
                        PassportManager.loginByAuthCookie(authcookie, requestCallback);
                    }
                } else {
                    if (requestCallback != null) {
                        requestCallback.onFailed(obj.optString("code"), obj.optString("msg"));
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    /**
     * Sets a password with the verify token when isVerificationPhone is true, and with setPwdToken
     * otherwise.
     */
    public void resetPassword(String pwd, final boolean isVerificationPhone, final AuthCallback callback)
    {
        String token = "";
        if(isVerificationPhone)
        {
            token = LoginFlow.getInstance().getVerifyToken();
        }
        else
        {
            token = RegisterManager.getInstance().getSetPwdToken();
        }
        // Always sends the current session auth cookie, whether or not the user is logged in,
        // along with the encrypted password and the encoded device name.
        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().setPassword(PassportSession.getAuthCookie(), EncryptUtils.encrypt(pwd), token,
                StringUtils.encoding(PassportManager.getClientParams().getDeviceName()),
                PassportManager.getClientParams().getDeviceType(), PassportManager.getClientParams().getAgentType());
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                // Success needs both A00000 and a "data" object. For example, {"code":"A00000"}
                // with no data skips the return and reaches onFailed("A00000", "").
                if ("A00000".equals(obj.optString("code"))) {
                    JSONObject dataJson = obj.optJSONObject("data");
                    if (dataJson != null) {
                        String authcookie = dataJson.optString("authcookie");
                        LoginManager.getInstance().updateAuthcookie(authcookie);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailed(obj.optString("code"), obj.optString("msg"));
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    /**
     * Exchanges the current auth cookie plus tauthcookie for an upgraded cookie. There is no
     * callback, so the caller never learns the outcome, and errors or other codes are ignored.
     */
    public void refreshLoginCookie(String tauthcookie)
    {
        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().upgradeAuthCookie(PassportSession.getAuthCookie(), tauthcookie);
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {

            }

            @Override
            public void onSuccess(JSONObject obj) {
                if ("A00000".equals(obj.optString("code"))) {
                    // The new cookie is the "data" value itself, read as a string rather than as
                    // an object.
                    String authcookie = obj.optString("data");
                    if (!StringUtils.isEmpty(authcookie)) {
                        LoginManager.getInstance().updateAuthcookie(authcookie);
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    /**
     * Replaces the account phone and returns the request URL right after sending. The callback
     * gets onSuccess, onComplete when a captcha is required, onFailed, or onCancel on network
     * error.
     */
    public String replacePhone(boolean isMdevice, String auth_code, final String area_code, final String phone_num, final ExtendedAuthCallback callback)
    {
        String token = "";
        String is_direct = "";
        String replacePhoneToken = RegisterManager.getInstance().getReplacePhoneToken();
        // Example: a non-primary-device call with a stored token "t" sends token "t" and is_direct
        // "". A primary-device call, or one with no stored token, sends token "" and is_direct
        // "1".
        if(!isMdevice && !TextUtils.isEmpty(replacePhoneToken))
        {
            token = replacePhoneToken;
        }
        else
        {
            is_direct = "1";
        }
        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().replacePhone(PassportSession.getAuthCookie(), auth_code, area_code,
                phone_num, "1", token, is_direct,PassportManager.getClientParams().getAgentType());
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                if ("A00000".equals(obj.optString("code"))) {
                    // The phone is changed on the user object from getCurrentUserCopy and written
                    // back through setCurrentUser.
                    UserInfo userInfo = PassportManager.getCurrentUserCopy();
                    userInfo.getLoginResponse().phone = phone_num;
                    PassportManager.setCurrentUser(userInfo);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if ("P00913".equals(obj.opt("code"))) {
                    JSONObject dataJson = obj.optJSONObject("data");
                    if (dataJson != null) {
                        String token = dataJson.optString("token");
                        RegisterManager.this.setReplacePhoneByCaptchaToken(token);
                    }
                    if (callback != null) {
                        LoginFlow.getInstance().setCaptchaPageUrl("/apis/phone/replace_phone.action");
                        callback.onComplete();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(obj.optString("code"), obj.optString("msg"));
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
        return httpRequest2.getUrl();
    }

    /**
     * Second step after replacePhone gets P00913: sends the user's captcha with the saved
     * replacePhoneByCaptchaToken. The saved token is not cleared afterwards.
     */
    public void sendReplacePhoneCaptcha(final String area_code, final String phone_num, String captcha, final AuthCallback callback)
    {
        String authCookie = "";
        if (PassportManager.isLogin()) {
            authCookie = PassportSession.getAuthCookie();
        }
        String captchaToken = RegisterManager.getInstance().getReplacePhoneByCaptchaToken();
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().replacePhoneByCaptcha(authCookie, area_code, phone_num, captcha, captchaToken);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object o) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Compares the raw opt value; a numeric code would not equal the string and would
                // be reported as a failure.
                if ("A00000".equals(jsonObject.opt("code"))) {
                    UserInfo userInfo = PassportManager.getCurrentUserCopy();
                    userInfo.getLoginResponse().phone = phone_num;
                    PassportManager.setCurrentUser(userInfo);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Second step after changePasswordByToken gets P00915: sends the captcha, the saved
     * modifyPwdByCaptchaToken and the encrypted new password.
     */
    public void resetPasswordByCaptcha(String password, String captcha, final AuthCallback callback)
    {
        String authCookie = "";
        if (PassportManager.isLogin()) {
            authCookie = PassportSession.getAuthCookie();
        }
        String pToken = RegisterManager.getInstance().getModifyPwdByCaptchaToken();
        String password_enc = EncryptUtils.encrypt(password);
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().saveNewPasswordByCaptcha(authCookie, captcha, pToken, password_enc);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object o) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Unlike resetPassword, A00000 without "data" still reports onSuccess; the
                    // auth cookie is simply not updated.
                    if (data != null) {
                        String authcookie = data.optString("authcookie");
                        LoginManager.getInstance().updateAuthcookie(authcookie);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Saves a new password with the token from an earlier request-type-2 verifyPhoneAuthCode, and
     * returns the request URL right after sending.
     */
    public String changePasswordByToken(final String password, final ExtendedAuthCallback callback)
    {
        String authCookie = "";
        if (PassportManager.isLogin()) {
            authCookie = PassportSession.getAuthCookie();
        }
        String pToken = RegisterManager.getInstance().getModifyPwdToken();

        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().saveNewPassword(authCookie, pToken,
                EncryptUtils.encrypt(password), PassportManager.getClientParams().getAgentType());
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object o) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String authcookie = data.optString("authcookie");
                        LoginManager.getInstance().updateAuthcookie(authcookie);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if ("P00915".equals(jsonObject.opt("code"))) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String token = dataJson.optString("token");
                        RegisterManager.this.setModifyPwdByCaptchaToken(token);
                    }
                    if (callback != null) {
                        LoginFlow.getInstance().setCaptchaPageUrl("/pages/secure/password/new_save_pwd.action");
                        callback.onComplete();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    /**
     * Both the account and the new password are encrypted. AuthResponseCallback handles the reply,
     * including the env-check data that comes with P00223.
     */
    public String resetPasswordByAccount(String account, String authcode, final String password, final int authType, final AuthCallback callback)
    {
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().findPassword(EncryptUtils.encrypt(account), authcode, EncryptUtils.encrypt(password),
                authType, 1, PassportManager.getClientParams().getDeviceId(), "1.1");
        request.setCallback(new AuthResponseCallback(callback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public String updatePassword(String newpass, String phone, final int authType, final AuthCallback callback) {
        // The new phone value goes as given, while the session's current phone is encrypted. The
        // user id and device id also come from the session and client params.
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().changePassword(PassportSession.getAuthCookie(), "1.1", phone,
                EncryptUtils.encrypt(newpass), PassportSession.getUserId(), EncryptUtils.encrypt(PassportSession.getUserPhone()), authType, 1, PassportManager.getClientParams().getDeviceId(),PassportManager.getClientParams().getAgentType());
        request.setCallback(new AuthResponseCallback(callback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    public String setPrimaryDevice(final AuthCallback callback)
    {
        // Example: when MdeviceSession reports type "1" the usage is 25; any other value,
        // including null, gives 24.
        int usage = "1".equals(MdeviceSession.getInstance().getMdeviceType()) ? REQUESTTYPE_CHANGE_PRIMARYDEVICE :
                REQUESTTYPE_SET_PRIMARYDEVICE;
        // Sends inspectToken1, which AuthResponseCallback stored from an earlier P00223 reply; if
        // no such reply has come, the value is null.
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().setMasterDevice(getInstance().getInspectToken1(), PassportManager.getClientParams().getDeviceId(),
                PassportSession.getAuthCookie(), usage, "1", "1.1");
        // Short timeout with no retry, so a failure reaches the callback quickly as onCancel
        // instead of being sent again.
        request.setTimeout(5000);
        request.setMaxRetry(0);
        request.setCallback(new AuthResponseCallback(callback));
        PassportManager.getHttpProxy().send(request);
        return request.getUrl();
    }

    /**
     * Like changePhoneWithCode, verifyOldPhoneWithCode and verifyNewPhoneWithCode: sends the
     * LoginFlow verify token, the code and the device id with request type 26, and the cookie only
     * when logged in. A success in handleLoginRequest logs the user in.
     */
    public void bindPhoneWithCode(String area_code, String phone_num, String auth_code, AuthCallback requestCallback)
    {
        String cookie = "";
        if(PassportManager.isLogin())
        {
            cookie = PassportSession.getAuthCookie();
        }
        HttpRequest2<LoginResponse> httpRequest2 = PassportManager.getPassportApi().bindLogin(
                LoginFlow.getInstance().getVerifyToken(),
                1,
                area_code, phone_num, auth_code, PassportManager.getClientParams().getDeviceId(),
                REQUESTTYPE_VERIFICATIONPHONE, cookie);
        handleLoginRequest(httpRequest2, requestCallback);
    }

    public void changePhoneWithCode(String area_code, String new_phone_num, String auth_code, AuthCallback requestCallback)
    {
        String cookie = "";
        if(PassportManager.isLogin())
        {
            cookie = PassportSession.getAuthCookie();
        }

        // Uses the verifyAccount endpoint with the new phone number.
        HttpRequest2<LoginResponse> httpRequest2 = PassportManager.getPassportApi().verifyAccount(
                LoginFlow.getInstance().getVerifyToken(),
                1,
                area_code, new_phone_num, auth_code, PassportManager.getClientParams().getDeviceId(), REQUESTTYPE_VERIFICATIONPHONE, cookie);
        handleLoginRequest(httpRequest2, requestCallback);
    }

    public void verifyOldPhoneWithCode(String area_code, String phone_num, String auth_code, AuthCallback requestCallback)
    {
        String cookie = "";
        if(PassportManager.isLogin())
        {
            cookie = PassportSession.getAuthCookie();
        }

        // Uses the switchLogin endpoint.
        HttpRequest2<LoginResponse> httpRequest2 = PassportManager.getPassportApi().switchLogin(
                LoginFlow.getInstance().getVerifyToken(),
                1, area_code, phone_num, auth_code,
                PassportManager.getClientParams().getDeviceId(), REQUESTTYPE_VERIFICATIONPHONE, cookie);
        handleLoginRequest(httpRequest2, requestCallback);
    }

    public void verifyNewPhoneWithCode(String area_code, String phone_num, String auth_code, AuthCallback requestCallback)
    {
        String cookie = "";
        if(PassportManager.isLogin())
        {
            cookie = PassportSession.getAuthCookie();
        }

        // Uses the registerThirdParty endpoint.
        HttpRequest2<LoginResponse> httpRequest2 = PassportManager.getPassportApi().registerThirdParty(
                LoginFlow.getInstance().getVerifyToken(),
                1,
                area_code, phone_num, auth_code, PassportManager.getClientParams().getDeviceId(), REQUESTTYPE_VERIFICATIONPHONE, cookie);

        handleLoginRequest(httpRequest2,requestCallback);
    }

    /**
     * Shared reply handling for the four phone-code login methods. Parser mode 2 builds a
     * LoginResponse. A00000 sets login type 1 and completes the login with empty area code and
     * phone. Any other code goes to onFailed, and an unparsable reply gives onFailed(null, null).
     */
    private void handleLoginRequest(final HttpRequest2<LoginResponse> request, final AuthCallback requestCallback)
    {
        request.setParser(new LoginResponseParser(2)).setCallback(new HttpCallback<LoginResponse>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (requestCallback != null) {
                    requestCallback.onCancel();
                }
            }

            @Override
            public void onSuccess(LoginResponse obj) {
                if (obj != null) {
                    if (obj.code.equals("A00000")) {
                        LoginManager.getInstance().setLoginType(1);
                        LoginManager.getInstance().onLoginSuccess(obj, "", "", false);
                        if (requestCallback != null) {
                            requestCallback.onSuccess();
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onFailed(obj.code, obj.msg);
                        }
                    }
                } else {
                    if (requestCallback != null) {
                        requestCallback.onFailed(null, null);
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * The phone is encrypted and sent with the session id and scure_v supplied by the caller.
     * AuthResponseCallback handles the reply, so P00223 env-check data is stored before onFailed.
     */
    public void verifyPhoneWithSession(String scure_v, final String cell_phone, String area_code, String session,
                                       int requestType, final AuthCallback requestCallback)
    {
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().changePhone(scure_v, PassportSession.getAuthCookie(),
                EncryptUtils.encrypt(cell_phone), area_code, session,
                PassportManager.getClientParams().getDeviceId(), requestType, 1, "1.1");
        request.setCallback(new AuthResponseCallback(requestCallback));
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * 获取服务其支持的指纹类型，存储在本地
     */
    public void queryFingerSupport() {
        // The current time in milliseconds, sent as a decimal string, is the only request
        // parameter.
        String timeStamp = System.currentTimeMillis() + "";
        final HttpRequest2<JSONObject> serverRequest = PassportManager.getPassportApi().getUafPolicy(timeStamp);
        // Has no caller callback: the result is stored in LoginPrefs through
        // applyFingerSupportType, and failures are only logged.
        serverRequest.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                LogBuffer.log(TAG, "query server support fingerType failed");
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String fidoStr = dataJson.optString("fido");
                        if (!TextUtils.isEmpty(fidoStr)) {

                            // "fido" holds JSON text rather than an object, so it is parsed
                            // separately. Malformed text is logged and support flags are left
                            // unchanged.
                            try {
                                JSONObject fidoJson = new JSONObject(fidoStr);
                                String uafRequest = fidoJson.optString("uafRequest");
                                // The device side answers with a result string, which is mapped to
                                // a support type only in onSuccess.
                                FingerPassportUtils.sendFingerRegister(uafRequest, new ModuleCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        applyFingerSupportType(result);
                                    }
                                });

                            } catch (JSONException e) {
                                LogBuffer.log(TAG, e.getMessage());
                            }

                        }
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(serverRequest);
    }

    /**
     * Maps the device result to stored flags. Example: "1" sets FIDO on and stores the current
     * time; "2" sets keystore on and stores the current time. Any other value, including text that
     * parseInt maps to its fallback 0, turns both off and stores time 0.
     */
    private void applyFingerSupportType(String result) {
        int intResult = PassportUtils.parseInt(result, 0);
        long curTime = 0;
        switch (intResult) {
            case 1:
                //支持指纹 FIDO 协议
                curTime = System.currentTimeMillis();
                // Only the FIDO flag is set here; an earlier keystore flag keeps its value.
                LoginPrefs.setFidoLogin(true);
                LogBuffer.log(TAG, "support finger fido type finally");
                break;
            case 2:
                //支持指纹 keystore 协议
                curTime = System.currentTimeMillis();
                LoginPrefs.setKeystoreLogin(true);
                LogBuffer.log(TAG, "support finger keystore type finally");
                break;
            default:
                //不支持，或后台结果有误
                LoginPrefs.setFidoLogin(false);
                LoginPrefs.setKeystoreLogin(false);
                LogBuffer.log(TAG, "support none type finally");
                break;
        }

        // Runs for every result, so the default case stores 0 as the check time.
        LoginPrefs.setCheckFingerTime(curTime);
    }

    /**
     * Starts fingerprint enrolment with the current session cookie. On A00000 it stores uafRequest
     * when "fido" parses, and reports onSuccess even if "fido" was missing or malformed. In that
     * case getUafRequest still returns whatever an earlier call stored.
     */
    public void startFidoAuth(String fidoUrlWithTime, int fidoTime, final AuthCallback callback) {
        String authCookie = PassportSession.getAuthCookie();
        final HttpRequest2<JSONObject> serverRequest = PassportManager.getPassportApi().initUafRegistration(authCookie, fidoUrlWithTime, fidoTime);
        serverRequest.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String fidoStr = dataJson.optString("fido");
                        if (!TextUtils.isEmpty(fidoStr)) {

                            try {
                                JSONObject fidoJson = new JSONObject(fidoStr);
                                String uafRequest = fidoJson.optString("uafRequest");
                                setUafRequest(uafRequest);
                            } catch (Exception e) {
                                LogBuffer.log(TAG, e.getMessage());
                            }

                        }
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(serverRequest);
    }

    /**
     * Completes enrolment by sending the device's UAF response with the same fidoTime. Only A00000
     * counts as success; a network error gives onCancel.
     */
    public void finishFidoAuth(int fidoTime, String uafResp, final AuthCallback callback) {
        final String authCookie = PassportSession.getAuthCookie();
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().setUafAuth(authCookie, fidoTime, uafResp);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Starts fingerprint verification with the caller's cookie. onSuccess is reported only when
     * A00000 comes with data whose "fido" parses; then uafRequest and needVerify are both stored.
     */
    public void startFidoVerify(String authCookie, String fidoUrl, int fidoTime, final AuthCallback callback) {
        final HttpRequest2<JSONObject> serverRequest = PassportManager.getPassportApi().requestUafAuth(authCookie, fidoUrl, fidoTime);
        serverRequest.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String fido = dataJson.optString("fido");
                        int needVerify = dataJson.optInt("needVerify");
                        // Stored before the fido text is parsed, so it changes even when parsing
                        // fails and the call reports failure.
                        setNeedVerify(needVerify == 1);

                        try {
                            // A missing "fido" reads as "", and new JSONObject("") throws
                            // JSONException. That case falls through to onFailed with code A00000
                            // and the server message.
                            JSONObject fidoJson = new JSONObject(fido);
                            String uafRequest = fidoJson.optString("uafRequest");
                            setUafRequest(uafRequest);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            // Skips the shared onFailed below, which handles every other case: a
                            // non-A00000 code, missing data, or unparsable fido.
                            return;

                        } catch (JSONException e) {
                            LogBuffer.log(TAG, e.getMessage());
                        }

                    }

                }

                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
        PassportManager.getHttpProxy().send(serverRequest);
    }

    /**
     * Sends the device's UAF response. On A00000 with data, the returned auth cookie logs the user
     * in, and the caller's callback gets the result of that login instead of a direct onSuccess.
     */
    public void finishFidoVerify(String fidoUrl, String cell_phone, int fidoTime, String uafResp, final AuthCallback callback) {
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().respondUafRequest(fidoUrl, cell_phone, fidoTime, uafResp);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String authCookie = dataJson.optString("authcookie");
                        PassportManager.loginByAuthCookie(authCookie, callback);

                        return;
                    }
                }

                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    public void queryFidoLogin(int fingerTime, final AuthCallback callback) {
        final String authCookie = PassportSession.getAuthCookie();
        final HttpRequest2<JSONObject> request = PassportManager.getPassportApi().getUafStatus(authCookie, fingerTime);
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                final String msg = jsonObject.optString("msg");
                // optJSONObject gives null when "data" is absent, and that is reported as a
                // failure. Unlike the other handlers, this one does not check the code before
                // starting the finger check.
                final JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson == null) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                    return;
                }
                // The raw "fido" text, "" if absent, goes to the finger check together with the
                // fidoEnable flag, even when the server's code is not A00000.
                final String request = dataJson.optString("fido");
                final boolean isOpenFido = RegisterManager.getInstance().isFidoEnable();
                FingerPassportUtils.sendFingerCheck(request, isOpenFido, new ModuleCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Only the exact result "success" counts. Any other result is reported as
                        // onFailed with the server's original code and message, which can be
                        // A00000.
                        if ("success".equals(result) && callback != null) {
                            callback.onSuccess();
                        } else if (callback != null) {
                            callback.onFailed(code, msg);
                        }
                    }
                });
            }
        });

        PassportManager.getHttpProxy().send(request);
    }

    /**
     * 用户关闭/打开指纹登录
     */
    public void updateFidoSwitch(int bearer, final AuthCallback callback) {
        // bearer is passed to the endpoint unchanged. The local registered flag follows the
        // outcome: true only on A00000, false on a network error or any other code, and it is set
        // before the callback runs.
        String authCookie = PassportSession.getAuthCookie();
        HttpRequest2<JSONObject> httpRequest2 = PassportManager.getPassportApi().unsetUafAuth(authCookie, bearer);
        httpRequest2.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                FingerLoginHelper.setFingerAlreadyRegistered(false);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                final String msg = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    FingerLoginHelper.setFingerAlreadyRegistered(true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    FingerLoginHelper.setFingerAlreadyRegistered(false);
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest2);
    }

    /**
     * 登录第二步校验结果
     */
    public void confirmLoginToken(String token, String secureToken, final AuthCallback callback) {
        // Sends the confirmation with fixed arguments 1 and "1.0". On A00000 the returned cookie
        // goes to LoginFlow as the confirmed cookie rather than into the session.
        HttpRequest2<JSONObject> httpRequest = PassportManager.getPassportApi().confirmUserRegistration(1, "1.0", token, secureToken);
        httpRequest.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onError(Object failReasonMsg) {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    String authCookie = dataJson.optString("authcookie");
                    LoginFlow.getInstance().setConfirmedAuthcookie(authCookie);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // Extra state is stored before the failure is reported, so a callback that
                    // reacts to the code can already read it from LoginFlow.
                    handleEnvCode(code, jsonObject);
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            }
        });
        PassportManager.getHttpProxy().send(httpRequest);
    }

    /**
     * Returns the default for a null object, a missing key or an empty value. Example:
     * {"phone":""} with default "x" gives "x", and {"phone":"5"} gives "5".
     */
    private String optStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        String value;
        if (jsonObject != null) {
            value = jsonObject.optString(key);
            value = TextUtils.isEmpty(value) ? defaultValue : value;
        } else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 根据不同检测错误码 处理错误码的逻辑
     */
    private void handleEnvCode(String code,JSONObject jsonObject){
        // Only three codes carry extra state here; any other code leaves LoginFlow untouched. In
        // a Java string switch a null code throws, but callers reach this only after optString,
        // which returns "" rather than null.
        switch (code) {
            // The env result and inspectToken2 are cleared first, so when data.data is missing
            // neither keeps a value from an earlier attempt.
            case "P00223":
                JSONObject data2 = jsonObject.optJSONObject("data");
                LoginFlow.getInstance().setCheckEnvResult(null);
                getInstance().setInspectToken2(null);
                if (data2 != null) {
                    // The env-check fields sit one level further down, under data.data.
                    JSONObject dataJson2 = data2.optJSONObject("data");
                    if (dataJson2 != null) {
                        EnvCheckResult envResult2 = new EnvCheckResult();
                        envResult2.token = dataJson2.optString("token");
                        envResult2.setLevel(dataJson2.optInt("level"));
                        envResult2.setAuthType(dataJson2.optInt("auth_type"));
                        LoginFlow.getInstance().setCheckEnvResult(envResult2);
                        getInstance().setInspectToken2(envResult2.token);
                    }
                }
                break;
            // Token, phone and area code are read from the top level of the reply, not from
            // "data"; each becomes "" when missing or empty.
            case "P00801":
                if (jsonObject != null) {
                    LoginFlow.getInstance().setVerifyToken(optStringOrDefault(jsonObject, "token", ""), true);
                    LoginFlow.getInstance().setVerifyPhone(optStringOrDefault(jsonObject, "phone", ""));
                    LoginFlow.getInstance().setAreaCode(optStringOrDefault(jsonObject, "area_code", ""));
                }
                break;
            // Here "data" is read as a string value, not as a nested object.
            case "P00807":
                if (jsonObject != null) {
                    LoginFlow.getInstance().setP00807Token(optStringOrDefault(jsonObject, "data", ""));
                }
                break;
        }
    }

    /**
     * Shared reply handler for the simpler endpoints. A00000 refreshes the auth cookie when a
     * non-empty one comes back and then reports onSuccess. Any other code reports onFailed, after
     * storing env-check state first when the code is P00223. A network error becomes onCancel.
     */
    class AuthResponseCallback implements HttpCallback<JSONObject>
    {

        private AuthCallback callback;
        public AuthResponseCallback(AuthCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onError(Object o)
        {
            if(callback != null)
            {
                callback.onCancel();
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject)
        {
            String code = jsonObject.optString("code");
            if ("A00000".equals(code)) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    String authcookie = dataJson.optString("authcookie");
                    // An empty or missing cookie keeps the current one instead of overwriting it.
                    if (!TextUtils.isEmpty(authcookie)) {
                        LoginManager.getInstance().updateAuthcookie(authcookie);
                    }
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                // Unlike handleEnvCode, nothing is cleared first: the session id is stored
                // whenever "data" exists, and the env result and inspectToken1 change only when
                // data.data exists. Earlier values survive otherwise.
                if ("P00223".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String sessionId = dataJson.optString("session_id");
                        RegisterManager.getInstance().setSessionId(sessionId);
                        dataJson = dataJson.optJSONObject("data");
                        if (dataJson != null) {
                            EnvCheckResult result = new EnvCheckResult();
                            result.setLevel(dataJson.optInt("level"));
                            result.setToken(dataJson.optString("token"));
                            result.setAuthType(dataJson.optInt("auth_type"));
                            // This token is what setPrimaryDevice sends on its next call.
                            RegisterManager.getInstance().setInspectToken1(result.getToken());
                            LoginFlow.getInstance().setCheckEnvResult(result);
                        }
                    }
                }

                // Runs after the P00223 state is stored, so a callback reacting to that code can
                // read it from LoginFlow and this object.
                if (callback != null) {
                    callback.onFailed(code, jsonObject.optString("msg"));
                }
            }
        }
    }

    public String getInspectToken1()
    {
        return inspectToken1;
    }

    public void setInspectToken1(String inspectToken)
    {
        inspectToken1 = inspectToken;
    }

    public String getInspectToken2()
    {
        return inspectToken2;
    }

    public void setInspectToken2(String inspectToken)
    {
        inspectToken2 = inspectToken;
    }

    public void setPendingResult(VerifyCenterInfo result)
    {
        pendingResult = result;
    }

    public String getInspectHelpToken()
    {
        return inspectHelpToken;
    }

    public void setInspectHelpToken(String token)
    {
        inspectHelpToken = token;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * Set from outside this class; queryFidoLogin reads it when starting the finger check.
     */
    public boolean isFidoEnable()
    {
        return fidoEnable;
    }

    public void setFidoEnable(boolean fidoEnable)
    {
        this.fidoEnable = fidoEnable;
    }

    /**
     * Holds the value from the last startFidoAuth or startFidoVerify that parsed a "fido" string.
     */
    public String getUafRequest() {
        return uafRequest;
    }

    public void setUafRequest(String uafResquest) {
        this.uafRequest = uafResquest;
    }

    /**
     * Reflects the last startFidoVerify reply that carried "data".
     */
    public boolean isNeedVerify()
    {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify)
    {
        this.needVerify = needVerify;
    }

    public String getLoginFingerResult()
    {
        return loginFingerResult;
    }

    public void setLoginFingerResult(String fingerResult)
    {
        this.loginFingerResult = fingerResult;
    }
}
