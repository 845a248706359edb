package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The state one sign-in or account flow carries from request to request and page to page: the
 * login answer of a third-party or token sign-in, the verification a server demands next (token,
 * phone or email, and the tokens of P00807 and P01118), environment checks, the account-closing
 * results, and the statistics' page sources. Process-wide; a new flow overwrites what it sets.
 */
public class LoginFlow {

    private static final LoginFlow INSTANCE = new LoginFlow();

    private UserInfo.LoginResponse loginResponse;
    private String verifyToken;
    private boolean hasVerifyToken;
    private String verifyPhone;
    private String areaCode;
    private String verifyEmail;
    private String p00807Token;
    private String p01118Token;
    private String secureToken;
    private boolean mobileLogin;
    private String captchaPageUrl;
    private String confirmedAuthcookie;
    private EnvCheckResult checkEnvResult;
    private VerifyPhoneResult verifyPhoneResult;
    private JSONObject detectResult;
    private JSONObject confirmResult;
    private JSONArray closeAccountEvents;
    private int quickLoginPageType;
    private String s2;
    private String s3;
    private String s4;

    public static LoginFlow getInstance() {
        return INSTANCE;
    }

    private LoginFlow() {
    }

    /** The login answer a third-party or token sign-in stored on success. */
    public UserInfo.LoginResponse getThirdpartyResponse() {
        return loginResponse;
    }

    public void setLoginResponse(UserInfo.LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    /** The token of the verification the server demanded; hasToken says whether to send it on. */
    public void setVerifyToken(String token, boolean hasToken) {
        this.verifyToken = token;
        this.hasVerifyToken = hasToken;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public boolean hasVerifyToken() {
        return hasVerifyToken;
    }

    public void setVerifyPhone(String verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setVerifyEmail(String verifyEmail) {
        this.verifyEmail = verifyEmail;
    }

    public void setP00807Token(String token) {
        this.p00807Token = token;
    }

    public void setP01118Token(String token) {
        this.p01118Token = token;
    }

    public boolean hasSecureToken() {
        return secureToken != null && secureToken.length() > 0;
    }

    public String getSecureToken() {
        return secureToken;
    }

    /** Whether the sign-in runs through the mobile operator's token login. */
    public boolean isMobileLogin() {
        return mobileLogin;
    }

    /** The page a captcha demand is answered on. */
    public void setCaptchaPageUrl(String url) {
        this.captchaPageUrl = url;
    }

    public void setConfirmedAuthcookie(String authcookie) {
        this.confirmedAuthcookie = authcookie;
    }

    public void setCheckEnvResult(EnvCheckResult result) {
        this.checkEnvResult = result;
    }

    public void setVerifyPhoneResult(VerifyPhoneResult result) {
        this.verifyPhoneResult = result;
    }

    public void setDetectResult(JSONObject result) {
        this.detectResult = result;
    }

    public void setConfirmResult(JSONObject result) {
        this.confirmResult = result;
    }

    public void setCloseAccountEvents(JSONArray events) {
        this.closeAccountEvents = events;
    }

    public int getQuickLoginPageType() {
        return quickLoginPageType;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }
}
