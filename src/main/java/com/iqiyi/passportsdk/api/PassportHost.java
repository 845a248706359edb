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
        void finishAll(Activity activity);
    }

    /**
     * Account state queries and login, binding, verification and session operations.
     */
    interface AccountOps {
        boolean isFirst();
        boolean checkAccount(Context context);
        boolean hasPermission();
        boolean checkLocal(Context context);
        boolean isDebug();
        void refresh();
        void reset();
        void sync();
        boolean isSwitched();
        void dismiss();
        boolean isExpired();
        boolean isPending();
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
        void fetchBundle(HttpCallback<Bundle> callback);
        void initThirdpartyHost(Context context, ThirdpartyUi.ThirdpartyHost host);
        void loginWithBundle(String thirdparty, String token, Bundle bundle, LoginStateCallback callback);
        /**
         * The context is held weakly so an in-flight login does not keep it alive.
         */
        void loginWithContext(String thirdparty, String token, String pwd, Bundle bundle, WeakReference<Context> contextRef, LoginStateCallback callback);
        void bindThirdparty(ThirdpartyUi.ThirdpartyListener listener, ThirdpartyUi.ThirdpartyHost host);
        void loginThirdparty(Context context, ThirdpartyUi.ThirdpartyListener listener, ThirdpartyUi.ThirdpartyHost host);
        void requestModule(Context context, ModuleCallback listener);
        void logout();
        void rebindThirdparty(Context context, ThirdpartyUi.ThirdpartyListener listener, ThirdpartyUi.ThirdpartyHost host);
        boolean canUse(Context context);
        /**
         * exceptionTime is a long passed with the exception text.
         */
        void checkVerify(long exceptionTime, String exception, Activity activity, Handler handler);
        boolean isEnabled();
        boolean isVerified();
        boolean isAvailable(Context context);
        boolean isBound();
        boolean isSupportedFor(Context context);
        String getUserId();
        boolean isOpen();
        boolean isCached();
        void attachFragment(Fragment setting);
    }
}
