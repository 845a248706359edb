package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountParser;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;

import org.json.JSONObject;

/**
 * What follows a successful sign-in (the answer becomes the current user), a renewed authcookie,
 * and the multi-account sign-in (list the accounts of a phone, pick one by its token).
 */
public class LoginManager {

    /**
     * One instance per process, built when the class loads; its fields outlive any single sign-in.
     */
    private static final LoginManager INSTANCE = new LoginManager();

    private int loginType;
    // what the verify-phone pages read: the kind of user (2: to edit the info next) and the
    // signed-in page state (0: the signed-in page comes next); no page here sets them
    private int userType;
    private int underLoginState;
    private boolean phoneVerified;
    private boolean tokenFlag;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private LoginManager() {
    }

    /** How the user signed in last (1: by phone and SMS code). */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getUserType() {
        return userType;
    }

    public int getUnderLoginState() {
        return underLoginState;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setTokenFlag(boolean tokenFlag) {
        this.tokenFlag = tokenFlag;
    }

    /** Whether this device is the signed-in user's master device, as the sign-in answer said. */
    public boolean isMasterDevice() {
        // With no login answer yet, or a masterDevice other than the text "1", this returns false.
        UserInfo.LoginResponse response = PassportManager.getCurrentUser().getLoginResponse();
        return response != null && "1".equals(response.masterDevice);
    }

    /** Fetches the signed-in user's info again, with the phone's verify (bind) state. */
    public void refreshPhoneVerifyState(AuthCallback callback) {
        // Signs in again with the session's authcookie; the callback gets the outcome of that
        // sign-in.
        PassportManager.loginByAuthCookie(PassportSession.getAuthCookie(), callback);
    }

    /**
     * The login answer becomes the signed-in current user; areaCode and account are what the user
     * typed. A third-party sign-in (thirdparty true) keeps no typed account.
     */
    public void onLoginSuccess(UserInfo.LoginResponse response, String areaCode, String account, boolean thirdparty) {
        // A fresh UserInfo replaces the current user, so lastIcon, dbDataVersion and the download
        // count start at their defaults.
        UserInfo user = new UserInfo();
        user.setLoginResponse(response);
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setAreaCode(areaCode);
        user.setUserAccount(thirdparty ? null : account);
        // The bound third-party accounts carry over from the user being replaced.
        user.mBindMap = PassportManager.getCurrentUser().mBindMap;
        PassportManager.setCurrentUser(user);
    }

    /** Completes a successful login answer that carries a further note, then reports success. */
    public void processLoginResponse(UserInfo.LoginResponse response, String areaCode, String account,
                                     boolean thirdparty, Object view, AuthCallback callback) {
        // The current user is set before onSuccess, so the callback already sees the new sign-in.
        onLoginSuccess(response, areaCode, account, thirdparty);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The signed-in user now holds authcookie; an empty one changes nothing. */
    public void updateAuthcookie(String authcookie) {
        // Without a signed-in user there is no login answer to hold the cookie.
        if (authcookie == null || authcookie.length() == 0 || !PassportManager.isLogin()) {
            return;
        }
        // The change reaches the current user only through the setCurrentUser call below.
        UserInfo user = PassportManager.getCurrentUserCopy();
        user.getLoginResponse().authcookie = authcookie;
        PassportManager.setCurrentUser(user);
    }

    /** Lists the accounts of the signed-in user's phone; failures reach onError with code and msg. */
    public void loadMultiAccounts(final MultiAccountContract.ResultCallback callback) {
        HttpRequest2<MultiAccountResult> request = PassportManager.getPassportApi()
                .getMultiAccount(PassportSession.getAuthCookie(), PassportManager.getClientParams().getEnvInfo());
        request.setParser(new MultiAccountParser()).setCallback(new HttpCallback<MultiAccountResult>() {
            @Override
            public void onSuccess(MultiAccountResult result) {
                // A parsed answer without success reports the server's message; code and
                // authcookie stay null.
                if (result != null && result.success) {
                    callback.onAccountsLoaded(result);
                } else {
                    callback.onError(null, result == null ? null : result.message, null);
                }
            }

            @Override
            public void onError(Object error) {
                // No answer at all: code, msg and authcookie are all null.
                callback.onError(null, null, null);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /**
     * Switches to the account of token. The answer's code and msg reach onError together with the
     * new account's authcookie, which the caller exchanges for the sign-in.
     */
    public void loginWithToken(String token, final MultiAccountContract.ResultCallback callback) {
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi()
                .switchAccount(PassportSession.getAuthCookie(), token, PassportManager.getClientParams().getEnvInfo());
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Every answer, success included, goes to onError, and the caller tells them apart
                // by code. optString gives "" for a missing key, but authcookie is null when there
                // is no data object.
                JSONObject data = json.optJSONObject("data");
                callback.onError(json.optString("code"), json.optString("msg"),
                        data == null ? null : data.optString("authcookie"));
            }

            @Override
            public void onError(Object error) {
                // On a transport failure all three are null, unlike an answer, whose code is at
                // least "".
                callback.onError(null, null, null);
            }
        });
        PassportManager.getHttpProxy().send(request);
    }

    /** Switches to the account of token after the phone's SMS code; callback gets the answer. */
    public void loginWithAuthCode(String token, String authCode, String areaCode, String phone, HttpCallback callback) {
        // No parser is set, so the callback gets the raw JSON answer.
        HttpRequest2<JSONObject> request = PassportManager.getPassportApi().verifyLogin(PassportSession.getAuthCookie(),
                token, authCode, areaCode, phone, "1", String.valueOf(RegisterManager.REQUESTTYPE_SELECT_ACCOUNT), PassportManager.getClientParams().getEnvInfo());
        request.setCallback(callback);
        PassportManager.getHttpProxy().send(request);
    }
}
