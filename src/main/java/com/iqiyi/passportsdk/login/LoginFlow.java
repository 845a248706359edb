package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The state one sign-in or account flow carries from request to request and page to page: the
 * login answer of a third-party or token sign-in, the verification a server demands next (token,
 * phone or email, and the tokens of P00807 and P01118), environment checks, the account-closing
 * results, the statistics' page sources, and the marks the pages leave for the pages they open
 * (where the flow came from, which verification comes next). Process-wide; a new flow overwrites
 * what it sets.
 */
public class LoginFlow {

    /**
     * Eager singleton: all flows in the process share one state, and a value left by an earlier
     * flow stays until it is overwritten.
     */
    private static final LoginFlow INSTANCE = new LoginFlow();

    private UserInfo.LoginResponse loginResponse;
    private String verifyToken;
    /**
     * Kept apart from verifyToken, because a token may be present yet not be sent on.
     */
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

    // where the flow came from and what it does: the entry's action id and login type, the tag of
    // the login page shown (also the page other pages were opened from), the source page id
    private int loginAction;
    private int loginType;
    private int sourcePage;
    private String currentPageTag;
    private String plug;
    private String rpage;
    private String block;
    private String rseat;
    private String lastRpage;
    private String pageSource;
    private String actionSource;
    private String qrLoginSource;
    private int requestCode;
    private int loginWay;
    private int mobileLoginSource;
    private String areaName;
    private MultiAccountResult.Account selectedAccount;
    private PendingLogin pendingLogin;
    private WxLoginCall wxLoginCall;
    private AuthorizationCall authorizationCall;
    private InfoGuideCallback infoGuideCallback;
    private LoginCallback loginCallback;
    private BindPhoneCallback bindPhoneCallback;
    // the mobile operator's prefetched (masked) phone and type; no page here sets them
    private String securityPhone;
    private int operatorType;
    private String pendingAccount;
    private JSONObject lastLoginInfo;
    private boolean olVerify;
    private boolean alVerify;
    private boolean qrLoginOk;
    private boolean skipInfoGuide;
    private boolean verifyByQrCode;
    private boolean finishAfterInfoSaved;
    private boolean mobileLoginAllowed;
    private boolean mobileLoginSupported;
    // marks pages leave for the pages they open
    private boolean fromInterflow;
    private boolean fromModifyPwd;
    private boolean fromChangePhone;
    private boolean fromBindPhone;
    private boolean fromThirdparty;
    private boolean fromPaopao;
    private boolean verifyFlag;
    private boolean verifyMode;
    private boolean inspectMode;
    private boolean noVerifyModifyPwd;
    private boolean smsOverLimit;
    private boolean loginFlag;
    private boolean liteLogin;
    private boolean loginFinished;
    private boolean relogin;
    private boolean needVerifyPhone;
    private boolean verifyPhoneDone;
    private boolean phoneBound;
    private boolean forceBindPhone;
    private boolean secondVerify;
    private boolean pwdVerify;
    private boolean thirdpartyLogin;
    private boolean thirdpartyVerify;
    private boolean upSmsFlag;
    private boolean verifyDeviceFlag;
    private boolean verifyPhoneFlag;
    private boolean verifyPhoneEntrance;
    private int verifyPhoneEntranceType;

    /** A WeChat sign-in started by a page: type 0 full page, 1 lite page, 2 only fetch the code. */
    public static class WxLoginCall {
        /**
         * A type outside 0-2 is not rejected here.
         */
        public final int type;

        private WxLoginCall(int type) {
            this.type = type;
        }

        public static WxLoginCall of(int type) {
            return new WxLoginCall(type);
        }
    }

    /** A sign-in of the given type put off until the user has agreed to go on. */
    public static class PendingLogin {
        public final int type;

        private PendingLogin(int type) {
            this.type = type;
        }

        public static PendingLogin create(int type) {
            return new PendingLogin(type);
        }
    }

    public static LoginFlow getInstance() {
        return INSTANCE;
    }

    private LoginFlow() {
    }

    /** The login answer a third-party or token sign-in stored on success. */
    public UserInfo.LoginResponse getThirdpartyResponse() {
        // The same field that setLoginResponse sets, under another name.
        return loginResponse;
    }

    public void setLoginResponse(UserInfo.LoginResponse loginResponse) {
        // Overwrites the answer of any earlier sign-in. Null clears it.
        this.loginResponse = loginResponse;
    }

    /** The token of the verification the server demanded; hasToken says whether to send it on. */
    public void setVerifyToken(String token, boolean hasToken) {
        this.verifyToken = token;
        // Set together, so a new demand never sends an old token under a new flag.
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
        // Null and empty both count as no token.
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

    public int getLoginAction() {
        return loginAction;
    }

    public void setLoginAction(int loginAction) {
        this.loginAction = loginAction;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(int sourcePage) {
        this.sourcePage = sourcePage;
    }

    public String getCurrentPageTag() {
        return currentPageTag;
    }

    public void setCurrentPageTag(String currentPageTag) {
        this.currentPageTag = currentPageTag;
    }

    public String getPlug() {
        return plug;
    }

    public void setPlug(String plug) {
        this.plug = plug;
    }

    public void setRpage(String rpage) {
        this.rpage = rpage;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setRseat(String rseat) {
        this.rseat = rseat;
    }

    public void setLastRpage(String lastRpage) {
        this.lastRpage = lastRpage;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setActionSource(String actionSource) {
        this.actionSource = actionSource;
    }

    public void setQrLoginSource(String qrLoginSource) {
        this.qrLoginSource = qrLoginSource;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public void setMobileLoginSource(int mobileLoginSource) {
        this.mobileLoginSource = mobileLoginSource;
    }

    public MultiAccountResult.Account getSelectedAccount() {
        return selectedAccount;
    }

    public void setSelectedAccount(MultiAccountResult.Account selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    public PendingLogin getPendingLogin() {
        return pendingLogin;
    }

    public void setPendingLogin(PendingLogin pendingLogin) {
        // Null when nothing waits. A new PendingLogin replaces one that has not run yet.
        this.pendingLogin = pendingLogin;
    }

    public WxLoginCall getWxLoginCall() {
        return wxLoginCall;
    }

    public void setWxLoginCall(WxLoginCall wxLoginCall) {
        this.wxLoginCall = wxLoginCall;
    }

    public AuthorizationCall getAuthorizationCall() {
        return authorizationCall;
    }

    public void setAuthorizationCall(AuthorizationCall authorizationCall) {
        // Kept until it is replaced or set to null, so it can outlive the page that set it.
        this.authorizationCall = authorizationCall;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public String getPendingAccount() {
        return pendingAccount;
    }

    public JSONObject getLastLoginInfo() {
        return lastLoginInfo;
    }

    public boolean isOlVerify() {
        return olVerify;
    }

    public boolean isAlVerify() {
        return alVerify;
    }

    public boolean isQrLoginOk() {
        return qrLoginOk;
    }

    public boolean isSkipInfoGuide() {
        return skipInfoGuide;
    }

    public boolean isVerifyByQrCode() {
        return verifyByQrCode;
    }

    public boolean isMobileLoginAllowed() {
        return mobileLoginAllowed;
    }

    public boolean isMobileLoginSupported() {
        return mobileLoginSupported;
    }

    public boolean shouldFinishAfterInfoSaved() {
        return finishAfterInfoSaved;
    }

    public boolean isSmsOverLimit() {
        return smsOverLimit;
    }

    public void setSmsOverLimit(boolean smsOverLimit) {
        this.smsOverLimit = smsOverLimit;
    }

    public boolean isThirdpartyLogin() {
        return thirdpartyLogin;
    }

    public void setThirdpartyLogin(boolean thirdpartyLogin) {
        this.thirdpartyLogin = thirdpartyLogin;
    }

    public void setFromInterflow(boolean fromInterflow) {
        this.fromInterflow = fromInterflow;
    }

    public void setFromModifyPwd(boolean fromModifyPwd) {
        this.fromModifyPwd = fromModifyPwd;
    }

    public void setFromChangePhone(boolean fromChangePhone) {
        this.fromChangePhone = fromChangePhone;
    }

    public void setFromBindPhone(boolean fromBindPhone) {
        this.fromBindPhone = fromBindPhone;
    }

    public void setFromThirdparty(boolean fromThirdparty) {
        this.fromThirdparty = fromThirdparty;
    }

    public void setFromPaopao(boolean fromPaopao) {
        this.fromPaopao = fromPaopao;
    }

    public void setVerifyFlag(boolean verifyFlag) {
        this.verifyFlag = verifyFlag;
    }

    public void setVerifyMode(boolean verifyMode) {
        this.verifyMode = verifyMode;
    }

    public void setInspectMode(boolean inspectMode) {
        this.inspectMode = inspectMode;
    }

    public void setNoVerifyModifyPwd(boolean noVerifyModifyPwd) {
        this.noVerifyModifyPwd = noVerifyModifyPwd;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public void setLiteLogin(boolean liteLogin) {
        this.liteLogin = liteLogin;
    }

    public void setLoginFinished(boolean loginFinished) {
        this.loginFinished = loginFinished;
    }

    public void setRelogin(boolean relogin) {
        this.relogin = relogin;
    }

    public void setNeedVerifyPhone(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }

    public void setVerifyPhoneDone(boolean verifyPhoneDone) {
        this.verifyPhoneDone = verifyPhoneDone;
    }

    public void setPhoneBound(boolean phoneBound) {
        this.phoneBound = phoneBound;
    }

    public void setForceBindPhone(boolean forceBindPhone) {
        this.forceBindPhone = forceBindPhone;
    }

    public void setSecondVerify(boolean secondVerify) {
        this.secondVerify = secondVerify;
    }

    public void setPwdVerify(boolean pwdVerify) {
        this.pwdVerify = pwdVerify;
    }

    public void setThirdpartyVerify(boolean thirdpartyVerify) {
        this.thirdpartyVerify = thirdpartyVerify;
    }

    public void setUpSmsFlag(boolean upSmsFlag) {
        this.upSmsFlag = upSmsFlag;
    }

    public void setVerifyDeviceFlag(boolean verifyDeviceFlag) {
        this.verifyDeviceFlag = verifyDeviceFlag;
    }

    public void setVerifyPhoneFlag(boolean verifyPhoneFlag) {
        this.verifyPhoneFlag = verifyPhoneFlag;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    /** What to do once the user has signed in; null clears the one of an earlier page. */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /** The caller of a bind-phone flow, told how it ended. */
    public BindPhoneCallback getBindPhoneCallback() {
        return bindPhoneCallback;
    }

    public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
        // Kept until it is replaced or set to null.
        this.bindPhoneCallback = bindPhoneCallback;
    }

    /** The caller of the user-info guide; no page here sets one. */
    public InfoGuideCallback getInfoGuideCallback() {
        return infoGuideCallback;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getVerifyPhone() {
        return verifyPhone;
    }

    public EnvCheckResult getCheckEnvResult() {
        return checkEnvResult;
    }

    public VerifyPhoneResult getVerifyPhoneResult() {
        return verifyPhoneResult;
    }

    /** The close-account check's answer: what blocks closing the account (result, detail). */
    public JSONObject getDetectResult() {
        return detectResult;
    }

    /** The confirmed close request: its applyID and frozen time. */
    public JSONObject getConfirmResult() {
        return confirmResult;
    }

    /** The close request's progress, one event per step. */
    public JSONArray getCloseAccountEvents() {
        return closeAccountEvents;
    }

    /** Whether the operator's phone prefetch found the device's phone. */
    public boolean isMobilePrefetchSuccess() {
        // An empty phone counts as not found.
        return securityPhone != null && securityPhone.length() > 0;
    }

    /** Whether the signed-in user's account was flagged insecure at sign-in. */
    public boolean isInsecureAccount() {
        // Reads the current user, not this flow's loginResponse. PassportManager.getCurrentUser()
        // must not be null.
        UserInfo.LoginResponse response = PassportManager.getCurrentUser().getLoginResponse();
        // No login response, or any value other than 1, counts as not insecure.
        return response != null && response.insecureAccount == 1;
    }

    /** The verify-phone page was opened from entrance of the given type. */
    public void setVerifyPhoneEntrance(boolean verifyPhoneEntrance, int type) {
        // Set together, so the type always belongs to the latest entrance.
        this.verifyPhoneEntrance = verifyPhoneEntrance;
        this.verifyPhoneEntranceType = type;
    }
}
