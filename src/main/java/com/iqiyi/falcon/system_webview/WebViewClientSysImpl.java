/*
 * Adapts the platform WebViewClient callbacks to a Falcon WebViewClient. Every override ignores
 * the platform WebView argument and forwards to mFalconClient, passing mFalconWebview instead, so
 * the Falcon client only ever sees the Falcon view. Platform request, error, SSL,
 * client-certificate and auth objects are wrapped in SysProxy objects on the way in. Falcon
 * WebResourceResponse results are converted back with toSysType on the way out. Both fields are
 * fixed at construction, and the class keeps no other state.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

class WebViewClientSysImpl extends WebViewClient{

    /**
     * Receives every forwarded callback; no method checks it for null, so a null client makes each
     * callback throw NullPointerException.
     */
    private final com.iqiyi.falcon.webkit.WebViewClient mFalconClient;
    /**
     * Passed in place of the platform view in every callback, so the client can compare the view
     * against its own Falcon WebView instances.
     */
    private final com.iqiyi.falcon.webkit.WebView mFalconWebview;

    /**
     * The view comes first and the client second, the reverse of the field order.
     */
    public WebViewClientSysImpl(com.iqiyi.falcon.webkit.WebView realWebview , com.iqiyi.falcon.webkit.WebViewClient client){
        this.mFalconClient = client;
        this.mFalconWebview = realWebview;
    }

    @Override
    public void onReceivedLoginRequest(android.webkit.WebView webView, String realm, String account, String args) {
        mFalconClient.onReceivedLoginRequest(mFalconWebview, realm, account, args);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        // The boolean goes straight back to the platform, where true means the app handles the URL
        // and the WebView does not load it.
        return mFalconClient.shouldOverrideUrlLoading(mFalconWebview,url);
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        mFalconClient.onPageStarted(mFalconWebview,url,favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        mFalconClient.onPageFinished(mFalconWebview,url);
    }

    @Override
    public void onLoadResource(android.webkit.WebView view, String url) {
        mFalconClient.onLoadResource(mFalconWebview,url);
    }

    @Override
    public void onPageCommitVisible(android.webkit.WebView view, String url) {
        mFalconClient.onPageCommitVisible(mFalconWebview,url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        com.iqiyi.falcon.webkit.WebResourceResponse falconType = mFalconClient.shouldInterceptRequest(mFalconWebview,url);
        // A null from the Falcon client stays null, so the WebView loads the resource itself; a
        // non-null response is converted to the platform type with toSysType.
        return  (falconType != null) ? falconType.toSysType() : null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
        // API 21 overload: the platform request is wrapped before it reaches the Falcon client,
        // and the result is converted the same way as in the URL-only overload.
        com.iqiyi.falcon.webkit.WebResourceResponse falconType =  mFalconClient.shouldInterceptRequest(mFalconWebview,new WebResourceRequestSysProxy(request));
        return (falconType != null) ? falconType.toSysType() : null;
    }

    @Override
    public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
        mFalconClient.onTooManyRedirects(mFalconWebview,cancelMsg,continueMsg);
    }

    /**
     * Legacy error callback with an integer code, forwarded with the arguments unchanged.
     */
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl){
        mFalconClient.onReceivedError(mFalconWebview,errorCode,description,failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
        // API 23 error callback: both the request and the error are wrapped, so the Falcon client
        // never touches the platform types directly.
        mFalconClient.onReceivedError(mFalconWebview,new WebResourceRequestSysProxy(request),new WebResourceErrorSysProxy(error));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Here the response travels the other way: a Falcon WebResourceResponse is constructed
        // around the platform error response, rather than converted with toSysType.
        mFalconClient.onReceivedHttpError(mFalconWebview,new WebResourceRequestSysProxy(request),new com.iqiyi.falcon.webkit.WebResourceResponse(errorResponse));
    }

    @Override
    public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
        mFalconClient.onFormResubmission(mFalconWebview,dontResend,resend);
    }

    @Override
    public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        mFalconClient.doUpdateVisitedHistory(mFalconWebview, url, isReload);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        // Only the handler is wrapped; the SslError is passed through as the platform type.
        mFalconClient.onReceivedSslError(mFalconWebview,new SslErrorHandlerSysProxy(handler), error);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(android.webkit.WebView view, ClientCertRequest request) {
        // The certificate request is wrapped so the Falcon client answers it through the proxy.
        mFalconClient.onReceivedClientCertRequest(mFalconWebview, new ClientCertRequestSysProxy(request));
    }

    @Override
    public void onReceivedHttpAuthRequest(android.webkit.WebView view, HttpAuthHandler handler, String host, String realm) {
        mFalconClient.onReceivedHttpAuthRequest(mFalconWebview, new HttpAuthHandlerSysProxy(handler), host, realm);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
        // The boolean goes back unchanged; true tells the WebView not to handle the key itself.
        return mFalconClient.shouldOverrideKeyEvent(mFalconWebview, event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
        mFalconClient.onUnhandledKeyEvent(mFalconWebview, event);
    }

    @Override
    public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
        mFalconClient.onScaleChanged(mFalconWebview, oldScale, newScale);
    }
}
