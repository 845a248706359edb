package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.api.BasecoreProxy;
import com.iqiyi.passportsdk.api.PassportCache;
import com.iqiyi.passportsdk.api.PassportConfig;
import com.iqiyi.passportsdk.api.PassportGetter;
import com.iqiyi.passportsdk.api.PassportHost;
import com.iqiyi.passportsdk.api.UiConfig;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpProxy;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.api2.PassportApi;
import com.iqiyi.passportsdk.http.ApiProxy;
import com.iqiyi.passportsdk.http.ParamsHelper;
import com.iqiyi.passportsdk.http.PassportHttpProxy;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.ValidationView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.context.ContextHelper;

/**
 * The passport SDK's entry: the collaborators of its PassportConfig (HTTP proxy, client
 * parameters, preference store, host, look, user store), the endpoint tables, and the signed-in
 * user. Until a host sets its own config the SDK runs on the app's network stack, the device's
 * parameters and the app's preferences. Every change of the signed-in user is kept in the host's
 * user store and reaches the user trackers.
 */
public class PassportManager {

    private static final PassportManager INSTANCE = new PassportManager();

    private static volatile PassportConfig config;
    private static volatile PassportApi passportApi;
    private static volatile UserInfo currentUser = new UserInfo();

    public static PassportManager getInstance() {
        return INSTANCE;
    }

    private PassportManager() {
    }

    /**
     * Sets the base parameters every request marked for them carries: agent type, device id,
     * ptid, platform and the Qiyi id.
     */
    public void init() {
        // Reads the config in force now, so a host that calls init before setConfig gets its base
        // parameters from the default ClientParams. The LinkedHashMap keeps the parameters in this
        // order.
        PassportGetter params = getClientParams();
        Map<String, String> base = new LinkedHashMap<>();
        base.put("agenttype", params.getAgentType());
        base.put("device_id", params.getDeviceId());
        base.put("ptid", params.getPtid());
        base.put("QC005", params.getQyidV2());
        base.put("p1", params.getPlatformCode());
        ParamsHelper.setBaseParams(base);
    }

    private static PassportConfig config() {
        // Double-checked: config is volatile, so a thread that sees it non-null sees it fully
        // built. A host config set later replaces this default for every later call.
        if (config == null) {
            synchronized (PassportManager.class) {
                if (config == null) {
                    config = new PassportConfig.Builder()
                            .setHttpProxy(new PassportHttpProxy())
                            .setGetter(new ClientParams())
                            .setBasecore(new PreferenceStore())
                            .build();
                }
            }
        }
        return config;
    }

    /**
     * The host's config, set once at start; the user its store kept becomes the current user, so
     * that the user signed in before a restart is signed in again.
     */
    public static void setConfig(PassportConfig passportConfig) {
        // passportConfig must not be null, and its store's queryUserInfo must not return null. The
        // stored user is taken without setCurrentUser, so it isn't written back, isn't remembered
        // as the last user and isn't sent to the trackers.
        config = passportConfig;
        if (passportConfig.cache != null) {
            UserInfo stored = passportConfig.cache.queryUserInfo();
            UserInfo.LoginResponse response = stored.getLoginResponse();
            // the store keeps the authcookie as the login cookie (cookie_qencry)
            if (response != null && (response.authcookie == null || response.authcookie.length() == 0)) {
                // setCurrentUser does the reverse, so a cookie kept in either field survives a
                // restart. For example, authcookie "" and cookieQencry "c1" load as authcookie
                // "c1".
                response.authcookie = response.cookieQencry;
            }
            currentUser = stored;
        }
    }

    public static HttpProxy getHttpProxy() {
        return config().httpProxy;
    }

    public static <T> T createApi(Class<T> api) {
        return ApiProxy.create(api);
    }

    /**
     * Built on first use and then reused by every request.
     */
    public static PassportApi getPassportApi() {
        if (passportApi == null) {
            passportApi = createApi(PassportApi.class);
        }
        return passportApi;
    }

    public static PassportGetter getClientParams() {
        return config().getter;
    }

    /** The host's hooks; null while no host has set them. */
    public static PassportHost getClient() {
        return config().client;
    }

    public static BasecoreProxy getPreferenceStore() {
        return config().basecore;
    }

    /** The host's colours, logo and feature switches for the account pages. */
    public static UiConfig getUiConfig() {
        return config().uiconfig;
    }

    public static Context getApplicationContext() {
        // Falls back to appContext while context is null.
        return ContextHelper.context != null ? ContextHelper.context : ContextHelper.appContext;
    }

    public static boolean isLogin() {
        // Both are needed: a user marked LOGIN without a login response counts as signed out, and
        // PassportSession then gives "".
        return currentUser.getUserStatus() == UserInfo.USER_STATUS.LOGIN && currentUser.getLoginResponse() != null;
    }

    /** The signed-in user itself (a signed-out user when nobody is signed in). */
    public static UserInfo getCurrentUser() {
        // This is the shared object. Changing it changes the current user without storing it or
        // telling the trackers; getCurrentUserCopy and setCurrentUser exist for that.
        return currentUser;
    }

    /** A copy of the signed-in user that may be changed and then published with setCurrentUser. */
    public static UserInfo getCurrentUserCopy() {
        UserInfo copy = new UserInfo();
        UserInfo user = currentUser;
        copy.setUserStatus(user.getUserStatus());
        copy.setUserAccount(user.getUserAccount());
        copy.setLastIcon(user.getLastIcon());
        copy.setAreaCode(user.getAreaCode());
        copy.setDbDataVersion(user.getDbDataVersion());
        copy.setCurrentDayDownloadCount(user.getCurrentDayDownloadCount());
        // mBindMap is shared, not copied, so a change to the map shows in the current user too.
        copy.mBindMap = user.mBindMap;
        if (user.getLoginResponse() != null) {
            copy.setLoginResponse(copyOf(user.getLoginResponse()));
        }
        return copy;
    }

    /**
     * Copies every public instance field, inherited ones included, by reference. Non-public fields
     * keep the values a new LoginResponse has, and nested objects stay shared.
     */
    private static UserInfo.LoginResponse copyOf(UserInfo.LoginResponse response) {
        UserInfo.LoginResponse copy = new UserInfo.LoginResponse();
        for (Field field : UserInfo.LoginResponse.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    field.set(copy, field.get(response));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return copy;
    }

    /**
     * Makes user the current user; a signed-in user is remembered as the last user. The change is
     * kept in the host's user store and reaches the user trackers.
     */
    public static void setCurrentUser(UserInfo user) {
        // Taken before the swap so the trackers get both users.
        UserInfo lastUser = currentUser;
        currentUser = user == null ? new UserInfo() : user;
        // Must follow the assignment: isLogin reads currentUser, and it guarantees that the login
        // response saveLastUser reads is there.
        if (isLogin()) {
            PassportSession.saveLastUser(currentUser);
        }
        PassportCache cache = config().cache;
        if (cache != null) {
            UserInfo.LoginResponse response = currentUser.getLoginResponse();
            // The store keeps the cookie in cookieQencry, so an empty one is filled from
            // authcookie. This changes the caller's response object.
            if (response != null && (response.cookieQencry == null || response.cookieQencry.length() == 0)) {
                response.cookieQencry = response.authcookie;
            }
            cache.insertUserInfo(currentUser);
        }
        // Last, so the trackers see a user that is already stored.
        PassportModule.getInstance().notifyUserChanged(currentUser, lastUser);
    }

    /**
     * Signs in with an authcookie: the user's info is fetched with it, and on success that user
     * becomes the current user. A refused cookie gives onFailed with the server's code, a
     * transport failure onCancel.
     */
    public static void loginByAuthCookie(String authcookie, AuthCallback callback) {
        // onlyIfCurrent is false, so the answer is applied even if the user changed while it was
        // on its way.
        fetchUserInfo(authcookie, null, null, false, callback);
    }

    /** As loginByAuthCookie/2, for the user who typed areaCode and account (a phone) to sign in. */
    public static void loginByAuthCookie(String areaCode, String account, String authcookie, AuthCallback callback) {
        fetchUserInfo(authcookie, areaCode, account, false, callback);
    }

    /**
     * Fetches the info of the user of authcookie. With onlyIfCurrent (a refresh), an answer that
     * arrives once the current user no longer holds authcookie (signed out or changed meanwhile)
     * changes nothing and gives onCancel.
     */
    static void fetchUserInfo(final String authcookie, final String areaCode, final String account,
                              final boolean onlyIfCurrent, final AuthCallback callback) {
        HttpRequest2<UserInfo.LoginResponse> request = getPassportApi().getUserInfo(authcookie, 1, null, null, 1,
                "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip", null, null);
        request.setParser(new LoginResponseParser(LoginResponseParser.ACTION_LOGIN))
                .setCallback(new HttpCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse response) {
                        // getAuthCookie is "" when signed out, so a signed-out user never matches.
                        // Any parsed answer, failing ones included, is dropped here, so
                        // PassportSync never signs out a user other than the one it asked about.
                        if (onlyIfCurrent && !authcookie.equals(PassportSession.getAuthCookie())) {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        } else if (response != null && "A00000".equals(response.code)) {
                            // The answer may leave the cookie out; the one asked with is kept.
                            if (response.authcookie == null || response.authcookie.length() == 0) {
                                response.authcookie = authcookie;
                            }
                            // The area code and account typed by the user win over the ones in the
                            // answer.
                            LoginManager.getInstance().onLoginSuccess(response,
                                    areaCode == null ? response.areaCode : areaCode,
                                    account == null ? response.phone : account, false);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            // Both are null when no answer could be parsed.
                            callback.onFailed(response == null ? null : response.code, response == null ? null : response.msg);
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        if (callback != null) {
                            // Not onFailed: PassportSync signs out only on onFailed, so a network
                            // failure leaves the session as it was.
                            callback.onCancel();
                        }
                    }
                });
        getHttpProxy().send(request);
    }

    /**
     * Checks the SMS code sent to the phone for the sign-in of requestType. The server's authcookie
     * for the phone's user goes to view.setFieldState with whether the user is new, for the
     * sign-in with loginByAuthCookie; a refusal to view.showError as "code#message", a transport
     * failure to view.clearInput.
     */
    public static void loginBySmsCode(int requestType, String areaCode, String phone, String authCode,
                                      final ValidationView view) {
        HttpRequest2<JSONObject> request = getPassportApi().loginByCellphoneAuthCode(areaCode, phone, authCode,
                requestType, 1, null, null, getClientParams().getEnvInfo());
        request.setCallback(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // A success code without a data object counts as a refusal. optString gives "" for
                // absent keys, so an answer with neither code nor msg shows "#".
                if ("A00000".equals(json.optString("code")) && data != null) {
                    view.setFieldState(data.optString("authcookie"), data.optBoolean("isNewUser"));
                } else {
                    view.showError(json.optString("code") + "#" + json.optString("msg"));
                }
            }

            @Override
            public void onError(Object error) {
                view.clearInput();
            }
        });
        getHttpProxy().send(request);
    }

    /**
     * Signs the current user out: the server is told to end the session (the answer is not
     * awaited) and the current user becomes a signed-out user.
     */
    public static void logout() {
        logout(true, UserInfo.USER_STATUS.LOGOUT);
    }

    /**
     * Signs the current user out; tellServer says whether the server is told to end the session,
     * status is the signed-out user's status (LOGOUT_LOGOUT for a closed account). The signed-out
     * user keeps the typed account and area code, which the re-login pages offer.
     */
    public static void logout(boolean tellServer, UserInfo.USER_STATUS status) {
        // The request is built before setCurrentUser, while getAuthCookie still returns the
        // session's cookie; afterwards it returns "".
        if (tellServer && isLogin()) {
            HttpRequest2<JSONObject> request = getPassportApi().logout(PassportSession.getAuthCookie());
            getHttpProxy().send(request);
        }
        // Everything but status, account and area code is dropped, the login response included.
        UserInfo user = new UserInfo();
        user.setUserStatus(status);
        user.setUserAccount(currentUser.getUserAccount());
        user.setAreaCode(currentUser.getAreaCode());
        setCurrentUser(user);
    }
}
