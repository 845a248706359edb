/*
 * STAND-IN, not part of the app: plays the Baidu sign-in web SDK (com.baidu.sapi2), which no
 * registry serves. A plain WebView that loads no Baidu page: loadLogin and loadIqiyiBindServer
 * tell the listener the flow started, and the outcome comes only from what is handed to it,
 * through onAuthorizedResult (an Intent with RESULT_OK is a sign-in, any other result a failure)
 * or through deliverSuccess / deliverFailure. A sign-in then ends the flow (OnFinishCallback).
 */
package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class SapiWebView extends WebView {

    public interface OnBackCallback {
        boolean onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    private AuthorizationListener authorizationListener;
    private OnBackCallback onBackCallback;
    private OnFinishCallback onFinishCallback;
    private View noNetworkView;
    private View timeoutView;
    private ProgressBar progressBar;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        this.authorizationListener = listener;
    }

    public void setOnBackCallback(OnBackCallback callback) {
        this.onBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        this.onFinishCallback = callback;
    }

    /**
     * These views and the progress bar are only stored and never shown, unlike the Baidu SDK,
     * which shows them on lost network, on timeout and while loading.
     */
    public void setNoNetworkView(View view) {
        this.noNetworkView = view;
    }

    public void setTimeoutView(View view) {
        this.timeoutView = view;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void loadLogin(int type) {
        if (authorizationListener != null) {
            authorizationListener.onStart();
        }
    }

    public void loadIqiyiBindServer(String nextUrl) {
        if (authorizationListener != null) {
            authorizationListener.onStart();
        }
    }

    public void loadUrl(String url, Map<String, String> headers, List<NameValuePair> params) {
        Uri.Builder builder = Uri.parse(url == null ? "" : url).buildUpon();
        if (params != null) {
            for (NameValuePair pair : params) {
                builder.appendQueryParameter(pair.getName(), pair.getValue());
            }
        }
        if (headers != null) {
            loadUrl(builder.build().toString(), headers);
        } else {
            loadUrl(builder.build().toString());
        }
    }

    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            deliverSuccess(new SapiAccount(), null, data == null ? null : data.getStringExtra("loginText"));
        } else {
            deliverFailure(resultCode, data, data == null ? null : data.getStringExtra("message"));
        }
    }

    public void deliverSuccess(SapiAccount account, JSONObject result, String loginText) {
        if (authorizationListener != null) {
            authorizationListener.onSuccess(account, result, loginText);
        }
        if (onFinishCallback != null) {
            onFinishCallback.onFinish();
        }
    }

    public void deliverFailure(int code, Intent data, String message) {
        if (authorizationListener != null) {
            authorizationListener.onFailure(code, data, message);
        }
    }
}
