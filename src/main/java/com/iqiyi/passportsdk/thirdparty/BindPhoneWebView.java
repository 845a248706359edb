package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.net.Uri;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.AuthCallback;

/**
 * The passport's web page that binds a phone to the account, or verifies this device when the
 * server asks for it in a sign-in (the flow's verify token goes along). A sign-in that the page
 * completes ends with the session's authcookie, with which the user is signed in.
 */
public class BindPhoneWebView extends EzWebView {

    /**
     * Base address; setUpWebView adds the agent type, the device id and either the authcookie or
     * the verify token to its query.
     */
    private static final String PAGE = "https://passport.iqiyi.com/pages/secure/bind_phone.action";

    public interface BindResultListener {
        void onBindResult(boolean isSuccess);
    }

    private BindResultListener listener;

    public BindPhoneWebView(Context context) {
        super(context);
    }

    public void setBindResultListener(BindResultListener listener) {
        this.listener = listener;
    }

    /** Opens the page for the signed-in account or the pending sign-in. */
    public void setUpWebView() {
        Uri.Builder page = Uri.parse(PAGE).buildUpon()
                .appendQueryParameter("agenttype", PassportManager.getClientParams().getAgentType())
                .appendQueryParameter("device_id", PassportManager.getClientParams().getDeviceId());
        // A signed-in account goes by its authcookie, a pending sign-in by its verify token; with
        // neither, the page gets only the agent type and device id.
        if (PassportManager.isLogin()) {
            page.appendQueryParameter("authcookie", PassportSession.getAuthCookie());
        } else if (LoginFlow.getInstance().getVerifyToken() != null) {
            page.appendQueryParameter("token", LoginFlow.getInstance().getVerifyToken());
        }
        loadUrl(page.build().toString());
    }

    @Override
    protected void onResult(Uri result) {
        // Any other code, or no code at all, counts as a failure.
        if (!"A00000".equals(result.getQueryParameter("code"))) {
            report(false);
            return;
        }
        String authcookie = result.getQueryParameter("authcookie");
        // Already signed in, or no authcookie came back: the outcome is success without a new
        // sign-in.
        if (PassportManager.isLogin() || authcookie == null || authcookie.length() == 0) {
            report(true);
            return;
        }
        // The listener hears only after this sign-in ends; a cancel counts as a failure.
        PassportManager.loginByAuthCookie(authcookie, new AuthCallback() {
            @Override
            public void onSuccess() {
                report(true);
            }

            @Override
            public void onFailed(String failCode, String failMsg) {
                report(false);
            }

            @Override
            public void onCancel() {
                report(false);
            }
        });
    }

    private void report(boolean success) {
        // With no listener set, the outcome is dropped.
        if (listener != null) {
            listener.onBindResult(success);
        }
    }
}
