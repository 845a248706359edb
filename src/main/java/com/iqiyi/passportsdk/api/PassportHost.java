package com.iqiyi.passportsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi;
import com.iqiyi.passportsdk.thirdparty.custom.LoginStateCallback;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.ModuleCallback;

/**
 * Host contract the passport module calls into, split into page navigation and account operations.
 */
public interface PassportHost {

    boolean isLoggedIn();

    boolean isSupported();

    /** Whether the app runs as its overseas edition. */
    boolean isOverseas();

    /** Whether the user is in mainland China. */
    boolean isMainland();

    /** Sends a built statistics URL. */
    void sendPingback(String url);

    void setMode(int mode);

    /**
     * The handler is supplied by the caller; which thread it runs on depends on that caller.
     */
    void initialize(Context context, Handler handler);

    void release();

    void setPartner(String partner);

    void setDeviceId(String deviceId);

    void attach(Activity activity);

    void detach(Activity activity);

    void launchPage(Context context, String action, String fc);

    void restoreState(Bundle args);

    void init();

    PageRouter getPageRouter();
    AccountOps getAccountOps();

    PermissionHandler getPermissionHandler();

    /** Baidu's sign-in SDK, set up before a Baidu sign-in page shows. */
    BaiduSapi getBaiduSapi();

    PageLifecycle getPageLifecycle();

    /** Hands the host the passport's stored log lines, joined, for the user with this phone number. */
    void sendLog(Context context, String mobile, String log);

    /** The messageExt of a message WeChat asks the app to show. */
    void handleWxMessageExt(String messageExt);

    /** The result code of a WeChat request other than a sign-in. */
    void handleWxResp(int errCode);

    /** Runs an action a page asks for: "action" names it; "webview" opens "url" (titled "title"). */
    void startAction(Bundle bundle);

    /** Brings the host's passport settings up to date as an account page opens. */
    void refreshConfig();

    /** Refreshes the signed-in user's info; handler gets what -1 once it is refreshed, 0 when not. */
    void refreshUserInfo(Activity activity, Handler handler);

    /** Told how the user answered the camera and storage permission requests of the avatar pages. */
    interface PermissionHandler {
        void onCameraPermissionResult(Activity activity, boolean granted, boolean deniedForever);
        void onCameraRationale(Activity activity, boolean grantedBefore, boolean deniedForeverBefore);
        void onStoragePermissionResult(Activity activity, boolean granted, boolean deniedForever);
        void onStorageRationale(Activity activity, boolean grantedBefore, boolean deniedForeverBefore);
    }

    interface BaiduSapi {
        void init();
    }

    /** Told when an account page is created, resumed and paused. */
    interface PageLifecycle {
        void onCreate(Activity activity);
        void onResume(Context context);
        void onPause(Context context);
    }

    /**
     * Navigation entry points; each boolean picks a variant of the opened page.
     */
    interface PageRouter {

        void openLogin(Context context);
        void openSettings(Context context);
        void openRegister(Context context, boolean mobile, boolean justSimpleRegister);
        void openBind(Context context, boolean switchable, boolean newbie);
        void dispatchIntent(Intent intent, String fc);
        void openVerify(Context context, boolean encrypted, boolean banner);
        void openReset(Context context, boolean reset, boolean disableGuest);
        void back();
        /** The host's sign-in help page. */
        void openHelp(Context context);
        /** The host's page for reporting a sign-in problem. */
        void openFeedback(Context context);
        void finishAll(Activity activity);
    }

    /**
     * Account state queries and login, binding, verification and session operations.
     */
    interface AccountOps {
        boolean isQQSdkEnabled();
        boolean isQqSdkAvailable(Context context);
        boolean isQqLoginEnabled();
        boolean isWeiboSdkAvailable(Context context);
        boolean isWeixinLoginEnabled();
        void refresh();
        void reset();
        void sync();
        boolean isMobileSdkEnabled();
        void dismiss();
        boolean isInterflowEnabled();
        boolean isBaiduLoginEnabled();
        void clearSession();
        boolean isReady();
        /**
         * requestSms and requestAuth share a signature: a token, a flag to append a parameter, a
         * strategy id, and a callback receiving a string.
         */
        void requestSms(String token, boolean appendParam, int strategyId, ModuleCallback<String> callback);
        void requestAuth(String token, boolean appendParam, int strategyId, ModuleCallback<String> callback);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void addLoginStateCallback(LoginStateCallback callback);
        void loginByQQ(HttpCallback<Bundle> callback);
        void initThirdpartyHost(Context context, ThirdpartyUi.ThirdpartyHost host);
        void loginWithBundle(String thirdparty, String token, Bundle bundle, LoginStateCallback callback);
        /**
         * The context is held weakly so an in-flight login does not keep it alive.
         */
        void loginWithContext(String thirdparty, String token, String pwd, Bundle bundle, WeakReference<Context> contextRef, LoginStateCallback callback);
        void bindThirdparty(ThirdpartyUi.ThirdpartyListener listener, ThirdpartyUi.ThirdpartyHost host);
        void loginThirdparty(Context context, ThirdpartyUi.ThirdpartyListener listener, ThirdpartyUi.ThirdpartyHost host);
        void preload(Context context, ModuleCallback listener);
        void logoutFacebook();
        void rebindThirdparty(Context context, ThirdpartyUi.ThirdpartyListener listener, ThirdpartyUi.ThirdpartyHost host);
        boolean isMobileSdkEnabled(Context context);
        /**
         * exceptionTime is a long passed with the exception text.
         */
        void checkVerify(long exceptionTime, String exception, Activity activity, Handler handler);
        boolean isEnabled();
        boolean isXiaomiLoginEnabled();
        boolean isMobileLoginAvailable(Context context);
        boolean isWeiboLoginEnabled();
        boolean isFacebookLoginAvailable(Context context);
        String getWeixinAppId();
        boolean isMobileLoginEnabled();
        boolean isQrLoginEnabled();
        void attachFragment(Fragment setting);
    }
}
