/*
 * Implements the passport SDK's host interface mostly with fixed answers and no-op hooks. Only a
 * few members do work: login state comes from PassportManager, account operations go to one
 * PassportThirdPartyLogin, statistics URLs are fetched with HttpHelper.get, WeChat results go to
 * ShareReporter, and user info is refreshed by logging in again with the stored auth cookie. The
 * helper objects are made once per host and returned by their getters unchanged.
 */
package com.selnorio.micro.client.h5game.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.PassportHost;
import com.iqiyi.passportsdk.mdevice.SwitchConfig;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.selnorio.micro.client.h5game.net.ExceptionHandle;
import com.selnorio.micro.client.h5game.net.HttpHelper;
import com.selnorio.micro.client.h5game.net.ResponseCallback;
import com.velreren.share.model.ShareReporter;

import org.velreren.android.corejar.log.CoreLog;

/**
 * The app as the passport SDK's host, handed to the SDK by MyApp at start: its sign-in ways are
 * PassportThirdPartyLogin (QQ and WeChat), statistics go over the app's network stack, pages the
 * SDK asks for open in the browser. The app has no Baidu sign-in, pages to route to or page hooks.
 */
public class AppPassportHost implements PassportHost {

    private static final String TAG = "AppPassportHost";

    /**
     * One instance serves every getAccountOps call, so any state it keeps is shared by all of the
     * SDK's account requests through this host.
     */
    private final PassportThirdPartyLogin sdkLogin = new PassportThirdPartyLogin();

    /**
     * Every callback is empty: the SDK is told about page lifecycle events, but the app reacts to
     * none of them.
     */
    private final PageLifecycle pageLifecycle = new PageLifecycle() {
        @Override
        public void onCreate(Activity activity) {
        }

        @Override
        public void onResume(Context context) {
        }

        @Override
        public void onPause(Context context) {
        }
    };

    // the app has no pages of its own for the SDK to route to (help, feedback, settings): nothing opens
    private final PageRouter pageRouter = new PageRouter() {
        @Override
        public void openLogin(Context context) {
        }

        @Override
        public void openSettings(Context context) {
        }

        @Override
        public void openRegister(Context context, boolean mobile, boolean justSimpleRegister) {
        }

        @Override
        public void openBind(Context context, boolean switchable, boolean newbie) {
        }

        @Override
        public void dispatchIntent(Intent intent, String fc) {
        }

        @Override
        public void openVerify(Context context, boolean encrypted, boolean banner) {
        }

        @Override
        public void openReset(Context context, boolean reset, boolean disableGuest) {
        }

        @Override
        public void back() {
        }

        @Override
        public void openHelp(Context context) {
        }

        @Override
        public void openFeedback(Context context) {
        }

        @Override
        public void finishAll(Activity activity) {
        }
    };

    // the account pages ask for the permissions themselves; the app adds nothing to their answers
    private final PermissionHandler permissionHandler = new PermissionHandler() {
        @Override
        public void onCameraPermissionResult(Activity activity, boolean granted, boolean deniedForever) {
        }

        @Override
        public void onCameraRationale(Activity activity, boolean grantedBefore, boolean deniedForeverBefore) {
        }

        @Override
        public void onStoragePermissionResult(Activity activity, boolean granted, boolean deniedForever) {
        }

        @Override
        public void onStorageRationale(Activity activity, boolean grantedBefore, boolean deniedForeverBefore) {
        }
    };

    /**
     * The init hook is empty, so the SDK gets a non-null object, but calling it sets nothing up.
     */
    private final BaiduSapi baiduSapi = new BaiduSapi() {
        @Override
        public void init() {
        }
    };

    @Override
    public boolean isLoggedIn() {
        // Reads the SDK's own session state, so the answer changes as soon as PassportManager logs
        // in or out.
        return PassportManager.isLogin();
    }

    @Override
    public boolean isSupported() {
        // Fixed answers: the host always says it is supported and mainland, and never overseas.
        return true;
    }

    @Override
    public boolean isOverseas() {
        return false;
    }

    @Override
    public boolean isMainland() {
        return true;
    }

    @Override
    public void sendPingback(String url) {
        // A plain GET of the given URL. The body is ignored, and a failure is only logged at debug
        // level with no retry.
        HttpHelper.get(url, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                CoreLog.debug(TAG, "pingback not sent: ", responseThrowable.getMessage());
            }
        });
    }

    // nothing in the app or the SDK calls these
    @Override
    public void setMode(int mode) {
    }

    @Override
    public void initialize(Context context, Handler handler) {
    }

    @Override
    public void release() {
    }

    @Override
    public void setPartner(String partner) {
    }

    @Override
    public void setDeviceId(String deviceId) {
    }

    @Override
    public void attach(Activity activity) {
    }

    @Override
    public void detach(Activity activity) {
    }

    @Override
    public void launchPage(Context context, String action, String fc) {
    }

    @Override
    public void restoreState(Bundle args) {
    }

    @Override
    public void init() {
    }

    @Override
    public PageRouter getPageRouter() {
        return pageRouter;
    }

    @Override
    public AccountOps getAccountOps() {
        return sdkLogin;
    }

    @Override
    public PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    @Override
    public BaiduSapi getBaiduSapi() {
        return baiduSapi;
    }

    @Override
    public PageLifecycle getPageLifecycle() {
        return pageLifecycle;
    }

    /** The app keeps no log server: the lines go to the app's log. */
    @Override
    public void sendLog(Context context, String mobile, String log) {
        CoreLog.info(TAG, "passport log of ", mobile, ":\n", log);
    }

    @Override
    public void handleWxMessageExt(String messageExt) {
    }

    /** The app's only other WeChat request is a share: its result goes to the share's listener. */
    @Override
    public void handleWxResp(int errCode) {
        // Maps the WeChat error code to a result word: 0 gives "success", -2 gives "cancel", and
        // any other code, for example -4, gives "failed".
        ShareReporter.getInstance().notifyResult(errCode == 0 ? "success" : errCode == -2 ? "cancel" : "failed");
    }

    @Override
    public void startAction(Bundle bundle) {
        // Only a bundle whose action is exactly "webview" and whose url is non-empty opens
        // anything; every other bundle is ignored.
        String url = bundle.getString("url");
        if ("webview".equals(bundle.getString("action")) && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The activity is started from the application context, not from an Activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PassportManager.getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public void refreshConfig() {
        // Delegates to the SDK's switch fetch; the host keeps no config of its own.
        SwitchConfig.fetchSwitches();
    }

    @Override
    public void refreshUserInfo(Activity activity, final Handler handler) {
        // Refreshes the user by logging in again with the session's current auth cookie, and
        // reports the outcome to the given handler as an empty message.
        PassportManager.loginByAuthCookie(PassportSession.getAuthCookie(), new AuthCallback() {
            @Override
            public void onSuccess() {
                // Success sends what -1, while failure and cancel both send 0, so the handler
                // cannot tell a failure from a cancel. A null handler throws only when the
                // callback arrives.
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onFailed(String code, String failMsg) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(0);
            }
        });
    }
}
