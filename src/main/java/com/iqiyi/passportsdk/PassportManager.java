package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.api.BasecoreProxy;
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.context.ContextHelper;

/**
 * The passport SDK's entry: the collaborators of its PassportConfig (HTTP proxy, client
 * parameters, preference store, host), the endpoint tables, and the signed-in user. Until a host
 * sets its own config the SDK runs on the app's network stack, the device's parameters and the
 * app's preferences.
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

    /** The host's hooks and page look, handed over by the app at start; the other parts stay as they are. */
    public static void setHost(PassportHost client, UiConfig uiconfig) {
        PassportConfig current = config();
        config = new PassportConfig.Builder().setHttpProxy(current.httpProxy).setGetter(current.getter)
                .setCache(current.cache).setBasecore(current.basecore).setClient(client).setUiconfig(uiconfig).build();
    }

    public static HttpProxy getHttpProxy() {
        return config().httpProxy;
    }

    public static <T> T createApi(Class<T> api) {
        return ApiProxy.create(api);
    }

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

    public static Context getApplicationContext() {
        return ContextHelper.context != null ? ContextHelper.context : ContextHelper.appContext;
    }

    public static boolean isLogin() {
        return currentUser.getUserStatus() == UserInfo.USER_STATUS.LOGIN && currentUser.getLoginResponse() != null;
    }

    /** The signed-in user itself (a signed-out user when nobody is signed in). */
    public static UserInfo getCurrentUser() {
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
        copy.mBindMap = user.mBindMap;
        if (user.getLoginResponse() != null) {
            copy.setLoginResponse(copyOf(user.getLoginResponse()));
        }
        return copy;
    }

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

    /** Makes user the current user; a signed-in user is remembered as the last user. */
    public static void setCurrentUser(UserInfo user) {
        currentUser = user == null ? new UserInfo() : user;
        if (isLogin()) {
            PassportSession.saveLastUser(currentUser);
        }
    }

    /**
     * Signs in with an authcookie: the user's info is fetched with it, and on success that user
     * becomes the current user. A refused cookie gives onFailed with the server's code, a
     * transport failure onCancel.
     */
    public static void loginByAuthCookie(final String authcookie, final AuthCallback callback) {
        HttpRequest2<UserInfo.LoginResponse> request = getPassportApi().getUserInfo(authcookie, 1, null, null, 1,
                "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip", null, null);
        request.setParser(new LoginResponseParser(LoginResponseParser.ACTION_LOGIN))
                .setCallback(new HttpCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse response) {
                        if (response != null && "A00000".equals(response.code)) {
                            if (response.authcookie == null || response.authcookie.length() == 0) {
                                response.authcookie = authcookie;
                            }
                            LoginManager.getInstance().onLoginSuccess(response, response.userAreaCode, response.userPhone, false);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onFailed(response == null ? null : response.code, response == null ? null : response.msg);
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
        getHttpProxy().send(request);
    }

    /**
     * Signs the current user out: the server is told to end the session (the answer is not
     * awaited) and the current user becomes a signed-out user.
     */
    public static void logout() {
        if (isLogin()) {
            HttpRequest2<JSONObject> request = getPassportApi().logout(PassportSession.getAuthCookie());
            getHttpProxy().send(request);
        }
        currentUser = new UserInfo();
    }
}
