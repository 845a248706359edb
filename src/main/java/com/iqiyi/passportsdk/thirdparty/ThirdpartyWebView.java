package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import java.util.HashMap;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.model.SNSBindInfo;
import com.iqiyi.passportsdk.register.AuthCallback;

/**
 * Third-party sign-in and binding on the passport's web pages (for a third party whose app is not
 * used): the page of the account type runs the third party's authorization and ends on the result
 * page. A sign-in ends with the new session's authcookie, with which the user is signed in.
 */
public class ThirdpartyWebView extends EzWebView {

    /**
     * The sign-in page gets source, isapp, agenttype and device_id from page().
     */
    private static final String LOGIN_PAGE = "https://passport.iqiyi.com/apis/thirdparty/mobile_login.action";
    /**
     * The bind page also gets the session's authcookie.
     */
    private static final String BIND_PAGE = "https://passport.iqiyi.com/apis/thirdparty/mobile_bind.action";

    private ThirdpartyLoginCallback loginCallback;
    private ThirdpartyBindCallback bindCallback;
    /**
     * Set by startThirdpartyBind so that onResult can key the new binding by it. It stays 0 until
     * a bind has started.
     */
    private int bindType;

    public ThirdpartyWebView(Context context) {
        super(context);
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThirdpartyLoginCallback(ThirdpartyLoginCallback callback) {
        this.loginCallback = callback;
    }

    public void setThirdpartyBindCallback(ThirdpartyBindCallback callback) {
        this.bindCallback = callback;
    }

    /** Opens the sign-in page of the third party of loginType. */
    public void startThirdpartyLogin(int loginType) {
        loadUrl(page(LOGIN_PAGE, loginType).build().toString());
    }

    /** Opens the page that binds the third party of bindType to the signed-in account. */
    public void startThirdpartyBind(int bindType) {
        // Stored before loading, since the outcome arrives later through onResult.
        this.bindType = bindType;
        loadUrl(page(BIND_PAGE, bindType).appendQueryParameter("authcookie", PassportSession.getAuthCookie())
                .build().toString());
        if (bindCallback != null) {
            bindCallback.onBindStart();
        }
    }

    private static Uri.Builder page(String url, int type) {
        // E.g. type 4 gives ?source=4&isapp=1&agenttype=...&device_id=... on the base address.
        return Uri.parse(url).buildUpon().appendQueryParameter("source", String.valueOf(type))
                .appendQueryParameter("isapp", "1")
                .appendQueryParameter("agenttype", PassportManager.getClientParams().getAgentType())
                .appendQueryParameter("device_id", PassportManager.getClientParams().getDeviceId());
    }

    @Override
    protected void onResult(Uri result) {
        String code = result.getQueryParameter("code");
        boolean ok = "A00000".equals(code);
        // With both callbacks set, the bind outcome is reported first, and the same result then
        // goes on to the sign-in path.
        if (bindCallback != null) {
            if (ok) {
                // the signed-in user's bindings, as the bind list and the unbind read them
                SNSBindInfo info = new SNSBindInfo();
                info.setSnsType(bindType);
                info.setOuid(result.getQueryParameter("ouid"));
                info.setOuname(result.getQueryParameter("ouname"));
                // The map is created on the first bind. It is keyed by the type as a string, e.g.
                // "4", so a new bind of the same type replaces the old entry.
                if (PassportManager.getCurrentUser().mBindMap == null) {
                    PassportManager.getCurrentUser().mBindMap = new HashMap<String, SNSBindInfo>();
                }
                PassportManager.getCurrentUser().mBindMap.put(String.valueOf(bindType), info);
                bindCallback.onBindSuccess();
            } else {
                bindCallback.onBindFail();
            }
        }
        if (loginCallback == null) {
            return;
        }
        // The server's code and msg are passed on; code is null when the result page carries none.
        if (!ok) {
            loginCallback.onCodeFailure(code, result.getQueryParameter("msg"));
            return;
        }
        // onStart comes before the sign-in request. Exactly one of onSuccess, onCodeFailure or
        // onFailure follows it.
        loginCallback.onStart();
        PassportManager.loginByAuthCookie(result.getQueryParameter("authcookie"), new AuthCallback() {
            @Override
            public void onSuccess() {
                loginCallback.onSuccess();
            }

            @Override
            public void onFailed(String failCode, String failMsg) {
                loginCallback.onCodeFailure(failCode, failMsg);
            }

            @Override
            public void onCancel() {
                loginCallback.onFailure();
            }
        });
    }
}
