/*
 * Passes view actions to LoginManager and PassportManager. The view is wrapped in a ViewProxy that
 * holds it only weakly. loadAccounts and loginWithToken report through that proxy, so results that
 * arrive after the view has been garbage-collected are dropped. loginWithPhone and
 * exchangeAuthCookie report straight to the callback the caller passes. Besides the proxy, the
 * presenter holds no state. logout simply delegates.
 */
package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.register.AuthCallback;

import java.lang.ref.WeakReference;

public class MultiAccountPresenter implements MultiAccountContract.Presenter {

    public MultiAccountPresenter(MultiAccountContract.View2 view) {
        this.viewProxy = new ViewProxy(view);
    }

    public MultiAccountPresenter() {
    }

    @Override
    public void loadAccounts() {
        LoginManager.getInstance().loadMultiAccounts(viewProxy);
    }

    @Override
    public void logout() {
        PassportManager.logout();
    }

    @Override
    public void loginWithToken(String token) {
        LoginManager.getInstance().loginWithToken(token, viewProxy);
    }

    public void loginWithPhone(String token, String authCode, String areaCode, String phone, HttpCallback callback){
        LoginManager.getInstance().loginWithAuthCode(token, authCode, areaCode, phone, callback);
    }

    @Override
    public void exchangeAuthCookie(String authCookie, AuthCallback callback) {
        // init() runs before the exchange on every call.
        PassportManager.getInstance().init();
        PassportManager.loginByAuthCookie(authCookie, callback);
    }

    public static class ViewProxy implements MultiAccountContract.ResultCallback {
        WeakReference<MultiAccountContract.View2> viewRef;

        /**
         * Private, so only the enclosing presenter builds proxies, each bound to one view.
         */
        private ViewProxy(MultiAccountContract.View2 view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAccountsLoaded(MultiAccountResult multiAccountResult) {
            // Once the view has been collected, get() returns null and the result is silently
            // discarded.
            if (viewRef.get() != null) {
                viewRef.get().onAccountsLoaded(multiAccountResult);
            }
        }


        @Override
        public void onError(String code, String msg, String authCookie) {
            if (viewRef.get() != null) {
                viewRef.get().onError(code, msg, authCookie);
            }
        }
    }

    /**
     * Set only by the constructor that takes a view; the no-argument constructor leaves it
     * unassigned.
     */
    private ViewProxy viewProxy;
}
