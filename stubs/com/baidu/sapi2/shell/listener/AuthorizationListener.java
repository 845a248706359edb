/*
 * STAND-IN, not part of the app: plays the Baidu sign-in web SDK (com.baidu.sapi2), which no
 * registry serves. The sign-in listener SapiWebView answers.
 */
package com.baidu.sapi2.shell.listener;

import android.content.Intent;

import com.baidu.sapi2.SapiAccount;

import org.json.JSONObject;

public abstract class AuthorizationListener {
    public abstract void onStart();

    public abstract void onSuccess(SapiAccount account, JSONObject result, String loginText);

    public abstract void onFailure(int code, Intent data, String message);
}
