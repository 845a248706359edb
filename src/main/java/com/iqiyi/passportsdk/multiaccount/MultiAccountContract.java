/*
 * Groups the view, presenter and result-callback interfaces for choosing among several accounts
 * tied to one phone. A presenter gets account lists and errors back through ResultCallback, which
 * has the same two methods as View2. That lets a proxy forward each result to the view unchanged.
 * The presenter also covers token login, auth-cookie exchange and logout.
 */
package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.register.AuthCallback;

public interface MultiAccountContract {

   public interface View2 {

        /**
         * 账号列表加载完成
         * @param multiAccountResult 解析后的账号列表结果
         */
        void onAccountsLoaded(MultiAccountResult multiAccountResult);

        /**
         * 加载失败
         */
        void onError(String code, String msg, String phone);
    }

    /**
     * loadAccounts:请求账号列表
     *
     * loginWithToken:使用所选账号的token登录
     *
     * exchangeAuthCookie:用authCookie换取登录
     */
    public interface Presenter {
        void loadAccounts();

        void loginWithToken(String token);

        void exchangeAuthCookie(String authCookie, AuthCallback callback);

        void logout();
    }

    /**
     * Has the same signatures as View2, so an implementation can pass each call straight through
     * to a view.
     */
    interface ResultCallback {
        void onAccountsLoaded(MultiAccountResult multiAccountResult);

        void onError(String code, String msg, String phone);
    }
}
