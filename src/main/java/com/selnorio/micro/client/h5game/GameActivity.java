/*
 * Hosts an H5 game in a WebView opened from the URL in the launching intent's data. onCreate
 * builds the WebView and then runs loadWebView. loadWebView records runtime and orientation state,
 * shows a loading image and calls loadGame, which enables cookies, loads the URL and copies the
 * login cookie into both cookie stores. The WebViewClient and WebChromeClient hide the loading
 * image and report load success or failure through the shared AppState and StatsReporter
 * singletons. The JS bridge objects, the file-chooser callbacks and a close broadcast receiver
 * live as long as the WebView, and onDestroy tears them down in order.
 */
package com.selnorio.micro.client.h5game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import com.iqiyi.falcon.utils.RuntimeManager;
import com.iqiyi.falcon.webkit.CookieManager;
import com.iqiyi.falcon.webkit.CookieSyncManager;
import com.iqiyi.falcon.webkit.SslErrorHandler;
import com.iqiyi.falcon.webkit.ValueCallback;
import com.iqiyi.falcon.webkit.WebChromeClient;
import com.iqiyi.falcon.webkit.WebResourceError;
import com.iqiyi.falcon.webkit.WebResourceRequest;
import com.iqiyi.falcon.webkit.WebResourceResponse;
import com.iqiyi.falcon.webkit.WebSettings;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.falcon.webkit.WebViewClient;
import com.iqiyi.gcbridge.JsBridge;
import com.iqiyi.gcbridge.common.CommonHandler;
import com.selnorio.micro.client.h5game.bridge.CommonProc;
import com.selnorio.micro.client.h5game.bridge.JsBridge2;
import com.selnorio.micro.client.h5game.gameload.GameLoadManager;
import com.selnorio.micro.client.h5game.mssp.bridge.AdBridge;
import com.selnorio.micro.client.h5game.report.AppState;
import com.selnorio.micro.client.h5game.report.StatsReporter;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.selnorio.micro.client.h5game.utils.Utils;
import com.sylaro.adplus.ADP;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The WebView, both bridges and the receiver exist only when onCreate found a non-empty URL, so
 * every lifecycle method below checks for null first.
 */
public class GameActivity extends AppCompatActivity {
    public final static String TAG = "GameActivity";
    /**
     * Comes from the intent data in onCreate or onNewIntent. It stays null when the intent carries
     * no data.
     */
    private String loadUrl;

    private WebView webView;
    private JsBridge jsBridge;
    /**
     * Also serves as the marker that setup finished: dispatchKeyEvent intercepts keys only once
     * this is non-null.
     */
    private JsBridge2 javaExecutor;

    /**
     * Request code for the file picker; onActivityResult ignores any other code.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private CommonProc bridgeHandler;

    /**
     * A capture file is used as a fallback result only when it exists and has a length greater
     * than zero.
     */
    private File cameraFile;
    /**
     * Single-Uri callback from openFileChooser. It is cleared after each delivery.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri callback from onShowFileChooser. When both callbacks are set, this one takes
     * precedence in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Any "com.clear.game" broadcast delivered after onCreate registers this receiver closes the
     * game's task.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeActivity();
        }
    };


    /**
     * Maps the page's code to a screen orientation: 2 gives portrait, 1 gives landscape, and any
     * other value leaves the orientation unchanged. It only calls setRequestedOrientation when the
     * current request differs, which avoids an extra configuration request. For example,
     * "?orientation=1" on the load URL yields landscape.
     */
    public void setOrientation(int orientation) {
        LogUtils.debug(TAG, "from js orientation is " + orientation);
        if (orientation == 2) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (orientation == 1) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Installs the page callbacks, enables JavaScript and exposes the JsBridge2 object, configures
     * storage and cache paths, and extends the user agent. onCreate calls this before creating
     * JsBridge and before any URL is loaded.
     */
    private void setupWebView(WebView mWebView) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtils.error(TAG, "onReceivedError message : " + error.getDescription());

                GameLoadManager.getInstance().dismissLoadingImg(GameActivity.this);
                AppState.getInstance().setErrorState(true);

                StatsReporter.getInstance().reportLoadFail(GameActivity.this, error.getErrorCode(), TextUtils.isEmpty(error.getDescription()) ? "" :
                        (error.getDescription().toString()), view.getUrl());

                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                LogUtils.error(TAG, "onReceivedHttpError message : " + errorResponse.getReasonPhrase());

                GameLoadManager.getInstance().dismissLoadingImg(GameActivity.this);
                AppState.getInstance().setErrorState(true);

                StatsReporter.getInstance().reportLoadFail(GameActivity.this, errorResponse.getStatusCode(),
                        TextUtils.isEmpty(errorResponse.getReasonPhrase()) ? "" : errorResponse.getReasonPhrase(), view.getUrl());

                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.error(TAG, "onReceivedSslError message : " + error.toString());

                GameLoadManager.getInstance().dismissLoadingImg(GameActivity.this);
                AppState.getInstance().setErrorState(true);

                // SSL errors carry no description, so the primary error code and a fixed label are
                // reported instead.
                StatsReporter.getInstance().reportLoadFail(GameActivity.this, error.getPrimaryError(), "ReceivedSslError", view.getUrl());

                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.debug(TAG, "onPageFinished  " + view.getUrl());
                // The null check guards against a finish event arriving while jsBridge is unset.
                if (jsBridge != null)
                    jsBridge.monitor(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(TAG, "shouldOverrideUrlLoading, url = " + url);
                if (!TextUtils.isEmpty(url) && url.startsWith("weixin://")) {
                    // If Utils reports the handling app as installed, it is launched with
                    // ACTION_VIEW; otherwise a dialog is shown. Either way the WebView does not
                    // navigate.
                    if (Utils.isWechatInstalled(GameActivity.this)) {
                        Intent intentWeChat = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intentWeChat);
                    } else {
                        Utils.showNeedWxDialog(GameActivity.this);
                    }
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith("alipays://platformapi/startApp?")) {
                    if (Utils.isAlipayInstalled(GameActivity.this)) {
                        Intent intentAli = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intentAli);
                    } else {
                        Utils.showNeedAliDialog(GameActivity.this);
                    }
                    return true;
                } else if (!TextUtils.isEmpty(url) && (url.startsWith("tel:") || url.startsWith("sms:"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only URLs without a query string get the from parameter appended. The
                    // rewritten value is passed to the superclass, not loaded here.
                    if (!TextUtils.isEmpty(url) && !Utils.hasQuery(url)) {
                        url = Utils.appendFromParam(url, "H5_micro_client");
                    }
                    LogUtils.debug(TAG, "url = " + url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                LogUtils.debug(TAG, "url = " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the 100 percent event matters. The success report is sent only while
                // AppState says the page is not yet loaded.
                if (newProgress == 100) {
                    LogUtils.debug(TAG, "onProgressChanged  " + view.getUrl());
                    LogUtils.debug(TAG, "------GameActivity dismiss LoadingImg------GameLoadManager.getInstance().isShowing = " + GameLoadManager.getInstance().isShowing);
                    if (GameLoadManager.getInstance().isShowing) {
                        LogUtils.debug(TAG, "------GameActivity dismiss LoadingImg------");
                    }
                    if (!AppState.getInstance().isPageLoaded()) {
                        StatsReporter.getInstance().reportLoadSuccess(GameActivity.this);
                        AppState.getInstance().setErrorState(true);
                    }
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                LogUtils.debug(TAG, "onCloseWindow");
                super.onCloseWindow(window);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtils.debug(TAG, "onShowFileChooser");
                GameActivity.this.filePathCallback = filePathCallback;
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                LogUtils.debug(TAG, "onShowFileChooser");
                uploadMessage = uploadFile;
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        // The bridge gets the same WebView it is exposed on. JavaScript on the page reaches it
        // under the name "JavaExecutor".
        javaExecutor = new JsBridge2(GameActivity.this, mWebView);
        mWebView.addJavascriptInterface(javaExecutor, "JavaExecutor");

        // Mode 0 is Context.MODE_PRIVATE, so these directories are private to the app.
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setAppCacheEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets some insecure subresources load on a secure page instead of
        // blocking them all.
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


        // Fixing the text zoom at 100 keeps the game layout independent of the system font-size
        // setting.
        webSetting.setTextZoom(100);
        // Images load automatically on API 19 and above and are deferred below that.
        if (Build.VERSION.SDK_INT >= 19) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }

        // Three tokens are appended in turn to the existing user agent, so each call reads the
        // result of the one before it. The final string is logged.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " AppVersion/2131");
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " iqiyi/h5_client");
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " gameclient/h5game");
        LogUtils.debug(TAG, webSetting.getUserAgentString());
    }

    /**
     * Called at the end of loadWebView. It reports the load attempt, clears the error flag,
     * enables cookies and starts loading loadUrl if it is non-empty. The auth cookie is then
     * written for AppState's URL, but only when the session has one.
     */
    private void loadGame() {
        StatsReporter.getInstance().reportLoadUrl(GameActivity.this);
        AppState.getInstance().setErrorState(false);
        enableCookies();
        if (!TextUtils.isEmpty(loadUrl)) {
            webView.loadUrl(loadUrl);
        }
        if (!TextUtils.isEmpty(com.iqiyi.passportsdk.PassportSession.getAuthCookie())) {
            setCookies(GameActivity.this, AppState.getInstance().getUrl(), com.iqiyi.passportsdk.PassportSession.getAuthCookie());
        }
    }

    /**
     * Third-party cookies can only be enabled per WebView from API 21, so older versions get just
     * the global accept flag.
     */
    private void enableCookies() {
        com.iqiyi.falcon.webkit.CookieManager cookieManager = com.iqiyi.falcon.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Writes the same two cookies, built from one value, into both the library's cookie manager
     * and the platform's android.webkit one, syncing each. An empty cookie makes this a no-op.
     */
    private void setCookies(Context context, String url, String cookie) {
        LogUtils.debug(TAG, "set cookie url = " + url);
        if (!TextUtils.isEmpty(cookie)) {
            CookieSyncManager.createInstance(context);
            com.iqiyi.falcon.webkit.CookieManager cookieManager = com.iqiyi.falcon.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "P00001=" + cookie + "; SDKENTERTYPE=normal_login; Domain=.iqiyi.com; path=/");
            cookieManager.setCookie(url, "GC_P00001=" + cookie + "; SDKENTERTYPE=normal_login; Domain=.iqiyi.com; path=/");
            CookieSyncManager.getInstance().sync();

            android.webkit.CookieSyncManager.createInstance(context);
            android.webkit.CookieManager cookieManager2 = android.webkit.CookieManager.getInstance();
            cookieManager2.setAcceptCookie(true);
            cookieManager2.setCookie(url, "P00001=" + cookie + "; SDKENTERTYPE=normal_login; Domain=.iqiyi.com; path=/");
            cookieManager2.setCookie(url, "GC_P00001=" + cookie + "; SDKENTERTYPE=normal_login; Domain=.iqiyi.com; path=/");
            android.webkit.CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Shared by onCreate and onNewIntent. It reports the app start, applies the accessibility
     * workaround and records the runtime state: an installed version code of 0 gives state 1,
     * anything else gives state 2. It then applies the URL's orientation, shows the loading image
     * and loads the game.
     */
    void loadWebView() {
        StatsReporter.getInstance().reportAppStart(GameActivity.this);
        fixAccessibilityState(this);
        com.iqiyi.falcon.utils.RuntimeManager instance = RuntimeManager.getInstanceFromApp(null);
        int installedVersionCode = instance.getInstalledVersionCode();
        if (installedVersionCode == 0) {
            AppState.getInstance().setFalconState(1);
            LogUtils.debug(TAG, "falcon is not install");
        } else {
            AppState.getInstance().setFalconState(2);
            LogUtils.debug(TAG, "falcon is install");
        }
        // A missing orientation parameter makes parseInt receive null, and a non-numeric one also
        // throws. Both exceptions are caught and logged, so the orientation stays as it was.
        try {
            String type = Uri.parse(loadUrl).getQueryParameter("orientation");
            LogUtils.debug(TAG, "loadWebView: setOrientation type = " + type);
            setOrientation(Integer.parseInt(type));
        } catch (Exception e) {
            LogUtils.error(TAG, "loadWebView: setOrientation e = " + e);
        }
        GameLoadManager.getInstance().showLoadingImg(this);
        loadGame();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + "data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == uploadMessage && null == filePathCallback) return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (filePathCallback != null) {
                sendFileChooserResults(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                if (result == null) {
                    if (cameraFile != null && cameraFile.length() > 0) {
                        uploadMessage.onReceiveValue(Uri.fromFile(cameraFile));
                    } else {
                        uploadMessage.onReceiveValue(null);
                    }
                    uploadMessage = null;
                } else {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void sendFileChooserResults(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == filePathCallback) return;
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (cameraFile != null && cameraFile.length() > 0) {
                        results = new Uri[]{Uri.fromFile(cameraFile)};
                    }
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }

                }
            }
            if (results != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else {
                if (cameraFile != null && cameraFile.length() > 0) {
                    results = new Uri[]{Uri.fromFile(cameraFile)};
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
    }

    /**
     * Only on API 17, and only when accessibility is enabled, is the hidden setState(int) method
     * invoked reflectively with 0. All exceptions and errors are swallowed, so a missing method
     * has no effect.
     */
    private void fixAccessibilityState(Context context) {
        int SdkVersion = Build.VERSION.SDK_INT;
        try {
            if (SdkVersion == 17 && context != null) { // Android 4.2 only
                AccessibilityManager am = (AccessibilityManager) context
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    Method setState = am.getClass().getDeclaredMethod("setState",
                            int.class);
                    setState.setAccessible(true);
                    setState.invoke(am, 0);
                }
            }
        } catch (Exception | Error e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.getData() != null) {
            loadUrl = intent.getData().toString();
        }
        LogUtils.debug(TAG, "onCreate: loadurl = " + loadUrl);

        if (TextUtils.isEmpty(loadUrl)) {
            LogUtils.error(TAG, "LOADURL is null!!!!");
        } else {
            setContentView(R.layout.activity_game);
            webView = (WebView) findViewById(R.id.webview);
            setupWebView(webView);
            // The ad bridge is attached to the handler before loadWebView, so the page can reach
            // it from its first load.
            bridgeHandler = new CommonProc();
            JsBridge.DEBUG = true;
            jsBridge = new JsBridge(webView, webView.getClass());
            jsBridge.register(new CommonHandler(this, bridgeHandler));

            RelativeLayout bannerContainer = (RelativeLayout) this.findViewById(R.id.bannerContainer);
            AdBridge adInterface = new AdBridge(this, bannerContainer, webView);
            bridgeHandler.setAdInterface(adInterface);

            loadWebView();

            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(0xff000000);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.clear.game");
            registerReceiver(closeReceiver, intentFilter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            loadUrl = intent.getData().toString();
            if (webView != null) {
                webView.clearHistory();
                webView.stopLoading();
                webView.removeAllViews();
            }
        }
        LogUtils.debug(TAG, "onNewIntent: loadurl = " + loadUrl);
        if (TextUtils.isEmpty(loadUrl)) {
            LogUtils.error(TAG, "onNewIntent, LOADURL is null!!!!");
        } else {
            loadWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

    /**
     * Before API 21 the sync manager pushes cookies to storage; from API 21 flush does the same.
     */
    private void syncCookies() {
        LogUtils.debug(TAG, "syncCookie");
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    @Override
    protected void onPause() {
        // Cookies are persisted before the WebView pauses, so a session set by the page survives
        // if the process is killed.
        super.onPause();
        if (null != webView) {
            syncCookies();
            webView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        LogUtils.debug(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        ADP.getInstance().exit();
        if (jsBridge != null) {
            jsBridge.destroy();
        }
        if (webView != null) {
            unregisterReceiver(closeReceiver);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dealt = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && javaExecutor != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    LogUtils.debug(TAG, "mWebView.getUrl() = " + webView.getUrl() + ";\n LOADURL = " + loadUrl);
                    if (GameLoadManager.getInstance().isShowing) {
                        GameLoadManager.getInstance().dismissLoadingImg(GameActivity.this);
                    }
                    Utils.showExitDialogSimple(this, false);
                    dealt = true;
                    break;
            }
        }
        if (!dealt) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @TargetApi(21)
    public void closeActivity() {
        finishAndRemoveTask();
    }
}
