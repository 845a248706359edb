/*
 * Declares account-server HTTP endpoints as annotated interface methods with no bodies. On each
 * method, @Url gives the endpoint and @Method carries a 0 or 1 value. A few methods are also
 * marked @BaseParam(1). Each @Param names the key under which that argument is sent, and this key
 * often differs from the Java parameter name. The type argument of the returned HttpRequest2
 * states what the reply is expected to parse into, most often a raw JSONObject.
 */
package com.iqiyi.passportsdk.api2;

import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.login.TokenLogin;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;

import java.util.List;

import org.json.JSONObject;

public interface PassportApi {

    /**
     * The only call here typed to a list, List<Region>; its int argument is sent under
     * "enable_oversea".
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/get_support_areacode.action")
    HttpRequest2<List<Region>> getSupportAreaCodes(@Param("enable_oversea") int enableOversea);

    /**
     * The int type and the authcookie are sent along with the address, and the reply stays a raw
     * JSONObject.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/secure/send_verify_email.action")
    HttpRequest2<JSONObject> sendVerifyEmail(@Param("type") int type, @Param("authcookie") String authcookie, @Param("email") String email);

    /**
     * Sends two separate tokens, reg_confirm_token and token; serviceId is an int here, though
     * several other calls send it as a String.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/user_reg_confirm.action")
    HttpRequest2<JSONObject> confirmUserRegistration(@Param("serviceId") int serviceId, @Param("api_version") String api_version, @Param("reg_confirm_token") String reg_confirm_token, @Param("token") String token);

    /**
     * One of four verify-center calls that all send the long t plus the deviceId, agentType,
     * platform, token and clientVersion keys; only this one parses into VerifyCenterInfo.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/initpage")
    HttpRequest2<VerifyCenterInfo> initVerifyPage(@Param("t") long t, @Param("extend") String extend, @Param("deviceId") String deviceId, @Param("agentType") String agentType, @Param("platform") String platform, @Param("token") String token, @Param("clientVersion") String clientVersion);

    /**
     * Adds secondToken and extend to the shared verify-center keys; the argument order differs
     * from initVerifyPage, so check positions when calling.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendSmsV2")
    HttpRequest2<JSONObject> sendVerifySms(@Param("t") long t, @Param("deviceId") String deviceId, @Param("agentType") String agentType, @Param("token") String token, @Param("secondToken") String secondToken, @Param("clientVersion") String clientVersion, @Param("platform") String platform, @Param("extend") String extend);

    /**
     * Besides the shared verify-center keys and secondToken, this call sends uid and
     * staticVerifyValue.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/verify")
    HttpRequest2<JSONObject> verifyCaptchaCode(@Param("t") long t, @Param("deviceId") String deviceId, @Param("uid") String uid, @Param("staticVerifyValue") String staticVerifyValue, @Param("agentType") String agentType, @Param("platform") String platform, @Param("token") String token, @Param("secondToken") String secondToken, @Param("clientVersion") String clientVersion);

    /**
     * Needs only the authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/logout.action")
    HttpRequest2<JSONObject> logout(@Param("authcookie") String authcookie);

    /**
     * auth_type is sent as an int by each uaf call in this interface that takes it.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/unset.action")
    HttpRequest2<JSONObject> unsetUafAuth(@Param("authcookie") String authcookie, @Param("auth_type") int auth_type);

    /**
     * Same keys as unsetUafAuth plus the String uaf_resp.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/set.action")
    HttpRequest2<JSONObject> setUafAuth(@Param("authcookie") String authcookie, @Param("auth_type") int auth_type, @Param("uaf_resp") String uaf_resp);

    /**
     * The same user-info path is also declared by getUserInfoFields and getUserInfoByFields, with
     * other key sets and a JSONObject reply; this variant parses into UserInfo.LoginResponse.
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/info.action")
    HttpRequest2<UserInfo.LoginResponse> getUserInfo(@Param("authcookie") String authcookie, @Param("business") int business, @Param("mac") String mac, @Param("imei") String imei, @Param("verifyPhone") int verifyPhone, @Param("fields") String fields, @Param("appVersion") String appVersion, @Param("v") String v);

    /**
     * Has exactly the same parameter list as switchLogin, bindLogin and registerThirdParty, and
     * all four parse into UserInfo.LoginResponse; only the endpoint differs.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/verify_account.action")
    HttpRequest2<UserInfo.LoginResponse> verifyAccount(@Param("token") String token, @Param("serviceId") int serviceId, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("authCode") String authCode, @Param("QC005") String qc005, @Param("requestType") int requestType, @Param("authcookie") String authcookie);

    /**
     * Sends the current authcookie with envinfo as a single String, as the other envinfo calls do.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/renew_authcookie.action")
    HttpRequest2<JSONObject> renewAuthCookie(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo);

    /**
     * Uses the lower-case key "authcode", unlike "authCode" in the phone calls; keys are plain
     * strings, so the spelling must match each endpoint.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/reg_init.action")
    HttpRequest2<JSONObject> initUafRegistration(@Param("authcookie") String authcookie, @Param("authcode") String authcode, @Param("auth_type") int auth_type);

    /**
     * Identifies the user by uid instead of authcookie, as requestUafAuth does, and also carries
     * uaf_resp.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/response.action")
    HttpRequest2<JSONObject> respondUafRequest(@Param("authcode") String authcode, @Param("uid") String uid, @Param("auth_type") int auth_type, @Param("uaf_resp") String uaf_resp);

    /**
     * Sends the token with authcookie and to_device_id; genAuthCookie sends the same to_device_id
     * key.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login_confirm.action")
    HttpRequest2<JSONObject> confirmTokenLogin(@Param("token") String token, @Param("authcookie") String authcookie, @Param("to_device_id") String to_device_id);

    /**
     * Identifies the user by "account" rather than by phone fields; the Java parameter qc005 is
     * sent as "QC005", as in every call that takes it.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/find_passwd.action")
    HttpRequest2<JSONObject> findPassword(@Param("account") String account, @Param("token") String token, @Param("newpass") String newpass, @Param("requestType") int requestType, @Param("serviceId") int serviceId, @Param("QC005") String qc005, @Param("api_version") String api_version);

    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/cellphone_authcode_login.action")
    HttpRequest2<JSONObject> loginByCellphoneAuthCode(@Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("authCode") String authCode, @Param("requestType") int requestType, @Param("serviceId") int serviceId, @Param("imei") String imei, @Param("mac") String mac, @Param("envinfo") String envinfo);

    /**
     * Its keys and EnvCheckResult reply match checkEnvBackup exactly, and only the host differs.
     * Its keys are "serviceID" and "areaCode", not the "serviceId" and "area_code" used elsewhere.
     */
    @Method(1)
    @Url("https://verify.iqiyi.com/apis/eye/env_check.action")
    HttpRequest2<EnvCheckResult> checkEnv(@Param("authcookie") String authcookie, @Param("api_version") String api_version, @Param("cellphoneNumber") String cellphoneNumber, @Param("serviceID") int serviceID, @Param("areaCode") String areaCode, @Param("ts") long ts, @Param("requestType") int requestType, @Param("agentType") String agentType, @Param("deviceId") String deviceId);

    /**
     * serviceId is a String here, while requestType stays an int.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/set_master_device.action")
    HttpRequest2<JSONObject> setMasterDevice(@Param("token") String token, @Param("QC005") String qc005, @Param("authcookie") String authcookie, @Param("requestType") int requestType, @Param("serviceId") String serviceId, @Param("api_version") String api_version);

    /**
     * The Java parameter newPass is sent as "newpass".
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd.action")
    HttpRequest2<JSONObject> saveNewPassword(@Param("authcookie") String authcookie, @Param("token") String token, @Param("newpass") String newPass, @Param("envinfo") String envinfo);

    /**
     * Takes a captchaToken and a passportToken instead of a single token, as
     * saveNewPasswordByCaptcha does.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/replace_phone_by_captcha.action")
    HttpRequest2<JSONObject> replacePhoneByCaptcha(@Param("authcookie") String authcookie, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("captchaToken") String captchaToken, @Param("passportToken") String passportToken);

    /**
     * The new password goes under "password", not under "newpass" as in the other password calls.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/set_pwd.action")
    HttpRequest2<JSONObject> setPassword(@Param("authcookie") String authcookie, @Param("password") String password, @Param("token") String token, @Param("imei") String imei, @Param("mac") String mac, @Param("envinfo") String envinfo);

    /**
     * The Java names areacode, sessionId and serviceID are sent as "area_code", "session_id" and
     * "serviceId".
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/chphone.action")
    HttpRequest2<JSONObject> changePhone(@Param("token") String token, @Param("authcookie") String authcookie, @Param("cellphoneNumber") String cellphoneNumber, @Param("area_code") String areacode, @Param("session_id") String sessionId, @Param("QC005") String qc005, @Param("requestType") int requestType, @Param("serviceId") int serviceID, @Param("api_version") String api_version);

    /**
     * The widest password call: it sends phone fields, int requestType and serviceId, QC005 and
     * envinfo along with the new password.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/chpasswd.action")
    HttpRequest2<JSONObject> changePassword(@Param("authcookie") String authcookie, @Param("api_version") String api_version, @Param("token") String token, @Param("newpass") String newpass, @Param("area_code") String areaCode, @Param("cellphoneNumber") String cellphoneNumber, @Param("requestType") int requestType, @Param("serviceId") int serviceId, @Param("QC005") String qc005, @Param("envinfo") String envinfo);

    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/verify_mobile_authcode.action")
    HttpRequest2<JSONObject> verifyMobileAuthCode(@Param("area_code") String area_code, @Param("authCode") String authCode, @Param("cellphoneNumber") String cellphoneNumber, @Param("requestType") String requestType, @Param("authcookie") String authcookie, @Param("serviceId") String serviceId, @Param("token") String token);

    /**
     * is_direct is sent as a String, like every other argument of this call.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/replace_phone.action")
    HttpRequest2<JSONObject> replacePhone(@Param("authcookie") String authcookie, @Param("authCode") String authCode, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("serviceId") String serviceId, @Param("token") String token, @Param("is_direct") String is_direct, @Param("envinfo") String envinfo);

    /**
     * Parses into UserInfo.LoginResponse. Besides this call, only sendCellphoneAuthCode sends
     * vcode, slide and slidetoken.
     */
    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/mobile_login.action")
    HttpRequest2<UserInfo.LoginResponse> loginByMobile(@Param("area_code") String area_code, @Param("email") String cellphoneNumber, @Param("passwd") String passwd, @Param("vcode") String vcode, @Param("QC005") String qc005, @Param("mac") String mac, @Param("imei") String imei, @Param("envinfo") String envinfo, @Param("verifyPhone") int verifyPhone, @Param("checkExist") int checkExist, @Param("fields") String fields, @Param("appVersion") String appVersion, @Param("slide") String slide, @Param("slidetoken") String slidetoken, @Param("v") String v);

    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/direct_bind_phone.action")
    HttpRequest2<JSONObject> directBindPhone(@Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("authcookie") String authcookie, @Param("authCode") String authCode, @Param("serviceId") String serviceId, @Param("passwd") String passwd, @Param("envinfo") String envinfo, @Param("acceptNotice") String acceptNotice, @Param("requestType") String requestType, @Param("token") String token);

    /**
     * Sends lang_code along with vcode, slide and slidetoken, and every one of its eleven
     * arguments is a String.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/secure_send_cellphone_authcode.action")
    HttpRequest2<JSONObject> sendCellphoneAuthCode(@Param("requestType") String requestType, @Param("cellphoneNumber") String cellphoneNumber, @Param("area_code") String area_code, @Param("vcode") String vcode, @Param("QC005") String qc005, @Param("lang_code") String lang_code, @Param("serviceId") String serviceId, @Param("authcookie") String authcookie, @Param("slide") String slide, @Param("slidetoken") String slidetoken, @Param("token") String token);

    /**
     * The only call typed to HttpRequest2<String>; each profile field goes under its own key.
     */
    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/update_info.action")
    HttpRequest2<String> updateUserInfo(@Param("authcookie") String authcookie, @Param("nickname") String nickname, @Param("real_name") String real_name, @Param("gender") String gender, @Param("birthday") String birthday, @Param("province") String province, @Param("city") String city, @Param("work") String work, @Param("edu") String edu, @Param("industry") String industry, @Param("self_intro") String self_intro, @Param("email") String email);

    /**
     * with_login_cookie is the only boolean argument in the interface.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/sso/gen_auth.action")
    HttpRequest2<JSONObject> genAuthCookie(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo, @Param("to_agenttype") String to_agenttype, @Param("to_device_id") String to_device_id, @Param("with_login_cookie") boolean with_login_cookie);

    /**
     * Same keys as sendVerifySms, without extend.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendMail")
    HttpRequest2<JSONObject> sendVerifyMail(@Param("t") long t, @Param("deviceId") String deviceId, @Param("agentType") String agentType, @Param("token") String token, @Param("secondToken") String secondToken, @Param("clientVersion") String clientVersion, @Param("platform") String platform);

    /**
     * Pairs the authcookie with a cellphoneNumber.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/verify_status.action")
    HttpRequest2<JSONObject> getVerifyStatus(@Param("authcookie") String authcookie, @Param("cellphoneNumber") String cellphoneNumber);

    /**
     * Same two keys as unsetUafAuth on a different endpoint.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/status.action")
    HttpRequest2<JSONObject> getUafStatus(@Param("authcookie") String authcookie, @Param("auth_type") int auth_type);

    /**
     * See verifyAccount for the shared key list.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/switch_login.action")
    HttpRequest2<UserInfo.LoginResponse> switchLogin(@Param("token") String token, @Param("serviceId") int serviceId, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("authCode") String authCode, @Param("QC005") String qc005, @Param("requestType") int requestType, @Param("authcookie") String authcookie);

    /**
     * Sends an area_code along with the account, unlike findPassword, which sends only the
     * account.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/check_account.action")
    HttpRequest2<JSONObject> checkAccount(@Param("area_code") String area_code, @Param("account") String account);

    /**
     * Same three keys as initUafRegistration, except that uid replaces authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/request.action")
    HttpRequest2<JSONObject> requestUafAuth(@Param("uid") String uid, @Param("authcode") String authcode, @Param("auth_type") int auth_type);

    /**
     * Sends authcookie, token and envinfo.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/switch_account.action")
    HttpRequest2<JSONObject> switchAccount(@Param("authcookie") String authcookie, @Param("token") String token, @Param("envinfo") String envinfo);

    /**
     * Mirrors checkEnv on another host, so keep the two signatures matched when changing either
     * one.
     */
    @Method(1)
    @Url("https://verifybk.iqiyi.com/apis/eye/env_check.action")
    HttpRequest2<EnvCheckResult> checkEnvBackup(@Param("authcookie") String authcookie, @Param("api_version") String api_version, @Param("cellphoneNumber") String cellphoneNumber, @Param("serviceID") int serviceID, @Param("areaCode") String areaCode, @Param("ts") long ts, @Param("requestType") int requestType, @Param("agentType") String agentType, @Param("deviceId") String deviceId);

    /**
     * Same captchaToken and passportToken pair as replacePhoneByCaptcha, plus newpass.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd_by_captcha.action")
    HttpRequest2<JSONObject> saveNewPasswordByCaptcha(@Param("authcookie") String authcookie, @Param("captchaToken") String captchaToken, @Param("passportToken") String passportToken, @Param("newpass") String newpass);

    /**
     * Same five String keys as updateBizInfo; only the path differs.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_status.action")
    HttpRequest2<JSONObject> updateBizStatus(@Param("requestType") String requestType, @Param("cellphoneNumber") String cellphoneNumber, @Param("area_code") String area_code, @Param("serviceId") String serviceId, @Param("token") String token);

    /**
     * Every argument is a String, including serviceId and requestType.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/verify_login.action")
    HttpRequest2<JSONObject> verifyLogin(@Param("authcookie") String authcookie, @Param("token") String token, @Param("authCode") String authCode, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("serviceId") String serviceId, @Param("requestType") String requestType, @Param("envinfo") String envinfo);

    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/token_login.action")
    HttpRequest2<JSONObject> loginByToken(@Param("requestType") String requestType, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("authCode") String authCode, @Param("serviceId") String serviceId, @Param("new_device_login") String new_device_login, @Param("token") String token, @Param("fields") String fields, @Param("appVersion") String appVersion, @Param("v") String v);

    /**
     * The reply parses into UserBindInfo, and the only key sent is authcookie.
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/bind_type.action?")
    HttpRequest2<UserBindInfo> getBindType(@Param("authcookie") String authcookie);

    /**
     * See verifyAccount for the shared key list.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/bind_login.action")
    HttpRequest2<UserInfo.LoginResponse> bindLogin(@Param("token") String token, @Param("serviceId") int serviceId, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("authCode") String authCode, @Param("QC005") String qc005, @Param("requestType") int requestType, @Param("authcookie") String authcookie);

    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/modify_icon.action")
    HttpRequest2<JSONObject> modifyIcon(@Param("authcookie") String authcookie, @Param("icon") String icon);

    /**
     * Same four keys as qrTokenLogin, but it returns a JSONObject instead of
     * TokenLogin.TokenLoginResult.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/partner/ott_token_bind.action")
    HttpRequest2<JSONObject> bindOttToken(@Param("token") String token, @Param("authcookie") String authcookie, @Param("version") String version, @Param("envinfo") String envinfo);

    /**
     * See updateBizStatus, which has the same keys.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_info.action")
    HttpRequest2<JSONObject> updateBizInfo(@Param("requestType") String requestType, @Param("cellphoneNumber") String cellphoneNumber, @Param("area_code") String area_code, @Param("serviceId") String serviceId, @Param("token") String token);

    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/is_token_login.action")
    HttpRequest2<JSONObject> isTokenLogin(@Param("token") String token);

    /**
     * See verifyAccount for the shared key list.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/thirdparty_reg.action")
    HttpRequest2<UserInfo.LoginResponse> registerThirdParty(@Param("token") String token, @Param("serviceId") int serviceId, @Param("area_code") String area_code, @Param("cellphoneNumber") String cellphoneNumber, @Param("authCode") String authCode, @Param("QC005") String qc005, @Param("requestType") int requestType, @Param("authcookie") String authcookie);


    /**
     * Both arguments are Strings, and neither an authcookie nor a token is sent.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/gen_login_token.action")
    HttpRequest2<JSONObject> genLoginToken(@Param("new_device_auth") String new_device_auth, @Param("new_device_auth_phone") String new_device_auth_phone);

    /**
     * The only call typed to TokenLogin.TokenLoginResult.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login.action")
    HttpRequest2<TokenLogin.TokenLoginResult> qrTokenLogin(@Param("token") String token, @Param("authcookie") String authcookie, @Param("version") String version, @Param("envinfo") String envinfo);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/info.action?")
    HttpRequest2<JSONObject> getUserInfoFields(@Param("fields") String fields, @Param("authcookie") String authcookie, @Param("serviceId") String serviceId, @Param("imei") String imei, @Param("mac") String mac);

    /**
     * Takes only a timestamp, sent as a String, unlike the long t and ts used elsewhere.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/policy.action")
    HttpRequest2<JSONObject> getUafPolicy(@Param("timestamp") String timestamp);

    /**
     * The smallest user-info variant, sending only authcookie and fields.
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/info.action")
    HttpRequest2<JSONObject> getUserInfoByFields(@Param("authcookie") String authcookie, @Param("fields") String fields);

    /**
     * code, isapp and union_app are all sent as Strings with the authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/thirdparty/weixin_info.action")
    HttpRequest2<JSONObject> getWeixinInfo(@Param("authcookie") String authcookie, @Param("isapp") String isapp, @Param("union_app") String union_app, @Param("code") String code);

    /**
     * Sends two cookies, authcookie and tauthcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/upgrade_authcookie.action")
    HttpRequest2<JSONObject> upgradeAuthCookie(@Param("authcookie") String authcookie, @Param("tauthcookie") String tauthcookie);

    /**
     * client_id and client_secret come from the caller's arguments, as in refreshOpenApiToken.
     */
    @Method(0)
    @Url("https://openapi.iqiyi.com/api/qipa/authorize")
    HttpRequest2<JSONObject> authorizeOpenApi(@Param("client_id") String clientId, @Param("client_secret") String clientSecret, @Param("uid") String uid, @Param("authtoken") String authtoken);

    /**
     * The contacts are sent as one String value.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/import_contacts.action")
    HttpRequest2<JSONObject> importContacts(@Param("authcookie") String authcookie, @Param("contacts") String contacts);

    /**
     * grant_type and refresh_token use the OAuth 2.0 token-refresh key names.
     */
    @Method(0)
    @Url("https://openapi.iqiyi.com/api/oauth2/token")
    HttpRequest2<JSONObject> refreshOpenApiToken(@Param("client_id") String clientId, @Param("client_secret") String clientSecret, @Param("grant_type") String grantType, @Param("refresh_token") String refreshToken);

    /**
     * The only call typed to MultiAccountResult; it uses the same keys as disableTips.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/multi_account.action")
    HttpRequest2<MultiAccountResult> getMultiAccount(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo);

    /**
     * Sends authcookie and envinfo, as getMultiAccount does.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/disable_tips.action")
    HttpRequest2<JSONObject> disableTips(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo);

    /**
     * The key is lower-case "agenttype", unlike "agentType" in the verify-center calls.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login_cancel.action ")
    HttpRequest2<JSONObject> cancelQrTokenLogin(@Param("agenttype") String agenttype, @Param("token") String token);
}
