/*
 * Drives the host's SSO login through a process-wide singleton and reports outcomes as integer
 * states on a LoginStateCallback. loginWithAuthCookie first signs in with an auth cookie and then
 * continues into loginWithContext. Both loginWithContext and customLogin fetch a temporary
 * credential through ThirdpartyRequests.getAuthUrl and pass it to the client's account ops. The
 * callback field is shared across these calls: it is replaced on each login attempt, read by the
 * asynchronous replies and by onActivityResult, and so always points at the latest caller.
 * wrapCallback adapts a ModuleCallback by forwarding every state to its onError.
 */
package com.iqiyi.passportsdk.thirdparty.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyRequests;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.StringUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 适配切换Sso回调
 */
public class CustomLoginManager {
    /**
     * Request codes expected back in onActivityResult; any other request code is ignored there.
     */
    public static final int REQUEST_LOGIN = 2015;
    public static final int REQUEST_BIND = 2016;

    private static CustomLoginManager instance;
    /**
     * Set by loginWithContext and customLogin before their requests start, and read later by their
     * replies and by onActivityResult, so a newer call redirects the results of an older one.
     */
    private LoginStateCallback callback;
    /**
     * Held weakly so the manager, which lives as long as the process, does not keep the caller's
     * Context alive; it is handed on to the account ops still wrapped.
     */
    private WeakReference<Context> contextRef;

    /**
     * Lazily created under the class lock, so the host's SSO set-up (refresh) runs once per process.
     */
    public static synchronized CustomLoginManager getInstance() {
        if (instance == null) {
            instance = new CustomLoginManager();
        }

        return instance;
    }

    private CustomLoginManager() {
        PassportManager.getClient().getAccountOps().refresh();
    }

    /**
     * Does nothing until a login call has set the callback. RESULT_OK registers the callback with
     * account ops for later login-state changes. Otherwise a state is sent right away: 103 or 104
     * for the bind request, and 105 or 106 for the login request, depending on whether the result
     * was cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (callback != null) {
            if (requestCode == REQUEST_BIND) {
                if (resultCode == Activity.RESULT_OK) {
                    PassportManager.getClient().getAccountOps().addLoginStateCallback(callback);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onState(103);
                } else {
                    callback.onState(104);
                }
            } else if (requestCode == REQUEST_LOGIN) {
                if (resultCode == Activity.RESULT_OK) {
                    PassportManager.getClient().getAccountOps().addLoginStateCallback(callback);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onState(105);
                } else {
                    callback.onState(106);
                }
            }
        }
    }

    /**
     * 适配切换，先用authcookie登录
     *
     * @param authCookie 参数
     * @param context    参数
     * @param callback   回调
     */
    public void loginWithAuthCookie(String authCookie, final Context context, final LoginStateCallback callback) {
        // The current user is fetched through the module bus with bean 101, the same lookup
        // loginWithContext makes.
        ModuleCommunication<PassportExBean> moduleCommunication = ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(101);
        UserInfo userInfo = (UserInfo) moduleCommunication.getDataFromModule(bean);

        // A passed-in cookie takes priority; the stored login response's cookie is used only when
        // the argument is null or empty.
        if (TextUtils.isEmpty(authCookie) && userInfo.getLoginResponse() != null) {
            authCookie = userInfo.getLoginResponse().authcookie;
        }

        // Every failure on this path, whether from the missing-cookie check or from the cookie
        // login's onFailed or onCancel, reports the same state 100.
        if (TextUtils.isEmpty(authCookie)) {
            callback.onState(100);
            return;
        }

        /**
         * 使用Pb登录
         */
        final String finalAuthCookie = authCookie;
        PassportManager.loginByAuthCookie(finalAuthCookie, new AuthCallback() {
            @Override
            public void onSuccess() {
                // On a successful cookie login the flow continues with no Bundle, so the client
                // receives null for it.
                loginWithContext(context, null, callback);
            }

            @Override
            public void onFailed(String code, String failMsg) {
                callback.onState(100);
            }

            @Override
            public void onCancel() {
                callback.onState(100);
            }
        });
    }

    public void loginWithContext(final Context s, final Bundle bundle, final LoginStateCallback callback) {
        ModuleCommunication<PassportExBean> moduleCommunication = ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(101);
        UserInfo userInfo = (UserInfo) moduleCommunication.getDataFromModule(bean);

        // A stored login response with a non-empty auth cookie is required before anything else
        // runs; without one the callback gets 100 and no fields change.
        if (userInfo.getLoginResponse() == null || TextUtils.isEmpty(userInfo.getLoginResponse().authcookie)) {
            callback.onState(100);
            return;
        }

        // The context and callback are stored before the request is sent so that the reply and
        // onActivityResult can reach them.
        contextRef = new WeakReference<>(s);
        this.callback = callback;
        /**
         * 获取临时凭证
         */
        ThirdpartyRequests.getAuthUrl(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                handleAuthRequest(data);
            }

            @Override
            public void onError(Object errorMsg) {
                // A failed credential request reports 101 to the stored callback field, which may
                // by now belong to a later caller.
                CustomLoginManager.this.callback.onState(101);
            }

            void handleAuthRequest(JSONObject data) {
                String access_token = data.optString("access_token");
                String phone = data.optString("phone");
                ModuleCommunication<PassportExBean> moduleCommunication = ModuleManager.getInstance().getPassportModule();
                PassportExBean bean = PassportExBean.obtain(101);
                // The user is looked up again inside the reply because the login state may have
                // changed while the request was in flight; a missing response gives 100.
                UserInfo userInfo = (UserInfo) moduleCommunication.getDataFromModule(bean);
                if (userInfo.getLoginResponse() == null) {
                    CustomLoginManager.this.callback.onState(100);
                    return;
                }
                String uid = userInfo.getLoginResponse().getUserId();

                // The literal text "null" is replaced with an empty string, so the client gets an
                // empty access token or phone rather than that text. Empty values are still passed
                // on here, unlike in customLogin.
                if (access_token.equals("null")) {
                    access_token = "";
                }

                if (phone.equals("null")) {
                    phone = "";
                }
                PassportManager.getClient().getAccountOps().loginWithContext(access_token, uid, phone,
                        bundle, contextRef, CustomLoginManager.this.callback);
            }
        });
    }

    /**
     * 适配切换登录 不带Pb登录的SSO弹窗出口
     * @param bundle   参数
     * @param callback 接口回调
     */
    public void customLogin(final Bundle bundle, final LoginStateCallback callback) {
        // Only a logged-in user may continue; otherwise state 100 is reported and the callback
        // field is left unchanged.
        if (!PassportManager.isLogin()) {
            LogBuffer.log("bcustomLogin", "FailureState.QIYILOGIN");
            callback.onState(100);
            return;
        }

        this.callback = callback;
        LogBuffer.logFormat("bcustomLogin", "bundle:%s", String.valueOf(bundle));
        /**
         * 获取临时凭证
         */
        ThirdpartyRequests.getAuthUrl(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                handleAuthRequest(data);
            }

            @Override
            public void onError(Object errorMsg) {
                LogBuffer.logFormat("bcustomLogin", "onFailed,o:%s", String.valueOf(errorMsg));
                CustomLoginManager.this.callback.onState(101);
            }

            void handleAuthRequest(JSONObject data) {
                // only the keys are logged, the token and phone stay out of the log
                LogBuffer.logFormat("bcustomLogin", "json:%s", String.valueOf(data.names()));
                String access_token = data.optString("access_token");
                String phone = data.optString("phone");

                // Both values must be non-empty; if either is missing, the reply is treated as an
                // error, which logs and reports 101.
                if (StringUtils.isEmpty(access_token) || StringUtils.isEmpty(phone)) {
                    onError("null");
                    return;
                }
                // Unlike loginWithContext, no uid or context is passed; only the token, phone and
                // bundle go to the client.
                PassportManager.getClient().getAccountOps().loginWithBundle(access_token, phone, bundle,
                        CustomLoginManager.this.callback);
            }
        });
    }

    /**
     * 封装接口
     *
     * @param callback 第三方接口
     * @return 回调
     */
    public static LoginStateCallback wrapCallback(final ModuleCallback callback) {
        // Every state, including the ones from RESULT_OK paths reported later by account ops, is
        // logged and forwarded to the ModuleCallback's onError, which never gets an onSuccess
        // call.
        return new LoginStateCallback() {
            @Override
            public void onState(int state) {
                LogBuffer.logFormat("bcustomLogin", "onFailure,state:%s", state);
                callback.onError(state);
            }
        };
    }
}
