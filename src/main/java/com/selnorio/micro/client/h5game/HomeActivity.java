/*
 * Runs a web-based game inside one WebView and connects it to native features such as permissions,
 * login, file upload and the back key. onCreate keeps a deep link only if it is an http(s) playhub
 * URL, asks for storage and phone permissions, seeds login cookies and sets up the passport SDK
 * with a user tracker that reports login results to the page through onLoginCallback. The layout
 * and WebView are built, and the page loaded, only in initLayout once those permissions are
 * granted, so webView stays null until then and later callbacks check for that. Page file uploads
 * go through the camera permission, a chooser intent and onActivityResult, with the pending
 * callback held in uploadMessage or uploadMessageAboveL.
 */
package com.selnorio.micro.client.h5game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.EventLog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;

import com.iqiyi.falcon.utils.RuntimeManager;
import com.iqiyi.falcon.webkit.CookieManager;
import com.iqiyi.falcon.webkit.CookieSyncManager;
import com.iqiyi.falcon.webkit.SslErrorHandler;
import com.iqiyi.falcon.webkit.ValueCallback;
import com.iqiyi.falcon.webkit.WebBackForwardList;
import com.iqiyi.falcon.webkit.WebChromeClient;
import com.iqiyi.falcon.webkit.WebResourceError;
import com.iqiyi.falcon.webkit.WebResourceRequest;
import com.iqiyi.falcon.webkit.WebResourceResponse;
import com.iqiyi.falcon.webkit.WebSettings;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.falcon.webkit.WebViewClient;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.mdevice.SwitchConfig;
import com.iqiyi.passportsdk.model.UserInfo;
import com.selnorio.micro.client.h5game.bridge.JsBridge2;
import com.selnorio.micro.client.h5game.startup.StartupHelper;
import com.selnorio.micro.client.h5game.passport.PassportModuleHelper;
import com.selnorio.micro.client.h5game.report.AppState;
import com.selnorio.micro.client.h5game.report.DeviceIds;
import com.selnorio.micro.client.h5game.report.StatsReporter;
import com.selnorio.micro.client.h5game.update.UpdateAppManager;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.selnorio.micro.client.h5game.utils.SettingsPreferences;
import com.selnorio.micro.client.h5game.utils.Utils;
import com.sylaro.adplus.ADP;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.event.core.BaseUserTracker;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    public static final String TAG = "HomeActivity";
    private WebView webView;
    private JsBridge2 jsBridge;

    /**
     * Request code for the storage and phone permission pair, also used for the app-settings
     * screen; it equals FILECHOOSER_RESULTCODE (both 1), so returning from settings goes through
     * the file-chooser branch of onActivityResult, which exits early when no upload callback is
     * pending.
     */
    static final int REQUESTE = 1;
    /**
     * Request code for the camera permission that gates the upload chooser.
     */
    static final int REQUESTE_CAMERA = 2;

    private String startUrl;
    /**
     * Single-URI upload callback from openFileChooser; answered once in onActivityResult and then
     * cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI upload callback from onShowFileChooser; answered and cleared in
     * handleFileChooserResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Target path that every camera intent writes to; it is non-empty only if a photo was taken,
     * and results fall back to it on that basis. It is null until openCameraChooser has run.
     */
    private File cameraImageFile;
    /**
     * Created in onCreate and released in onDestroy.
     */
    private BaseUserTracker loginListener;

    /**
     * Both permissions must be granted before the UI is built. If they are, the layout, WebView
     * and home page are set up right away, followed by an update check; otherwise the request's
     * result continues in onRequestPermissionsResult.
     */
    public void requestStoragePermissions(){
        int writepermission = ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phonepermission = ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_PHONE_STATE);
        //如果没有写的权限，就申请
        if (writepermission != PackageManager.PERMISSION_GRANTED || phonepermission!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(HomeActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, REQUESTE);
        }else {
            //已经获取了权限
            initLayout();
            //检查更新
            UpdateAppManager.getInstance().checkUpdate(this, false);
        }
    }

    /**
     * Called from the WebChromeClient file-chooser hooks; the chooser only opens once CAMERA is
     * granted, either now or later in onRequestPermissionsResult.
     */
    private void requestCameraPermission(){
        int cameraPermission = ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(HomeActivity.this,
                    new String[]{Manifest.permission.CAMERA}, REQUESTE_CAMERA);
        }else {
            //已经获取了权限
            openCameraChooser();
        }
    }

    /**
     * 处理权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUESTE:
                // Only the first result decides, and given the request order that is
                // WRITE_EXTERNAL_STORAGE; an empty array, as on a cancelled request, counts as
                // denial.
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    initLayout();
                    //检查更新
                    UpdateAppManager.getInstance().checkUpdate(this, false);
                }else {
                    // On denial the user can either retry or quit; the app never goes on without
                    // the layout.
                    new AlertDialog.Builder(this)
                            .setMessage("为了更好的使用星河乐园，请准予我们使用这些权限。\n请在“设置->应用->星河乐园->权限”中开启这些权限。")
                            .setTitle("请允许存储和手机权限")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {  //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks again first, then looks for a permission the system
                                    // will no longer prompt for.
                                    requestStoragePermissions();
                                    for (int i = 0; i < grantResults.length; i++) {
                                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                            // After a denial, a false rationale result means the
                                            // user chose not to be asked again, so only the
                                            // app-details settings screen can grant it.
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, permissions[i])) {    //表示已经勾选了不在提示
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                // The settings screen returns through
                                                // onActivityResult under request code 1, shared with
                                                // the file chooser.
                                                startActivityForResult(intent, REQUESTE);
                                                dialog.dismiss();
                                                // Leaves the loop after the first such permission,
                                                // so the settings screen opens at most once per
                                                // click.
                                                break;
                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // finish followed by System.exit(0) ends the whole process,
                                    // not just this activity.
                                    finish();
                                    System.exit(0);
                                }
                            })
                            .create()
                            .show();
                }
                break;
            case REQUESTE_CAMERA:
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    //已经获取权限，打开相机
                    openCameraChooser();
                }else {
                    new AlertDialog.Builder(this)
                            .setMessage("继续运行需您授权，是否继续？")
                            .setTitle("提示")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asking again sends the result back to this case, so a denial
                                    // loops through this dialog until the user grants or cancels.
                                    requestCameraPermission();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                    System.exit(0);
                                }
                            })
                            .create()
                            .show();
                }
        }
    }
    /**
     * 调整横竖屏
     */
    private void applyOrientation() {
        // 1: falcon未安装, 2: falcon已安装
        int mOrientation = AppState.getInstance().getKernelType();
        // The value read from AppState picks the orientation: 2 gives portrait, 1 gives landscape,
        // any other value falls back to portrait.
        LogUtils.debug(TAG, "orientation is " + mOrientation);
        if (mOrientation == 2) {
            // The current requested orientation is checked first so an already-set value is not
            // set again.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // 禁止横竖屏旋转
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (mOrientation == 1) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 禁止横竖屏旋转
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Same mapping as applyOrientation, but values other than 1 and 2 are ignored, so the current
     * orientation stays as it is instead of becoming portrait.
     */
    public void setOrientationFromJs(int orientation) {
        LogUtils.debug(TAG, "from js orientation is " + orientation);
        if (orientation == 2) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // 禁止横竖屏旋转
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (orientation == 1) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 禁止横竖屏旋转
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * 设置WebView的代理等参数
     */

    private void setupWebView(WebView mWebView) {
        // The three error hooks below each mark AppState as errored and report a load failure with
        // a code, a message and the WebView's current URL before falling back to default handling.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtils.error(TAG, "onReceivedError message : " + error.getDescription());
                AppState.getInstance().setErrorState(true);
                // An empty or null description is sent as "", so the report always gets a string.
                StatsReporter.getInstance().reportLoadFail(HomeActivity.this, error.getErrorCode(),
                        TextUtils.isEmpty(error.getDescription()) ? "" : error.getDescription().toString(),view.getUrl());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                LogUtils.error(TAG, "onReceivedHttpError message : " + errorResponse.getReasonPhrase());
                AppState.getInstance().setErrorState(true);
                StatsReporter.getInstance().reportLoadFail(HomeActivity.this, errorResponse.getStatusCode(),
                        TextUtils.isEmpty(errorResponse.getReasonPhrase()) ? "" : errorResponse.getReasonPhrase(),view.getUrl());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                LogUtils.error(TAG, "onReceivedSslError message : " + error.toString());
                AppState.getInstance().setErrorState(true);
                // The primary SSL error int is used as the code and a fixed label as the message;
                // the decision about the connection is left to the default handler.
                StatsReporter.getInstance().reportLoadFail(HomeActivity.this, error.getPrimaryError(), "ReceivedSslError",view.getUrl());
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.debug(TAG, "onPageFinished  " + view.getUrl());
            }

            // Handles app schemes itself and returns true for them; all other URLs go to default
            // handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(TAG, "shouldOverrideUrlLoading, url = " + url);
                if (!TextUtils.isEmpty(url) && url.startsWith("weixin://")) {
                    if (Utils.isWechatInstalled(HomeActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Utils.showNeedWxDialog(HomeActivity.this);
                        return true;
                    }
                }

                //如果是支付宝，则判断支付宝是否安装，有则启动调用支付宝，无则弹窗提示安装支付宝
                if (!TextUtils.isEmpty(url) && url.startsWith("alipays://platformapi/startApp?")) {
                    if (Utils.isAlipayInstalled(HomeActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Utils.showNeedAliDialog(HomeActivity.this);
                        return true;
                    }
                }

                //打开系统拨号页面
                if (!TextUtils.isEmpty(url) && (url.startsWith("tel:") || url.startsWith("sms:"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(url) && Utils.getParam(url, "from") == null) {
                    url = Utils.appendFromParam(url, "H5_micro_client");
                }
                LogUtils.debug(TAG, "url = " + url);
                //处理http和https开头的url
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
                // Progress 100 means the page finished loading; startup readiness is signalled
                // whenever StartupHelper is enabled.
                if (newProgress == 100) {
                        LogUtils.debug(TAG, "onProgressChanged  " + view.getUrl());
                    if (StartupHelper.enabled) {
                        StartupHelper.onPageReady(HomeActivity.this);
                    }
                    // The success report is sent only while AppState does not yet report the page
                    // as loaded.
                    if (!AppState.getInstance().isPageLoaded()) {
                        StatsReporter.getInstance().reportLoadSuccess(HomeActivity.this);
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
                uploadMessageAboveL = filePathCallback;
                requestCameraPermission();
                return true;
            }
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                LogUtils.debug(TAG, "onShowFileChooser");
                uploadMessage = uploadFile;
                requestCameraPermission();
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // The bridge is bound to this activity and WebView and exposed to page scripts under the
        // name JavaExecutor, so its name must match what the page calls.
        jsBridge = new JsBridge2(this,mWebView);
        mWebView.addJavascriptInterface(jsBridge, "JavaExecutor");
        // getDir gives private per-app directories for the app cache, geolocation and database
        // storage.
        String appCachePath = getDir("appcache", MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCachePath);
        webSetting.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSetting.setAppCacheEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        // The platform constant for compatibility mode is passed to this WebView's settings, which
        // allows some mixed HTTP content on HTTPS pages.
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSetting.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
        // Each call reads back the current user agent, so the three tokens build up in order,
        // giving the default agent followed by " AppVersion/2131 playhub/h5_client
        // gameclient/h5game".
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " AppVersion/2131");
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " playhub/h5_client");
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " gameclient/h5game");
        LogUtils.debug(TAG, webSetting.getUserAgentString());
    }

    private void loadHomePage() {
        // The error state is reset before loading so that only errors from this load set it again.
        StatsReporter.getInstance().reportLoadUrl(HomeActivity.this);
        AppState.getInstance().setErrorState(false);

        // Needs webView to be assigned, which initLayout does before calling this method.
        configureCookies();
        String url = Utils.appendFromParam(AppState.getInstance().getUrl(), "H5_micro_client");
        try {
            // Any exception from event logging is caught so it cannot stop the page from loading.
            EventLog.writeEvent(EventLog.getTagCode("falconGameTag_h5client"), "falconGameTag_h5client," + AppState.getInstance().getEventInfo());
        } catch (Exception e){
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "loadUrl: loadurl = " + startUrl);
        // The default URL gets from and deviceid parameters; a deep-link startUrl is loaded
        // exactly as received.
        if (TextUtils.isEmpty(startUrl)) {
            webView.loadUrl(Utils.appendParam(url, "deviceid", DeviceIds.getDeviceId(this)));
        } else {
            webView.loadUrl(startUrl);
        }
    }

    private void configureCookies() {
        com.iqiyi.falcon.webkit.CookieManager cookieManager =  com.iqiyi.falcon.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are enabled per WebView only on LOLLIPOP and later.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Writes the same two login cookies into both this WebView's cookie store and the platform
     * android.webkit store, syncing each one, so either engine sees the session; null or empty
     * data writes nothing.
     */
    private void setLoginCookies(Context context, String url, String data) {
        LogUtils.debug(TAG, "set cookie url = " + url);
        if (!TextUtils.isEmpty(data)) {
            com.iqiyi.falcon.webkit.CookieSyncManager.createInstance(context);
            com.iqiyi.falcon.webkit.CookieManager cookieManager = com.iqiyi.falcon.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The leading-dot Domain makes the cookie apply to every playhub.example subdomain,
            // not just the URL's host.
            cookieManager.setCookie(url, "P00001=" + data + "; SDKENTERTYPE=normal_login; Domain=.playhub.example; path=/");
            cookieManager.setCookie(url, "GC_P00001=" + data + "; SDKENTERTYPE=normal_login; Domain=.playhub.example; path=/");
            com.iqiyi.falcon.webkit.CookieSyncManager.getInstance().sync();

            android.webkit.CookieSyncManager.createInstance(context);
            android.webkit.CookieManager cookieManager2 = android.webkit.CookieManager.getInstance();
            cookieManager2.setAcceptCookie(true);
            cookieManager2.setCookie(url, "P00001=" + data + "; SDKENTERTYPE=normal_login; Domain=.playhub.example; path=/");
            cookieManager2.setCookie(url, "GC_P00001=" + data + "; SDKENTERTYPE=normal_login; Domain=.playhub.example; path=/");
            android.webkit.CookieSyncManager.getInstance().sync();

        }
    }


    void initLayout() {
        // 上报app启动
        StatsReporter.getInstance().reportAppStart(HomeActivity.this);
        // 屏蔽无障碍功能
        disableAccessibilityState(this);
        RuntimeManager runtimeManager = RuntimeManager.getInstanceFromApp(null);
        int mFalconVersion = runtimeManager.getInstalledVersionCode();
        // An installed version code of 0 is taken to mean the runtime is missing (state 1); any
        // other value gives state 2.
        if (mFalconVersion == 0) {
            AppState.getInstance().setFalconState(1);
            LogUtils.debug(TAG, "falcon is not install");
        } else {
            AppState.getInstance().setFalconState(2);
            LogUtils.debug(TAG, "falcon is install");
        }

        // Orientation is requested before setContentView so the layout is first inflated in the
        // intended orientation.
        applyOrientation();

        setContentView(R.layout.activity_main);
        // The startup helper runs only for a normal launch, not when a deep link supplied
        // startUrl.
        if(TextUtils.isEmpty(startUrl)) {
            StartupHelper.start(this);
        }
        // setupWebView must run before loadHomePage so the clients, settings and bridge are in
        // place for the first page.
        webView = (WebView) findViewById(R.id.webview);
        setupWebView(webView);
        loadHomePage();
        InterflowManager.init();

    }

    private void openCameraChooser(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        final File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PLAYHUB");

        if (!imageStorageDir.exists()) {
            // The mkdirs result is ignored; if the directory cannot be created the camera has
            // nowhere to write and the file stays empty.
            imageStorageDir.mkdirs();
        }

        // Create camera captured image file path and name
        cameraImageFile = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent per camera activity found, each pointed at its own component and
        // given the same EXTRA_OUTPUT, so the chooser lists every camera app.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            cameraIntents.add(intent);
        }

        // Filesystem.
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(i, "");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));

        LogUtils.debug(TAG, "FILECHOOSER_RESULTCODE");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + "data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns early when no upload is pending, which also covers the settings screen that
            // shares request code 1.
            if (null == uploadMessage && null == uploadMessageAboveL) return;

            // A cancelled result or missing data gives null here.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            // The multi-URI callback takes priority and has its own parsing.
            if (uploadMessageAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            }else if (uploadMessage != null) {
                // With no picked URI, a non-empty camera file is returned; otherwise null is sent,
                // which cancels the upload. The callback is cleared after both replies.
                if (result == null) {
                    if (cameraImageFile.length() > 0) {
                        uploadMessage.onReceiveValue(Uri.fromFile(cameraImageFile));
                    } else {
                        //Otherwise just cancel the action
                        uploadMessage.onReceiveValue(null);
                    }
                    uploadMessage = null;
                }else {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || null == uploadMessageAboveL) return;

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // A successful result with no data intent means a camera capture, so the photo file is
            // used if it has bytes.
            if (data == null) {
                if (cameraImageFile.length() > 0) {
                    results = new Uri[]{Uri.fromFile(cameraImageFile)};
                }
            } else {
                final String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Each item of a multi-select result becomes one URI, in clip order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {

                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A non-null data string replaces any clip results, so when both are present three
                // picked items become the single data URI.
                if(dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if(results != null) {
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        } else {
            // The fallback also runs for cancelled results, so a non-empty photo file is still
            // returned; a file that was never written has length 0 and null is sent instead.
            if(cameraImageFile.length() > 0){
                results = new Uri[]{Uri.fromFile(cameraImageFile)};
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    /**
     * 屏蔽android 17版本的无障碍功能
     */
    private void disableAccessibilityState(Context context){
        try {
            final int SDK_INT = Build.VERSION.SDK_INT;
            // Acts only on API 17 (JELLY_BEAN_MR1) with a non-null context; other versions are
            // left alone.
            if (SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && context != null){
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(
                        Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled() == true){
                    // setState is not public API, so it is reached by reflection; any Error or
                    // Exception below is swallowed and the state stays unchanged.
                    Method setState = am.getClass().getDeclaredMethod("setState", int.class);
                    setState.setAccessible(true);
                    setState.invoke(am, 0);
                }
            }
        } catch (Error e) {

        }catch (Exception e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        LogUtils.debug( TAG,"onCreate: intent = " + intent);
        Uri uri = intent.getData();
        LogUtils.debug(TAG, "onCreate: uri = " + uri);
        // A deep link is kept only if isPlayhubUrl accepts it; anything else leaves startUrl null
        // and the default page loads.
        if (uri != null && isPlayhubUrl(uri)) {
            startUrl = uri.toString();
        }

        // The checked literal is never empty, so the else branch, holding all setup below, always
        // runs.
        if (TextUtils.isEmpty("https://h5.playhub.example?startfrom=weiduan&game_id=8327")) {
            LogUtils.error(TAG, "LOADURL is null!!!!");
        } else {
            //检查权限
            requestStoragePermissions();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = getWindow();
                window.setStatusBarColor(Color.BLACK);
            }
            // Login cookies for the default URL are seeded from an existing session before any
            // page loads.
            if (!TextUtils.isEmpty(PassportSession.getAuthCookie())) {
                setLoginCookies(this, AppState.getInstance().getUrl(), PassportSession.getAuthCookie());
            }

            SwitchConfig.fetchSwitches();
            PassportApi.init();
            PassportApi.initDevice();
            PassportManager.getInstance().init();

            // Reports every user change to the page as JSON; empty module data counts as a failed
            // login.
            loginListener = new BaseUserTracker() {
                @Override
                protected void onUserChanged(UserInfo newInfo, UserInfo lastInfo) {
                    if (TextUtils.isEmpty(PassportModuleHelper.getPassportModuleData())){
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", 1);
                            // Putting a null value into JSONObject removes the key, so the page
                            // receives {"code":1} with no cookie field.
                            object.put("cookie", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        LogUtils.debug(TAG,"onNewIntent, onFail: object = " + object.toString());
                        // If permissions have not yet been granted, webView is null and the
                        // callback is dropped.
                        if (webView!=null) {
                            webView.loadUrl("javascript:onLoginCallback('"+ object.toString()+"')");
                        }

                    }else {
                        // Cookies are written before the page is told, so a request the page then
                        // sends already carries them.
                        setLoginCookies(HomeActivity.this, AppState.getInstance().getUrl(), PassportModuleHelper.getPassportModuleData());

                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", 0);
                            object.put("cookie", PassportModuleHelper.getPassportModuleData());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        LogUtils.debug(TAG,"onNewIntent, onSuccess");
                        if (webView!=null) {
                            // The JSON is placed inside a single-quoted JavaScript string, giving
                            // for example onLoginCallback('{"code":0,"cookie":"..."}').
                            webView.loadUrl("javascript:onLoginCallback('"+ object.toString()+"')");
                            SettingsPreferences spHelper =  SettingsPreferences.getInstance(HomeActivity.this, "SETTING");
                            boolean isNotSilenceLogin = spHelper.getBoolean("isNotSilenceLogin");
                            // While the stored flag reads false the page is reloaded once and the
                            // flag is set to true, so later logins only get the callback.
                            if (!isNotSilenceLogin) {
                                webView.reload();
                                spHelper.putBoolean("isNotSilenceLogin",true);
                            }

                        }

                    }

                }
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private void syncCookie() {
        LogUtils.debug(TAG, "syncCookie");
        // Below LOLLIPOP cookies are saved with CookieSyncManager, which needs createInstance
        // first; on newer versions flush writes them out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Cookies are saved before the WebView pauses, so a session set while in the
            // foreground survives the app being stopped.
            syncCookie();
            webView.onPause();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        LogUtils.debug(TAG, "onSaveInstanceState");
        // Only logs; this PersistableBundle overload is a separate callback from the usual
        // one-argument version.
        super.onSaveInstanceState(outState, outPersistentState);
    }
    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        // Listener release and the ADP exit come first, before the WebView is torn down.
        loginListener.release();
        ADP.getInstance().exit();
        if (webView != null) {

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
        // The back key is handled here only after setupWebView has created jsBridge; in that case
        // the event is always consumed, so back never finishes the activity through default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK && jsBridge != null) {
            if (webView != null) {
                LogUtils.debug("webview", "dispatchKeyEvent = " + webView.canGoBack());
            }

            LogUtils.debug(TAG, "mWebView.getUrl() = " + webView.getUrl() + ";\n LOADURL = https://h5.playhub.example?startfrom=weiduan&game_id=8327");
            Uri loadUri = null;
            if (!TextUtils.isEmpty(webView.getUrl())) {
                loadUri = Uri.parse(webView.getUrl());
            }
            if (webView != null && !webView.canGoBack()) {
                LogUtils.debug(TAG, "loadUri.Host = " + (loadUri != null ? loadUri.getHost() : null));
                if (loadUri != null && loadUri.getHost() != null && loadUri.getHost().contains("h5.playhub.example")) {
                    Utils.showExitDialog(HomeActivity.this, false, true);
                } else {
                    Utils.showExitDialog(HomeActivity.this, false, false);
                }
            }else if (webView != null && webView.canGoBack()&& loadUri != null && loadUri.getHost()!= null) {
                webView.goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    public void goBackInHistory() {
        // Posted to the WebView's thread so callers from any thread can use it.
        webView.post( new Runnable() {
            @Override
            public void run() {
                if (webView != null && webView.canGoBack()) {

                    WebBackForwardList bkForwardList = webView.copyBackForwardList();

                    if (bkForwardList != null && bkForwardList.getSize() > 0) {
                        // Steps back size-1 entries: with 4 entries and the current page last, -3
                        // lands on the first entry, the start of the session's history.
                        webView.goBackOrForward(-(bkForwardList.getSize() - 1));
                    }
                }
            }
        });
    }

    public static void openLogin(Activity activity){
        // Static, so any activity can start phone-account login with these fixed arguments.
        PassportHelper.startPhoneAccount(activity, 1, false, -1);
    }

    private static boolean isPlayhubUrl(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null
                || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // The host must equal playhub.example or end with .playhub.example, so h5.playhub.example
        // passes while notplayhub.example fails because of the leading dot.
        return host.equals("playhub.example") || host.endsWith(".playhub.example");
    }
}
