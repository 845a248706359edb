/*
 * Connects the passport SDK's account-operation hooks to the app's own QQ screens. loginThirdparty
 * and loginByQQ each place a LoginCallback in the shared LoginCallbackHolder and then start an
 * activity, and that activity reports back through the holder. The holder has one slot, so if two
 * login calls overlap, the later call replaces the earlier call's callback. Installed-app checks
 * ask PackageManager about a package name. Most of the other hooks are empty or return fixed
 * flags.
 */
package com.selnorio.micro.client.h5game.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.PassportHost;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi.ThirdpartyHost;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi.ThirdpartyListener;
import com.iqiyi.passportsdk.thirdparty.custom.LoginStateCallback;
import com.selnorio.micro.client.h5game.sdklogin.LoginCallback;
import com.selnorio.micro.client.h5game.sdklogin.LoginCallbackHolder;
import com.selnorio.micro.client.h5game.sdklogin.QQAuthActivity;
import com.selnorio.micro.client.h5game.sdklogin.QQInfoActivity;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.ModuleCallback;

/**
 * QQ+微信登录
 */
public class PassportThirdPartyLogin implements PassportHost.AccountOps {

    private static final String TAG = "PassportSdkLogin";

    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    @Override
    public String getWeixinAppId() {
        // This returns the constant declared above without change.
        return WEIXIN_APPID;
    }

    @Override
    public boolean isEnabled() {
        // Fixed to false, like most of the availability flags in this class.
        return false;
    }

    @Override
    public boolean isMobileSdkEnabled() {
        return false;
    }

    @Override
    public boolean isMobileLoginAvailable(Context context) {
        return false;
    }

    @Override
    public boolean isInterflowEnabled() {
        return false;
    }

    @Override
    public void bindThirdparty(ThirdpartyListener view, ThirdpartyHost presenter) {

    }

    @Override
    public void attachFragment(Fragment fragment) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void checkVerify(long appId, String apkName, Activity context, Handler mHandler) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void loginWithContext(String token, String uid, String phone, Bundle bundle, WeakReference<Context> mContext,
            LoginStateCallback stateCallback) {

    }

    @Override
    public void addLoginStateCallback(LoginStateCallback loginStateCallback) {
    }

    @Override
    public void sync() {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void clearSession() {

    }

    @Override
    public void logoutFacebook() {

    }

    @Override
    public boolean isMobileSdkEnabled(Context context) {
        // This overload returns true, while the overload with no arguments returns false, so
        // callers get different answers depending on which one they use.
        return true;
    }

    @Override
    public boolean isWeiboSdkAvailable(Context context) {
        // Here, availability means only that the package is installed. It says nothing about
        // isWeiboLoginEnabled, which stays false.
        return isWeiboInstalled(context);
    }

    @Override
    public boolean isQqSdkAvailable(Context context) {
        // True exactly when the QQ package is installed.
        return isQQInstalled(context);
    }

    @Override
    public void rebindThirdparty(Context context, ThirdpartyListener view, ThirdpartyHost presenter) {

    }

    @Override
    public void loginThirdparty(final Context context, final ThirdpartyListener view, final ThirdpartyHost presenter) {
        // The callback stays in a static holder after this method returns, so the view and
        // presenter are held weakly so that it does not keep them alive. Each one is checked for
        // null before use.
        final WeakReference<ThirdpartyListener> viewWeakReference = new WeakReference<ThirdpartyListener>(view);
        final WeakReference<ThirdpartyHost> hostWeakReference = new WeakReference<ThirdpartyHost>(presenter);

        //登录结果：
        LoginCallbackHolder.getInstance().listener = new LoginCallback() {
            @Override
            public void onLoginResult(Bundle bundle) {
                // A null bundle is how QQAuthActivity reports an error, a cancel, or a reply that
                // is not JSON.
                if (bundle != null) {
                    String uid = bundle.getString("uid");
                    String accessToken = bundle.getString("access_token");
                    String expiresIn = bundle.getString("expires_in");
                    long expires = 0;
                    // A missing expires_in leaves expires at 0.
                    if (expiresIn != null) {
                        // expires_in counts seconds and is turned into an absolute time in
                        // milliseconds. For example, "3600" becomes 3,600,000 ms added to the
                        // current time.
                        expires = (long) Long.parseLong(expiresIn) * 1000 + System.currentTimeMillis();
                    }

                    ThirdpartyHost host = hostWeakReference.get();
                    if (host != null) {
                        // The absolute expiry goes to the host as a decimal string, and the third
                        // argument is passed empty. The success path and the failure path both use
                        // type code 4.
                        host.loginWithThirdparty(4, uid, "", accessToken, "" + expires);
                    }
                    
                } else {
                    ThirdpartyListener listener = viewWeakReference.get();
                    if (listener != null) {
                        // On failure, only the view is told, and the host does not start a login.
                        listener.onLoginType(4);
                    }
                }
            }
        };
        Intent intent = new Intent(context, QQAuthActivity.class);
        // NEW_TASK is set because the context passed in may not be an Activity, and Android
        // requires this flag when an activity is started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean isQQSdkEnabled() {
        return true;
    }

    @Override
    public boolean isBaiduLoginEnabled() {
        return false;
    }

    @Override
    public boolean isQqLoginEnabled() {
        return true;
    }

    @Override
    public boolean isWeixinLoginEnabled() {
        return true;
    }

    @Override
    public boolean isXiaomiLoginEnabled() {
        return false;
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // the catch below gives false. The null check also returns false if info is null.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            return info != null;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    public static boolean isQQInstalled(Context context) {
        try {
            // The same installed check as for Weibo, but against the QQ package.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES);
            return info != null;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    @Override
    public boolean isWeiboLoginEnabled() {
        return false;
    }

    @Override
    public void loginWithBundle(String token, String phone, Bundle bundle, LoginStateCallback loginStateCallback) {

    }

    @Override
    public boolean isFacebookLoginAvailable(Context context) {
        return false;
    }

    @Override
    public void preload(Context context, ModuleCallback callback) {

    }

    @Override
    public void initThirdpartyHost(Context ctx, ThirdpartyHost presenter) {

    }

    @Override
    public void loginByQQ(final HttpCallback<Bundle> callback) {
        // QQInfoActivity answers the QQ profile (nickname, figureurl_qq_2), or null when QQ failed
        // or was cancelled, through the holder, as loginThirdparty's QQAuthActivity does.
        LoginCallbackHolder.getInstance().listener = new LoginCallback() {
            @Override
            public void onLoginResult(Bundle bundle) {
                // Failure also arrives as onSuccess, with a null bundle, so the callback has to
                // check for null itself.
                callback.onSuccess(bundle);
            }
        };
        // The application context is not an Activity, which is why the intent carries NEW_TASK.
        Intent intent = new Intent(PassportManager.getApplicationContext(), QQInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The callback set above has to be in place before this start, because the new activity
        // reads the holder when it finishes.
        PassportManager.getApplicationContext().startActivity(intent);
    }

    @Override
    public boolean isMobileLoginEnabled() {
        return false;
    }

    @Override
    public boolean isQrLoginEnabled() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void requestSms(String url, boolean h5, int i, ModuleCallback<String> callback) {

    }

    @Override
    public void requestAuth(String reqUrl, boolean isPost, int tag, ModuleCallback<String> callback) {

    }

}
