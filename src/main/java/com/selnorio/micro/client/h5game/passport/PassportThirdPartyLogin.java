package com.selnorio.micro.client.h5game.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.thirdparty.a_2;
import com.selnorio.micro.client.h5game.sdklogin.LoginCallback;
import com.selnorio.micro.client.h5game.sdklogin.LoginCallbackHolder;
import com.selnorio.micro.client.h5game.sdklogin.QQAuthActivity;

import java.lang.ref.WeakReference;

/**
 * QQ+微信登录
 */
public class PassportThirdPartyLogin implements com.iqiyi.passportsdk.a.b.b_2 {

    private static final String TAG = "PassportSdkLogin";

    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    @Override
    public String a() {
        return WEIXIN_APPID;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean a(Context context) {
        return false;
    }

    @Override
    public boolean d() {
        return false;
    }

    @Override
    public void a(a_2.b view, a_2.a presenter) {

    }

    @Override
    public void a(Fragment fragment) {

    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void a(long appId, String apkName, Activity context, Handler mHandler) {

    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    @Override
    public void a(String token, String uid, String phone, Bundle bundle, WeakReference<Context> mContext,
            com.iqiyi.passportsdk.thirdparty.a.a stateCallback) {

    }

    @Override
    public void a(com.iqiyi.passportsdk.thirdparty.a.a loginStateCallback) {
    }

    @Override
    public void g() {

    }

    @Override
    public void h() {

    }

    @Override
    public void i() {

    }

    @Override
    public void j() {

    }

    @Override
    public boolean b(Context context) {
        return true;
    }

    @Override
    public boolean c(Context context) {
        // Checks only whether the Weibo package is installed.
        return isWeiboInstalled(context);
    }

    @Override
    public boolean d(Context context) {
        // Checks only whether the QQ package is installed.
        return isQQInstalled(context);
    }

    @Override
    public void a(Context context, a_2.b view, a_2.a presenter) {

    }

    @Override
    public void b(final Context context, final a_2.b view, final a_2.a presenter) {
        // Weak references let the view and presenter be collected if their screen goes away while
        // QQAuthActivity is open. Each is checked for null before use.
        final WeakReference<a_2.b> viewWeakReference = new WeakReference<a_2.b>(view);
        final WeakReference<a_2.a> hostWeakReference = new WeakReference<a_2.a>(presenter);

        //登录结果：
        LoginCallbackHolder.getInstance().listener = new LoginCallback() {
            @Override
            public void onLoginResult(Bundle bundle) {
                // A null bundle means QQ login failed or was cancelled. A non-null bundle carries
                // uid, access_token and expires_in as strings.
                if (bundle != null) {
                    String uid = bundle.getString("uid");
                    String accessToken = bundle.getString("access_token");
                    String expiresIn = bundle.getString("expires_in");
                    // expires stays 0 when expires_in is absent. Otherwise seconds become an
                    // absolute time in milliseconds: "7776000" adds 7,776,000,000 ms to the
                    // current time.
                    long expires = 0;
                    if (expiresIn != null) {
                        expires = (long) Long.parseLong(expiresIn) * 1000 + System.currentTimeMillis();
                    }

                    a_2.a host = hostWeakReference.get();
                    if (host != null) {
                        // The expiry is passed as a decimal string, and the second string argument
                        // is always empty.
                        host.a(4, uid, "", accessToken, "" + expires);
                    }
                    
                } else {
                    a_2.b listener = viewWeakReference.get();
                    if (listener != null) {
                        listener.a(4);
                    }
                }
            }
        };
        // The listener is set before the activity starts, so it is in place when QQ answers. The
        // holder keeps only one listener, so a later call replaces it. FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work when context is not an Activity.
        Intent intent = new Intent(context, QQAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean k() {
        return true;
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public boolean m() {
        return true;
    }

    @Override
    public boolean n() {
        return true;
    }

    @Override
    public boolean o() {
        return false;
    }

    /**
     * Returns true only if the package is installed, and NameNotFoundException maps to false.
     * Signatures are requested, but only the presence of the package is used.
     */
    public static boolean isWeiboInstalled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            return info != null;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Same check as isWeiboInstalled, applied to the QQ package.
     */
    public static boolean isQQInstalled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES);
            return info != null;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    @Override
    public boolean p() {
        return false;
    }

    @Override
    public void a(String token, String phone, Bundle bundle, com.iqiyi.passportsdk.thirdparty.a.a loginStateCallback) {

    }

    @Override
    public boolean e(Context context) {
        return false;
    }

    @Override
    public void a(Context context, org.velreren.video.module.icommunication.b callback) {

    }

    @Override
    public void a(Context ctx, a_2.a presenter) {

    }

    @Override
    public void a(com.iqiyi.passportsdk.a.a.b<Bundle> callback) {

    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public boolean s() {
        return true;
    }

    @Override
    public void a(String url, boolean h5, int i, org.velreren.video.module.icommunication.b<String> callback) {

    }

    @Override
    public void b(String reqUrl, boolean isPost, int tag, org.velreren.video.module.icommunication.b<String> callback) {

    }

}
