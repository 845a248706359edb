package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginResult;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi;

import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Runs the third-party sign-ins of a login page (the listener) through the app's host: WeChat
 * (attach), QQ (initialize) and the one-tap phone login (release), and signs in with the answer
 * a third party hands back, reporting every outcome to the page.
 */
public class ThirdpartyHostImpl implements ThirdpartyUi.ThirdpartyHost {

    private final ThirdpartyUi.ThirdpartyListener listener;

    /**
     * The listener is fixed for this host's life, and every sign-in outcome goes to it.
     */
    public ThirdpartyHostImpl(ThirdpartyUi.ThirdpartyListener listener) {
        this.listener = listener;
    }

    @Override
    public void loginWithThirdparty(final int loginType, String ouid, String ouname, String atoken, String expire) {
        // Every callback except onStart calls listener.onFinish before its outcome method, so the
        // page sees the attempt end first.
        ThirdpartyLoginResult.loginWithThirdparty(loginType, ouid, ouname, atoken, expire, null, new ThirdpartyLoginCallback() {
            @Override
            public void onStart() {
                listener.onLoginStart();
            }

            @Override
            public void onSuccess() {
                listener.onFinish();
                listener.onBindType(loginType);
            }

            @Override
            public void onFailure() {
                listener.onFinish();
                listener.onLoginType(loginType);
            }

            @Override
            public void onNeedVerify() {
                listener.onFinish();
                listener.onCancel();
            }

            @Override
            public void onNeedBind() {
                listener.onFinish();
                listener.onLoginSuccess();
            }

            @Override
            public void onToast(String toastMsg) {
                listener.onFinish();
                listener.onMessage(toastMsg);
            }

            @Override
            public void onNeedRegister() {
                listener.onFinish();
                listener.onLoginFailure();
            }

            @Override
            public void onCodeError(String code, String dftMsg) {
                listener.onFinish();
                listener.onPair(code, dftMsg);
            }

            @Override
            public void onCodeFailure(String code, String dftMsg) {
                listener.onFinish();
                listener.onBindPair(code, dftMsg);
            }
        });
    }

    /** WeChat: asks the WeChat app for an auth code; WXEntryActivity signs in with its answer. */
    @Override
    public void attach(Activity activity) {
        PassportHelper.loginWithWeixin(activity);
    }

    /** QQ: the host's sign-in hands QQ's answer back to loginWithThirdparty. */
    @Override
    public void initialize(Context context) {
        PassportManager.getClient().getAccountOps().loginThirdparty(context, listener, this);
    }

    /** The one-tap phone login (type 15): the app's host has no operator SDK, so it fails to the page's other ways. */
    @Override
    public void release(Activity activity) {
        listener.onLoginType(15);
    }
}
