/*
 * Shows a floating "back" layer that leads the user to the app or page that launched this one.
 * Activity lifecycle callbacks pass each created activity's intent to handleIntent, which reads
 * content, deeplink/action, package and sid from the URI into the shared popupInfo. The package
 * and sid setters call prepare, which loads the per-app config once on a background job, from
 * preferences, a resource file or the built-in array. updateBackPopInfo then merges the matching
 * config into popupInfo and queues a message. The main-looper handler shows or dismisses a
 * PopupHelper on the anchor's root view. Pause, a click on close or back, or the background
 * broadcast dismisses the layer, and the last two also reset the state.
 */
package org.velreren.context.back;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.jobquequ.JobExecutor;
import org.velreren.basecore.io.FileHelper;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.basecore.utils.StringTool;
import org.velreren.basecore.widget.popup.PopupHelper;
import org.velreren.context.ContextHelper;
import org.velreren.context.monitor.AppStatusMonitor;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.pluginlibrary.utils.ContextUtils;

/**
 * Description: [后台弹浮层管理类，</br>
 *              维护后台弹浮层事件源应用数据的预加载，</br>
 *              显示、隐藏等生命周期状态控制]
 */
public class BackPopLayerManager {
    /**
     * Message codes for the handler. SHOW and POP_INFO_UPDATE are handled the same way: each
     * re-shows only while an anchor view is set.
     */
    private static final int MSG_SHOW_BACK_LAYER = 1;
    private static final int MSG_DISMISS_BACK_LAYER = 2;
    private static final int MSG_POP_INFO_UPDATE = 3;

    private static final String TAG = "BackPopLayerManager";
    /**
     * Preferences key holding the config JSON array. When present it takes priority over the
     * resource-directory file.
     */
    public static final String THIRD_APP_JSON_KEY = "third_app_float_json";
    /**
     * Preferences key holding the root directory that resolveResDir turns into resDir.
     */
    public static final String THIRD_APP_RES_DIR = "third_app_res_dir";
    /**
     * File name under resDir. The file holds a JSON object whose "back_3rdapp" string field
     * carries the config array.
     */
    private static final String THIRD_APP_CONFIG_JSON = "third_app_config";
    /**
     * Built-in fallback array, used whenever neither preferences nor the resource file give a
     * non-empty config. Each entry has content, sid, display_page, package and show_close, and may
     * have logo and bundle_id.
     */
    private static final String LOCAL_JSON_CONFIG = "[{\"content\":\"返回百度\",\"logo\":\"http://pic0.cdn.example/common/lego/20180727/c09cd297ace74fb8ad68c3fa743be5e2.png\",\"sid\":\"c806e7c6\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\",\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\"},{\"content\":\"浏览器\",\"sid\":\"9a06d7c3\",\"display_page\":\"1\",\"package\":\"com.android.browser\",\"show_close\":\"1\"},{\"content\":\"浏览器\",\"sid\":\"m16vpomd\",\"display_page\":\"0\",\"package\":\"com.vivo.browser\",\"show_close\":\"1\"},{\"content\":\"聚好看\",\"sid\":\"KPTTG3wT\",\"display_page\":\"1\",\"package\":\"com.hisense.ms.fly2tv\",\"bundle_id\":\"com.hisense.HsShare3P5\",\"show_close\":\"1\"},{\"content\":\"返回百度\",\"logo\":\"http://pic2.cdn.example/common/lego/20180906/402d8c2cf1464161a719e9f16ab350f1.png\",\"sid\":\"4271d881\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\",\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\",\"logo_webp\":\"http://pic2.cdn.example/common/lego/20180906/402d8c2cf1464161a719e9f16ab350f1.webp\"}]";
    /**
     * Page tags produced by resolvePageTag and compared in isSamePage.
     */
    public static final String BIZ_PLAYER_TAG = "Player";
    public static final String BIZ_HOME_TAG = "Home";
    public static final String BIZ_HOTSPOT_TAG = "Hotspot";
    public static final String BIZ_WEBVIEW_TAG = "Webview";

    /**
     * Lazily created singleton. Creating it registers the lifecycle callbacks and the broadcast
     * receiver.
     */
    private static BackPopLayerManager instance;
    /**
     * Stays true until parseConfig finishes. After that, prepare only refreshes popupInfo from the
     * cached appConfigs.
     */
    private boolean needsConfigLoad = true;
    /**
     * Set true when a showing popup is dismissed and false when one is shown.
     */
    private boolean dismissed = false;
    /**
     * Gate for tryShow. It is recomputed from popupInfo.hasJumpTarget after each intent with data
     * and after a restore.
     */
    private boolean allowShow = false;
    private String sourceId;
    private String packageName;
    /**
     * Class name of the activity whose intent enabled the popup, and the tag derived from it. Both
     * are used to match pages when displayPage is false.
     */
    private String launchActivity = "";
    private String launchPageTag = "";
    /**
     * The popup attaches to this view's root. Null makes queued show messages do nothing. Dismiss
     * and reset clear it.
     */
    private View anchorView;
    private PopupHelper popupWindow;
    private BackPopupInfo popupInfo;
    /**
     * Config entries keyed by sid and also by package, so one AppConfig can sit under two keys.
     */
    private Map<String, AppConfig> appConfigs;
    private ActivityLifecycleWatcher lifecycleCallbacks;
    private PopupListener listener;
    private String resDir;
    /**
     * Closes the popup and clears the ids when the app goes to the background, so a stale layer
     * does not reappear on return.
     */
    private final BroadcastReceiver enterBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.velreren.video.action.ENTER_BACKGROUND".equals(intent.getAction())) {
                dismissPopupWindow();
                reset();
            }
        }
    };

    /**
     * Bound to the main looper because updateBackPopInfo can run on a JobExecutor thread, while
     * popup work must happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_BACK_LAYER:
                    CoreLog.debug(TAG, "receive MSG_SHOW_BACK_LAYER");
                    // A dismiss clears anchorView, so a show message still queued behind a dismiss
                    // does nothing.
                    if (anchorView != null) {
                        showPopupWindow();
                    }
                    break;
                case MSG_DISMISS_BACK_LAYER:
                    CoreLog.debug(TAG, "receive MSG_DISMISS_BACK_LAYER");
                    dismissPopupWindow();
                    break;
                case MSG_POP_INFO_UPDATE:
                    CoreLog.debug(TAG, "receive MSG_POP_INFO_UPDATE");
                    if (anchorView != null) {
                        showPopupWindow();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs once per process through getInstance. It needs ContextHelper.context or appContext to
     * be set, because the application context comes from whichever is non-null.
     */
    private BackPopLayerManager() {
        popupInfo = new BackPopupInfo();
        appConfigs = new HashMap<>();
        lifecycleCallbacks = new ActivityLifecycleWatcher();
        Context context = ContextHelper.context != null ? ContextHelper.context : ContextHelper.appContext;
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerReceiver(enterBackgroundReceiver, new IntentFilter(AppStatusMonitor.ACTION_ENTER_BACKGROUND));
    }

    /**
     * Creates the manager on first use, which also registers its lifecycle and broadcast hooks.
     */
    public static BackPopLayerManager getInstance() {
        if (instance == null) {
            instance = new BackPopLayerManager();
        }
        return instance;
    }

    public BackPopupInfo getPopupInfo() {
        return popupInfo;
    }

    /**
     * Resolves resDir again on every call. The first successful load runs parseConfig in the
     * background. Because needsConfigLoad is cleared only after a successful parse, a
     * JSONException leaves it true and the next prepare tries again.
     */
    public void prepare(final Context context) {
        String dir = PreferenceUtils.getString(context, THIRD_APP_RES_DIR, "");
        resDir = resolveResDir(dir);
        CoreLog.debug(TAG, "prepare data, res dir=", resDir);
        if (needsConfigLoad) {
            JobExecutor.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseConfig(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, TAG);
        } else {
            updateBackPopInfo();
        }
    }

    /**
     * Fallback order: the "back_3rdapp" field of the config file in resDir, otherwise the built-in
     * array. A missing directory, a missing file, empty text, malformed JSON or an absent field
     * each falls through to LOCAL_JSON_CONFIG.
     */
    private String getLocalConfigJson() {
        String json;

        // Logged on every call, whether or not the file is found.
        CoreLog.debug(TAG, "json from fusion switch is empty, load from old local data");
        File rootDir = new File(resDir);
        if (rootDir.exists() && rootDir.isDirectory()) {
            File jsonFile = new File(rootDir, THIRD_APP_CONFIG_JSON);
            if (jsonFile.exists() && jsonFile.isFile()) {
                String jsonStr = FileHelper.readString(jsonFile.getAbsolutePath());
                if (TextUtils.isEmpty(jsonStr)) {
                    CoreLog.debug(TAG, "json config is empty, just return");
                    json = LOCAL_JSON_CONFIG;
                } else {
                    String configStatisticJson = null;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // optString returns an empty string when the key is absent. A parse
                        // failure leaves the value null. Both cases choose the built-in config
                        // below.
                        configStatisticJson = jsonObject.optString("back_3rdapp");
                    } catch (JSONException e) {
                    }
                    if (TextUtils.isEmpty(configStatisticJson)){
                        json = LOCAL_JSON_CONFIG;
                    }else {
                        json = configStatisticJson;
                    }
                }
            } else {
                CoreLog.debug(TAG, "json file not exist or not a file");
                json = LOCAL_JSON_CONFIG;
            }
        } else {
            CoreLog.debug(TAG, "res dir not exist or not a directory, ", rootDir);
            json = LOCAL_JSON_CONFIG;
        }
        return json;
    }

    /**
     * 后台弹浮层解析配置json数组方法。<br/>
     */
    private void parseConfig(Context context) throws JSONException {
        // The preferences value wins, and the local file or built-in array is read only when it is
        // empty.
        String jsonStr = PreferenceUtils.getString(context, THIRD_APP_JSON_KEY, "");
        if (TextUtils.isEmpty(jsonStr)) {
            CoreLog.debug(TAG, "json from fusion switch is empty, use local json config");
            jsonStr = getLocalConfigJson();
        }
        // Text that is not a JSON array throws here and reaches the catch in prepare, so
        // needsConfigLoad stays true.
        JSONArray jArray = new JSONArray(jsonStr);
        CoreLog.debug(TAG, "parse json data start......");
        for (int i = 0; i < jArray.length(); i++) {
            // optJSONObject returns null for entries that are not objects, and those entries are
            // skipped.
            JSONObject config = jArray.optJSONObject(i);
            if (config != null) {
                AppConfig appConfig = new AppConfig();
                appConfig.sourceId = config.optString("sid", "");
                appConfig.packageName = config.optString("package", "");
                appConfig.background = config.optString("background", "");
                appConfig.logo = config.optString("logo", "");
                appConfig.content = config.optString("content", "");
                // Only the exact string "1" counts as true. A missing show_close defaults to
                // shown, and a missing display_page defaults to page-scoped.
                appConfig.showClose = config.optString("show_close", "1").equals("1");
                appConfig.displayPage = config.optString("display_page", "0").equals("1");

                // With no sid, the package is used as the key. An entry with neither is dropped.
                // Later entries overwrite earlier ones under the same key: in the built-in array,
                // two entries share one package, so the last one owns that package key while each
                // keeps its own sid.
                if (TextUtils.isEmpty(appConfig.sourceId)) {
                    appConfig.sourceId = appConfig.packageName;
                }
                if (!TextUtils.isEmpty(appConfig.sourceId)) {
                    appConfigs.put(appConfig.sourceId, appConfig);
                }
                if (!TextUtils.isEmpty(appConfig.packageName)) {
                    appConfigs.put(appConfig.packageName, appConfig);
                }
            }
        }
        // Cleared before the refresh so that later prepare calls skip reparsing.
        needsConfigLoad = false;
        CoreLog.debug(TAG, "parse json data end......");
        // 在解析之后调用刷新状态
        updateBackPopInfo();
    }

    /**
     * Uses the "thirdapp" subfolder when it exists, otherwise the directory as given. Example:
     * "/data/res" containing a thirdapp folder resolves to "/data/res/thirdapp".
     */
    private String resolveResDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            dir = "";
        } else {
            File configDir = new File(dir, "thirdapp");
            if (configDir.exists() && configDir.isDirectory()) {
                dir = configDir.getAbsolutePath();
            }
        }
        return dir;
    }

    /**
     * 合并sid和packageName信息，状态回调通知。<br/>
     * 同时注意这里最终只支持一种params下发的logo和content的信息，优先级顺序为：sourceId、packageName
     */
    private void updateBackPopInfo() {
        // Nothing is merged or posted until a sid is known. The sid lookup comes first, and the
        // package lookup is tried only when no entry is keyed by the sid.
        if (TextUtils.isEmpty(sourceId)) {
            CoreLog.debug(TAG, "mSourceId is emtpy, no need to update backPopInfo");
        } else {
            AppConfig config = appConfigs.get(sourceId);
            if (config == null) {
                config = appConfigs.get(packageName);
            }
            if (config != null) {
                // A config without a package keeps the package already taken from the intent.
                if (!TextUtils.isEmpty(config.packageName)) {
                    popupInfo.setPackageName(config.packageName);
                }
                popupInfo.setContent(config.content);
                // A logo starting with "http" is passed on as a URL to load. Anything else is
                // treated as a file name under resDir and decoded into the icon. An empty logo
                // resolves to resDir itself, which fails isFile.
                if (!TextUtils.isEmpty(config.logo) && config.logo.startsWith("http")) {
                    popupInfo.setUrl(config.logo);
                } else {
                    File logoFile = new File(resDir, config.logo);
                    if (logoFile.exists() && logoFile.isFile()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                        if (bitmap != null) {
                            popupInfo.setIcon(new BitmapDrawable(bitmap));
                        }
                    }
                }
                // The background image is always looked up as a local file under resDir.
                File backgroundFile = new File(resDir, config.background);
                if (backgroundFile.exists() && backgroundFile.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath());
                    if (bitmap != null) {
                        popupInfo.setBigIcon(new BitmapDrawable(bitmap));
                    }
                }
                popupInfo.showClose = config.showClose;
                popupInfo.displayPage = config.displayPage;
            }
            CoreLog.debug(TAG, "updateBackPopInfo end, ", popupInfo.toString());
            // Posted even when no config matched, so the popup can still show with the content and
            // action from the intent.
            handler.sendEmptyMessage(MSG_POP_INFO_UPDATE);
        }
    }

    /**
     * Runs in a sub-process. It fetches the BackPopupInfo published by the main process and
     * replays it through the same setters, in the same order, as handleIntent.
     */
    private void restoreFromMainProcess(Context context) {
        BackPopupInfo info = (BackPopupInfo) QyContextProvider.queryData(context, "backpop_info");
        if (info != null) {
            CoreLog.debug(TAG, "update backpop info from main process");
            // The provider query uses the given context, and the setters below get the context
            // returned by ContextUtils.getOriginalContext.
            context = ContextUtils.getOriginalContext(context);
            String action = info.action;
            String content = info.content;
            String pkgName = info.packageName;
            String sid = info.sourceId;
            if (!StringTool.isEmpty(action) && !StringTool.isEmpty(content)) {
                setActionAndContent(action, content);
            }
            if (!StringTool.isEmpty(pkgName) || !StringTool.isEmpty(sid)) {
                setPackageName(context, pkgName);
                setSourceId(context, sid);
                setAction(action);
            }
            // Without this the sub-process would keep allowShow false and never show the restored
            // popup.
            allowShow = popupInfo.hasJumpTarget();
        }
    }

    /**
     * The deeplink parameter is read first, with action as the fallback. The package is applied
     * before the sid: when no sid is set yet, setPackageName uses the package as the sid, and a
     * real sid then replaces it. Example: ?package=p&sid=s runs prepare with sid p, then again
     * with sid s.
     */
    public void handleIntent(Activity context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            try {
                String content = uri.getQueryParameter("content");
                String action = uri.getQueryParameter("deeplink");
                if (TextUtils.isEmpty(action)) {
                    action = uri.getQueryParameter("action");// 备用，protocol参数优先
                }
                String pkgName = uri.getQueryParameter("package");
                String sid = uri.getQueryParameter("sid");
                if (!StringTool.isEmpty(action) && !StringTool.isEmpty(content)) {
                    setActionAndContent(action, content);
                }
                if (!StringTool.isEmpty(pkgName) || !StringTool.isEmpty(sid)) {
                    setPackageName(context, pkgName);
                    setSourceId((Context) context, sid);
                    setAction(action);
                }
                // Recomputed for every intent that carries data, so such an intent without a jump
                // target turns the popup off.
                allowShow = popupInfo.hasJumpTarget();
                if (allowShow) {
                    launchActivity = context.getClass().getName();
                    launchPageTag = resolvePageTag(launchActivity);
                    // In the main process this notifies observers of the backpop_info provider URI
                    // that the popup state has changed.
                    if (ContextHelper.isMainProcess(context)) {
                        ContentResolver cr = context.getContentResolver();
                        uri = QyContextProvider.buildUri(context, "backpop_info");
                        cr.notifyChange(uri, null);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Suffix checks are tried in order. Example: "a.PlayerActivity" gives Player, "a.MainActivity"
     * gives Home, "a.MyWebViewActivity" matches "webview" in lowercase and gives Webview, and
     * "a.SettingsActivity" gives an empty tag.
     */
    private String resolvePageTag(String launchActivity) {
        return TextUtils.isEmpty(launchActivity) ? "" :
                launchActivity.endsWith("PlayerActivity") ? BIZ_PLAYER_TAG :
                        launchActivity.endsWith("MainActivity") ? BIZ_HOME_TAG :
                                launchActivity.toLowerCase().contains("webview") || launchActivity.endsWith("ADActivity") ? BIZ_WEBVIEW_TAG : "";
    }

    /**
     * Empty values are ignored. A non-empty sid triggers prepare, which loads or refreshes
     * popupInfo.
     */
    public void setSourceId(Context context, String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            CoreLog.debug(TAG, "sourceId is empty then return");
        } else {
            this.sourceId = sourceId;
            popupInfo.setSourceId(sourceId);
            prepare(context);
        }
    }

    /**
     * Runs prepare exactly once per non-empty call: either directly, or through setSourceId when
     * no sid is set yet.
     */
    public void setPackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            CoreLog.debug(TAG, "packageName is empty then return");
        } else {
            this.packageName = packageName;
            popupInfo.setPackageName(packageName);
            if (TextUtils.isEmpty(sourceId)) {
                setSourceId(context, packageName);
            } else {
                prepare(context);
            }
        }
    }

    public void setAction(String action) {
        popupInfo.setAction(action);
    }

    /**
     * Sets both fields together. Callers use it only when both are non-empty.
     */
    public void setActionAndContent(String action, String content) {
        popupInfo.setAction(action);
        popupInfo.setContent(content);
    }

    /**
     * A displayPage popup shows on any activity. Otherwise it shows only on the page that launched
     * it, matched by class name or by the pageTag the caller passes in.
     */
    public void tryShow(Activity activity, String pageTag) {
        if (!allowShow) {
            CoreLog.debug(TAG, "mAllowShow is false, disable it");
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (popupInfo.displayPage) {
            showAt(decorView);
        } else{
            String currentPage = activity.getClass().getName();
            if (isSamePage(currentPage, pageTag)) {
                showAt(decorView);
            } else {
                CoreLog.debug(TAG, "launchPage is not same, do not show");
            }
        }
    }

    /**
     * An exact class match is enough. A tag match needs a non-empty launch tag. Example: launched
     * from x.MainActivity (tag Home), with the current page y.MainActivity called with "Home",
     * this returns true.
     */
    private boolean isSamePage(String currentActivity, String tag) {
        return TextUtils.equals(currentActivity, launchActivity) ||
                (!TextUtils.isEmpty(launchPageTag) && TextUtils.equals(tag, launchPageTag));
    }

    /**
     * Only records the anchor and queues the show, so the popup appears on the next main-looper
     * turn.
     */
    public void showAt(View anchorView) {
        this.anchorView = anchorView;
        handler.sendEmptyMessage(MSG_SHOW_BACK_LAYER);
    }

    public void hideOnPause() {
        dismiss(true);
    }

    /**
     * A non-global dismiss keeps displayPage popups. Example: displayPage true with global false
     * leaves the popup showing. hideOnPause always passes true.
     */
    public void dismiss(boolean global) {
        boolean canDismiss = global || !popupInfo.displayPage;
        if (canDismiss) {
            anchorView = null;
            handler.sendEmptyMessage(MSG_DISMISS_BACK_LAYER);
        } else {
            CoreLog.debug(TAG, "cannot dismiss due to global show");
        }
    }

    /**
     * When the popup is already showing on this anchor's root, it is kept and its content is
     * refreshed. Otherwise the old popup is closed, which nulls it so a new one is built for the
     * new root.
     */
    private void showPopupWindow() {
        boolean alreadyShow = popupWindow != null
                && popupWindow.isShowing()
                && anchorView.getRootView() == popupWindow.getAnchor();

        if (alreadyShow) {
            CoreLog.debug(TAG, "popupwindow is already display in window, just update");
        } else {
            dismissPopupWindow();
        }

        if (popupInfo.hasPopupToShow()) {
            setupPopupWindow(anchorView.getRootView());
            // The show is deferred through the anchor's queue. The isShowing check stops a second
            // show when several messages queue posts for the same popup.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        CoreLog.debug(TAG, "show popupwindow");
                        popupWindow.show();
                        dismissed = false;
                        if (listener != null) {
                            listener.onShow();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reuses the existing PopupHelper. A logo URL takes priority over the decoded icon.
     */
    private void setupPopupWindow(View rootView) {
        if (popupWindow == null) {
            popupWindow = new PopupHelper(rootView);
        }
        popupWindow.setContentText(popupInfo.content);
        if (!TextUtils.isEmpty(popupInfo.url)) {
            popupWindow.setLogoUrl(popupInfo.url);
        } else {
            popupWindow.setLogoDrawable(popupInfo.icon);
        }
        popupWindow.setBackgroundDrawable(popupInfo.bigIcon);
        popupWindow.setCloseVisible(popupInfo.showClose);
        // The listener is told first, then reset clears it. A listener therefore covers only one
        // popup.
        popupWindow.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick(v);
                }
                dismissPopupWindow();
                reset();
            }
        });
        popupWindow.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInfo.launchAction(v.getContext());
                if (listener != null) {
                    listener.onActionClick(v);
                }
                dismissPopupWindow();
                reset();
            }
        });
    }

    /**
     * Only a popup that is showing is closed and discarded. Later shows then build a new
     * PopupHelper for whichever root is current.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            CoreLog.debug(TAG, "dismiss popupWindow");
            popupWindow.dismiss();
            dismissed = true;
            popupWindow = null;
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * Clears the ids, popupInfo and the listener. allowShow, the launch page, appConfigs and
     * needsConfigLoad stay as they are, so the config is not reloaded.
     */
    private void reset() {
        anchorView = null;
        popupInfo.reset();
        sourceId = "";
        packageName = "";
        listener = null;
    }

    /**
     * Every created activity's intent is inspected. Resume and pause act only for displayPage
     * popups, which follow the user from page to page.
     */
    private class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
        /**
         * Makes the sub-process restore from the main process happen once, on the first created
         * activity.
         */
        private boolean initialized = false;

        private boolean isDisplayPage() {
            return popupInfo.displayPage;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            CoreLog.debug(TAG, "onActivityCreated");
            handleIntent(activity, activity.getIntent());
            // handleIntent runs first, and the restore then replays the main-process state through
            // the same setters on top of it.
            if (!initialized && ContextHelper.isSubProcess(activity)) {
                restoreFromMainProcess(activity);
                initialized = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            CoreLog.debug(TAG, "onActivityResumed");
            if (isDisplayPage()) {
                tryShow(activity, "");
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            CoreLog.debug(TAG, "onActivityPaused");
            if (isDisplayPage()) {
                hideOnPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * One parsed config entry. Its defaults match those used when parsing: close button shown,
     * popup scoped to the launch page.
     */
    private class AppConfig {
        String sourceId;
        String packageName;
        String background;
        String logo;
        String content;
        boolean showClose = true;
        boolean displayPage = false;
    }

    /**
     * Callbacks for popup show, dismiss, back click and close click. Both click callbacks run
     * before the popup closes.
     */
    public interface PopupListener {
        void onShow();

        void onDismiss();

        void onActionClick(View view);

        void onCloseClick(View view);
    }
}
