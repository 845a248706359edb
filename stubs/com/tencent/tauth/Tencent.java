/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. A plain stand-in that
 * lets the code run: there is no QQ client behind it, so a share request ends at once with an
 * error through the listener, as the SDK does when QQ cannot take the request. A sign-in asks the
 * QQ client's agent activity for a result; the answer the caller's activity receives (in a test,
 * the result the test hands it) is read by onActivityResult and given to the sign-in listener:
 * RESULT_OK with the JSON text under "key_response" completes, RESULT_CANCELED cancels, anything
 * else is an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int ERROR_NO_QQ_CLIENT = -6;
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;
    private final QQToken token;
    private IUiListener loginListener;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_QQ_CLIENT, "no QQ client for app " + appId, null));
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        loginListener = listener;
        Intent intent = new Intent().setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity")
                .putExtra("client_id", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            loginListener = null;
            listener.onError(new UiError(ERROR_NO_QQ_CLIENT, "no QQ client for app " + appId, null));
        }
        return 0;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener = loginListener;
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        loginListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(KEY_RESPONSE) == null) {
            listener.onError(new UiError(resultCode, "no answer from QQ", null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "answer is not JSON", e.getMessage()));
            }
        }
        return true;
    }

    /**
     * Reads a QQ answer out of an activity result; without a QQ client there is none to read.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Ignores all four arguments and never calls the listener, unlike the SDK, which hands a
        // QQ result to the listener and returns true when it took one.
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void releaseResource() {
        loginListener = null;
    }
}
