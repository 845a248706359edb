/*
 * Built with one Falcon WebView and one Falcon client. Each overridden platform chrome callback
 * calls the same-named method on the client, and where the platform expects a boolean it returns
 * the client's boolean. Only onConsoleMessage(ConsoleMessage) reshapes data: it maps the platform
 * level onto the Falcon enum and builds a Falcon ConsoleMessage. The nested CustomViewCallback,
 * QuotaUpdater and geolocation callback proxies, along with the package's other proxy classes,
 * carry the client's answers back to the platform objects.
 */
package com.iqiyi.falcon.system_webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import com.iqiyi.falcon.webkit.WebView;

/**
 * Bridges platform WebChromeClient callbacks to the Falcon client. Each callback reports the
 * Falcon WebView given at construction in place of the platform WebView argument. Platform result and
 * callback objects are wrapped in proxies, so the Falcon code answers the platform directly.
 */
class WebChromeClientSysImpl extends WebChromeClient {
    /**
     * No callback checks this field for null; every callback dereferences it.
     */
    private final com.iqiyi.falcon.webkit.WebChromeClient mClient;
    /**
     * Fixed at construction, so one instance serves exactly one Falcon WebView.
     */
    private final WebView mWebView;

    public WebChromeClientSysImpl(WebView webView, com.iqiyi.falcon.webkit.WebChromeClient client) {
        mWebView = webView;
        this.mClient = client;
    }

    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        // The progress value is forwarded as the platform reports it, in the range 0 to 100.
        mClient.onProgressChanged(mWebView, newProgress);

    }

    public void onReceivedTitle(android.webkit.WebView view, String title) {
        mClient.onReceivedTitle(mWebView, title);
    }


    public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        mClient.onReceivedIcon(mWebView, icon);
    }

    public void onReceivedTouchIconUrl(android.webkit.WebView view, String url, boolean precomposed) {
        mClient.onReceivedTouchIconUrl(mWebView, url, precomposed);
    }

    /**
     * The custom View is passed on as given. The client receives it together with a proxy for the
     * platform callback.
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mClient.onShowCustomView(view, new CustomViewCallbackSysProxy(callback));

    }

    public void onShowCustomView(View view, int orientation, WebChromeClient.CustomViewCallback callback) {
        // The orientation overload forwards the orientation value unchanged and wraps the callback
        // the same way.
        mClient.onShowCustomView(view, orientation, new CustomViewCallbackSysProxy(callback));
    }

    /**
     * Lets the client tell the platform that the custom view was dismissed, by calling
     * onCustomViewHidden on the captured platform callback.
     */
    private static final class CustomViewCallbackSysProxy
            implements com.iqiyi.falcon.webkit.WebChromeClient.CustomViewCallback {
        private final WebChromeClient.CustomViewCallback callback;

        private CustomViewCallbackSysProxy(WebChromeClient.CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCustomViewHidden() {
            callback.onCustomViewHidden();
        }
    }


    public void onHideCustomView() {
        mClient.onHideCustomView();
    }

    public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // resultMsg is a platform Message passed unwrapped. A client that returns true completes
        // window creation with the platform's own message.
        return mClient.onCreateWindow(mWebView,isDialog,isUserGesture,resultMsg);
    }


    public void onRequestFocus(android.webkit.WebView view) {
        mClient.onRequestFocus(mWebView);
    }

    public void onCloseWindow(android.webkit.WebView window) {
        // The platform passes the window being closed, but the client always receives mWebView.
        mClient.onCloseWindow(mWebView);
    }

    public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        // Returning true tells the platform that the client will answer through the proxy. Each
        // dialog gets a fresh JsResultSysProxy around its own result.
        return mClient.onJsAlert(mWebView,url,message,new JsResultSysProxy(result));
    }

    public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
        return mClient.onJsConfirm(mWebView,url,message,new JsResultSysProxy(result));
    }

    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The prompt uses JsPromptResultSysProxy so the client can confirm with a typed value, or
        // with defaultValue.
        return mClient.onJsPrompt(mWebView,url,message,defaultValue,new JsPromptResultSysProxy(result));
    }

    public boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message, JsResult result) {
        return mClient.onJsBeforeUnload(mWebView,url,message,new JsResultSysProxy(result));
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The quota sizes are forwarded unchanged. The client answers by calling updateQuota on
        // the proxy.
        mClient.onExceededDatabaseQuota(url,databaseIdentifier,quota,estimatedDatabaseSize,totalQuota,new QuotaUpdateSysProxy(quotaUpdater));
    }

    /**
     * Used by both the database quota callback and the app cache callback. Each call wraps the
     * platform updater that came with it.
     */
    private static final class QuotaUpdateSysProxy implements com.iqiyi.falcon.webkit.WebStorage.QuotaUpdater {
        private final WebStorage.QuotaUpdater quotaUpdater;

        private QuotaUpdateSysProxy(WebStorage.QuotaUpdater quotaUpdater) {
            this.quotaUpdater = quotaUpdater;
        }

        @Override
        public void updateQuota(long quota) {
            quotaUpdater.updateQuota(quota);
        }
    }

    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        mClient.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,new QuotaUpdateSysProxy(quotaUpdater));
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        mClient.onGeolocationPermissionsShowPrompt(origin,new GeolocationPermissionsCallbackSysProxy(callback));
    }

    private static final class GeolocationPermissionsCallbackSysProxy
            implements com.iqiyi.falcon.webkit.GeolocationPermissions.Callback {
        private final GeolocationPermissions.Callback callback;

        private GeolocationPermissionsCallbackSysProxy(GeolocationPermissions.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // origin, allow and retain reach the platform callback unchanged.
            callback.invoke(origin,allow,retain);
        }
    }

    public void onGeolocationPermissionsHidePrompt() {
        mClient.onGeolocationPermissionsHidePrompt();
    }

    public void onPermissionRequest(PermissionRequest request) {
        mClient.onPermissionRequest(new PermissionRequestSysProxy(request));
    }

    public void onPermissionRequestCanceled(PermissionRequest request) {
        // The cancellation wraps the request in a new proxy, so the client does not receive the
        // same object it got in onPermissionRequest.
        mClient.onPermissionRequestCanceled(new PermissionRequestSysProxy(request));
    }

    public boolean onJsTimeout() {
        return mClient.onJsTimeout();
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        mClient.onConsoleMessage(message,lineNumber,sourceID);
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        com.iqiyi.falcon.webkit.ConsoleMessage.MessageLevel level;
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
                level = com.iqiyi.falcon.webkit.ConsoleMessage.MessageLevel.DEBUG;
                break;
            case ERROR:
                level = com.iqiyi.falcon.webkit.ConsoleMessage.MessageLevel.ERROR;
                break;
            case LOG:
                level = com.iqiyi.falcon.webkit.ConsoleMessage.MessageLevel.LOG;
                break;
            case TIP:
                level = com.iqiyi.falcon.webkit.ConsoleMessage.MessageLevel.TIP;
                break;
            case WARNING:
                level = com.iqiyi.falcon.webkit.ConsoleMessage.MessageLevel.WARNING;
                break;
            default:
                // Any level outside the five cases above falls back to DEBUG.
                level = com.iqiyi.falcon.webkit.ConsoleMessage.MessageLevel.DEBUG;
                break;
        }
        // The Falcon constructor takes its arguments in the order message, source id, line number,
        // level, which is not the order of the platform getters.
        com.iqiyi.falcon.webkit.ConsoleMessage msg = new com.iqiyi.falcon.webkit.ConsoleMessage(consoleMessage.message(), consoleMessage.sourceId(),consoleMessage.lineNumber(),level);
        return mClient.onConsoleMessage(msg);
    }

    public Bitmap getDefaultVideoPoster() {
        // The client's poster bitmap and loading view are returned to the platform as they are.
        return mClient.getDefaultVideoPoster();
    }

    public View getVideoLoadingProgressView() {
        return mClient.getVideoLoadingProgressView();
    }

    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // Here the platform asks and the client answers, by calling the ValueCallbackSysProxy with
        // the history array.
        mClient.getVisitedHistory(new ValueCallbackSysProxy<>(callback));
    }

    public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A true return means the client has taken the chooser and will deliver the chosen Uris,
        // or null, through the callback proxy.
        return mClient.onShowFileChooser(mWebView,new ValueCallbackSysProxy<>(filePathCallback),new FileChooserParamsSysProxy(fileChooserParams));
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // The single-Uri callback is wrapped the same way as the Uri array callback in
        // onShowFileChooser.
        mClient.openFileChooser(new ValueCallbackSysProxy<>(uploadFile),acceptType,capture);
    }

    public void setupAutoFill(Message msg) {
        // The Message reaches the client unchanged.
        mClient.setupAutoFill(msg);
    }
}
